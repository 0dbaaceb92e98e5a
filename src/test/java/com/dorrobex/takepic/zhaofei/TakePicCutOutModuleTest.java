/*
 * Drives the takePicCutOut module end to end under Robolectric. Each test calls a module method
 * with JSON args through the Example helpers and takes the cut activity that the call starts. It
 * feeds that activity a picture from the album or the shadowed camera, taps buttons found by their
 * shown text, and reads the answer the module sends back. Every answer lands in answers through
 * the call's callback, and confirm reads the first one, so answers must be empty when a call
 * begins. The test pictures split into white and black halves, so assertCentredCut can check a
 * centred cut with two sample pixels.
 */
package com.dorrobex.takepic.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import example.Example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode gives bitmaps real pixel data, which the pixel checks and the JPEG and PNG
 * round trips need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePicCutOutModuleTest {
    @Rule
    public TemporaryFolder widget = new TemporaryFolder();

    /**
     * Holds each ret the module hands to the callback, in order; err is dropped.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private UZWebView page;
    private UZModule module;

    /** A camera whose shutter gives a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture(900, 600).compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Granted before the page opens, so any check of the camera permission finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page = Example.openPage(widget.getRoot().getPath());
        module = Example.require(page, "takePicCutOut");
    }

    /** White left half, black right half. */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A default Paint fills opaque black, from x = width/2 to the right edge; for the 900x600
        // shutter picture that is x 450 to 900.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, new Paint());
        return bitmap;
    }

    /**
     * Stored as lossless PNG so the pixels read back unchanged; an existing file of the same name
     * is overwritten, as the second photo.png in the custom-cut test is.
     */
    private File file(String name, Bitmap bitmap) throws Exception {
        File file = new File(widget.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Makes the call, then returns what Example.startNext gives for the activity that call
     * started.
     */
    private Example.Started open(String method, String args) throws Exception {
        Example.call(module, method, args, (ret, err) -> answers.add(ret));
        return Example.startNext(page, module);
    }

    /** The shown text view with that text. */
    public static View findText(View view, String text) {
        // A match must also be shown, so a hidden view with the same text is passed over and the
        // first shown one in depth-first child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The loop condition re-checks instanceof, so a plain non-text view ends at once with
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        // Throws NullPointerException, failing the test, when no shown view carries that text.
        findText(activity.getWindow().getDecorView(), text).performClick();
    }

    private static void pick(Activity activity, File file) {
        // The album button is the one showing defaultTips5.
        click(activity, OcrConstants.defaultTips5);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // Action and type are joined into one string, so a mismatch shows both in the failure.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.intent.getAction() + " " + album.intent.getType());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Confirms, hands the result to the module and reads the saved cut-out. */
    private Bitmap confirm(Example.Started started, String confirmText) throws Exception {
        click(started.activity, confirmText);
        assertTrue(started.answer());
        // Only the first answer is read, which is why a test that makes a second call clears
        // answers first.
        JSONObject answer = answers.get(0);
        assertEquals(true, answer.getBoolean("status"));
        // decodeFile gives null when the path holds no image, and the checks that follow would
        // then throw.
        return BitmapFactory.decodeFile(answer.getString("filePath"));
    }

    private static void assertCentredCut(Bitmap cut, float ratio) {
        // Width over height must be within 0.02 of ratio; for a bank card, 85.6 / 54 ≈ 1.585.
        assertEquals(ratio, (float) cut.getWidth() / cut.getHeight(), 0.02f);
        // OR with 0x0f0f0f sets the low four bits of each channel, so a near-white pixel left by
        // JPEG or scaling, such as 0xFFF5F7F2, becomes 0xFFFFFFFF and equals Color.WHITE.
        assertEquals(Color.WHITE, cut.getPixel(cut.getWidth() / 4, cut.getHeight() / 2) | 0x0f0f0f);
        // AND with 0xfff0f0f0 clears the low four bits, so a dark pixel such as 0xFF0A0308 becomes
        // 0xFF000000 and equals Color.BLACK.
        assertEquals(Color.BLACK, cut.getPixel(cut.getWidth() * 3 / 4, cut.getHeight() / 2) & 0xfff0f0f0);
    }

    @Test
    public void idCardBackFromAlbumSavesTheCardShapedPart() throws Exception {
        // isCardFront false must give the IDCardBack content type; tips1 sets the shown heading
        // and tips11 the confirm button's text.
        Example.Started started = open("openIDCardCut", "{\"isCardFront\": false, \"tips1\": \"反面\", \"tips11\": \"好\"}");
        assertEquals("IDCardBack", started.activity.getIntent().getStringExtra("contentType"));
        assertNotNull(findText(started.activity.getWindow().getDecorView(), "反面"));
        pick(started.activity, file("card.png", picture(1000, 800)));
        assertNotNull(findText(started.activity.getWindow().getDecorView(), OcrConstants.defaultTips9));
        // 85.6 by 54 is the ID-1 card size in millimetres, so the cut must keep that shape.
        assertCentredCut(confirm(started, "好"), 85.6f / 54f);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void bankCardThroughTheShutter() throws Exception {
        // isAlbumImport false must hide the album button.
        Example.Started started = open("openCardCut", "{\"isAlbumImport\": false}");
        assertNull(findText(started.activity.getWindow().getDecorView(), OcrConstants.defaultTips5));
        // Tapping defaultTips6 calls takePicture, which JpegCamera answers with its 900x600 JPEG.
        click(started.activity, OcrConstants.defaultTips6);
        assertCentredCut(confirm(started, OcrConstants.defaultTips11), 85.6f / 54f);
    }

    @Test
    public void customCutTakesTheMaskPlaceOrTheWholePicture() throws Exception {
        // A transparent 200x50 mask, so the cut must be 200 / 50 = 4 times as wide as it is high.
        file("mask.png", Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        Example.Started started = open("openCustomCut", "{\"maskViewPath\": \"widget://mask.png\"}");
        assertEquals("maskView", started.activity.getIntent().getStringExtra("contentType"));
        pick(started.activity, file("photo.png", picture(1000, 800)));
        assertCentredCut(confirm(started, OcrConstants.defaultTips11), 4f);

        // Cleared because confirm reads answers at index 0.
        answers.clear();
        started = open("openCustomCut", "{}");
        assertEquals("general", started.activity.getIntent().getStringExtra("contentType"));
        pick(started.activity, file("photo.png", picture(1000, 800)));
        Bitmap whole = confirm(started, OcrConstants.defaultTips11);
        // With no mask the whole picture comes back uncropped at its 1000x800 size.
        assertEquals("1000x800", whole.getWidth() + "x" + whole.getHeight());
    }

    @Test
    public void cancelBringsNoAnswerAndANonPictureShowsTip15() throws Exception {
        Example.Started started = open("openCardCut", "{}");
        File text = new File(widget.getRoot(), "note.txt");
        // An empty file that cannot decode as an image, so the activity must toast defaultTips15.
        new FileOutputStream(text).close();
        pick(started.activity, text);
        assertEquals(OcrConstants.defaultTips15, ShadowToast.getTextOfLatestToast());
        // defaultTips8 is the cancel button; the activity still reports to the module, but no
        // answer may reach the callback.
        click(started.activity, OcrConstants.defaultTips8);
        assertTrue(started.answer());
        assertEquals(0, answers.size());
    }
}
