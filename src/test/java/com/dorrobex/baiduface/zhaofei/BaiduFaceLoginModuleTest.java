/*
 * Drives the module registered as baiduFaceLive through the Example helpers, on a page whose
 * widget folder is a fresh temporary directory. call records each callback answer as the ret JSON,
 * followed on its own line by any error JSON. frames pushes fake preview frames through the shadow
 * camera so the liveness check advances. The tests cover licence setup, the order of prompt
 * events, the success image, every teardown path, and the error answer given when no view is open.
 */
package com.dorrobex.baiduface.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dorrobex.takepic.zhaofei.TakePicCutOutModuleTest.findText;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import example.Example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduFaceLoginModuleTest {
    @Rule
    public TemporaryFolder widget = new TemporaryFolder();

    private final List<String> answers = new ArrayList<>();
    private UZWebView page;
    private UZModule module;

    @Before
    public void setUp() throws Exception {
        // Both canWork and the detector are static and outlive a test, so each test starts with
        // canWork false and no camera held.
        BaiduFaceLoginModule.canWork = false;
        FaceDetectService.obtain().onStop();
        page = Example.openPage(widget.getRoot().getPath());
        module = Example.require(page, "baiduFaceLive");
    }

    private JSONObject call(String method, String args) throws Exception {
        answers.clear();
        Example.call(module, method, args, (ret, err) -> answers.add(ret + (err == null ? "" : "\n" + err)));
        // Returns the ret part of the first answer; the method must answer during the call, or
        // get(0) fails.
        return new JSONObject(answers.get(0).split("\n")[0]);
    }

    private void frames(int count) {
        // Read by reflection; the camera exists only after openFaceDetectView has succeeded.
        Camera camera = ReflectionHelpers.getField(FaceDetectService.obtain(), "camera");
        for (int i = 0; i < count; i++) {
            // An empty 640x480 frame at 1.5 bytes per pixel, the size of a YUV 4:2:0 preview
            // buffer: 460800 bytes.
            shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        }
    }

    @Test
    public void initSdkTakesArgsThenConfigFeatureAndIsRefusedByTheSdk() throws Exception {
        call("initSdk", "{\"LicenseID_Android\": \"\"}");
        // An empty id counts as missing and answers code -1, while given ids are refused with -10.
        assertEquals("{\"status\":false}\n{\"code\":-1,\"msg\":\"LicenseID_Android or LicenseFileName_Android is null\"}", answers.get(0));

        call("initSdk", "{\"LicenseID_Android\": \"arg-id\", \"LicenseFileName_Android\": \"arg.lic\"}");
        assertEquals("{\"status\":false}\n{\"code\":-10,\"msg\":\"license arg-id (arg.lic) is not authorised\"}", answers.get(0));

        Files.write(new File(widget.getRoot(), "config.xml").toPath(), ("<widget><feature name=\"baiduFaceLive\">"
                + "<param name=\"LicenseID_Android\" value=\"cfg-id\"/><param name=\"LicenseFileName_Android\" value=\"cfg.lic\"/>"
                + "</feature></widget>").getBytes("UTF-8"));
        call("initSdk", "{\"LicenseFileName_Android\": \"arg.lic\"}");
        // With config.xml present, the missing id comes from its feature params, while the file
        // name given in the arguments still wins over cfg.lic.
        assertEquals("{\"status\":false}\n{\"code\":-10,\"msg\":\"license cfg-id (arg.lic) is not authorised\"}", answers.get(0));
        assertEquals(false, BaiduFaceLoginModule.canWork);
    }

    @Test
    public void openWithoutLicenceAnswersOnError() throws Exception {
        assertEquals("OnError", call("openFaceDetectView", "{}").getString("evenType"));
        // A refused open adds nothing to the page's window.
        assertEquals(0, page.window.getChildCount());
    }

    @Test
    public void customActionsRunInOrderThenSucceedWithAnImage() throws Exception {
        BaiduFaceLoginModule.canWork = true;
        assertEquals("Open", call("openFaceDetectView", "{\"actions\": [\"Mouth\", \"\", \"Nose\", \"Eye\"],"
                + " \"rect\": {\"x\": 10, \"y\": 20, \"w\": 300, \"h\": 400}}").getString("evenType"));
        View view = page.window.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The rect arguments become the margins and size of the added view.
        assertEquals("10 20 300 400", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);

        frames(7);
        // Seven frames give three more answers after Open; answers.get(0) is still the Open event,
        // since call only clears the list before calling.
        assertEquals(4, answers.size());
        assertEquals("{\"evenType\":\"OnTip\",\"msg\":\"请张张嘴\"}", answers.get(1));
        assertEquals("{\"evenType\":\"OnTip\",\"msg\":\"请眨眨眼\"}", answers.get(2));
        JSONObject success = new JSONObject(answers.get(3));
        assertEquals("OnSuccess", success.getString("evenType"));
        byte[] jpeg = Base64.decode(success.getString("base64Image"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The image comes back with width and height swapped relative to the 640x480 frames.
        assertEquals("480x640", image.getWidth() + "x" + image.getHeight());

        assertEquals(true, call("continueFaceDetect", "{}").getBoolean("status"));
        Example.call(module, "showTopText", "{\"content\": \"看这里\"}", (ret, err) -> { });
        assertNotNull(findText(view, "看这里"));
        answers.clear();
        frames(1);
        // After continueFaceDetect, a single frame restarts at the first prompt.
        assertEquals("[{\"evenType\":\"OnTip\",\"msg\":\"请张张嘴\"}]", answers.toString());
    }

    @Test
    public void withoutActionsFaceActionSumRandomOnesRun() throws Exception {
        BaiduFaceLoginModule.canWork = true;
        call("openFaceDetectView", "{\"faceActionSum\": 1}");
        frames(3);
        // With faceActionSum 1 the answers are Open, one prompt, and success at index 2.
        assertEquals("OnSuccess", new JSONObject(answers.get(2)).getString("evenType"));
    }

    @Test
    public void closeButtonCloseCallAndPageCloseTearTheViewDown() throws Exception {
        BaiduFaceLoginModule.canWork = true;
        call("openFaceDetectView", "{}");
        Camera camera = ReflectionHelpers.getField(FaceDetectService.obtain(), "camera");
        // closeFaceDetectView removes the view and releases the camera fetched before the call.
        assertEquals(true, call("closeFaceDetectView", "{}").getBoolean("status"));
        assertEquals(0, page.window.getChildCount());
        assertEquals(true, shadowOf(camera).isReleased());

        call("openFaceDetectView", "{}");
        // The close button and closing the page must tear down just as the call does, leaving no
        // view in the detector.
        findText(page.window, "关闭").performClick();
        assertEquals(0, page.window.getChildCount());
        assertNull(FaceDetectService.obtain().getLoginDetectedView());

        call("openFaceDetectView", "{}");
        Example.closePage(module);
        assertEquals(0, page.window.getChildCount());
        assertNull(FaceDetectService.obtain().getLoginDetectedView());
    }

    @Test
    public void methodsNeedingTheViewAnswerMinusOneWithoutIt() throws Exception {
        // Without an open view, each of these methods answers status false with code -1.
        for (String method : new String[]{"closeFaceDetectView", "continueFaceDetect", "showTopText", "showButtomText"}) {
            call(method, "{\"content\": \"x\"}");
            assertEquals(method, "{\"status\":false}\n{\"code\":-1,\"msg\":\"未进行人脸识别接口!\"}", answers.get(0));
        }
    }
}
