/*
 * Launches a camera screen for an ID card side, a bank card or a custom mask, and reports the
 * saved image path to the script callback. Each of the three script methods stores its callback
 * context and builds a fresh output path in the shared filePath field. It then copies the tips0 to
 * tips16 options into static OcrConstants fields and starts CameraActivity under its own request
 * code. onActivityResult uses that request code to choose which stored context gets the reply. The
 * successPublic and errorPublic overloads shape the JSON replies, and getRealPath turns the mask
 * option into a readable file, copying asset files out first.
 */
package com.dorrobex.takepic.zhaofei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrobex.ocr.ui.camera.CameraActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePicCutOutModule extends UZModule {
    /**
     * The three request codes are the only way onActivityResult tells the launches apart, so each
     * must stay distinct from the others.
     */
    private static final int REQUEST_CODE_IDCARD = 102;

    private static final int REQUEST_CODE_BANKCARD = 111;

    private static final int REQUEST_CODE_GENERAL = 105;
    /**
     * One stored context per launch kind, so an ID card reply cannot land on a bank card call; a
     * second call of the same kind replaces the earlier context.
     */
    private UZModuleContext openIDCardCutContext;
    private UZModuleContext openCardCutContext;
    private UZModuleContext openCustomCutContext;
    /**
     * Shared by all three launches and overwritten on each call, so every result reports the path
     * from the most recent launch, whichever kind it was.
     */
    private String filePath;

    public TakePicCutOutModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Reads isCardFront and isAlbumImport, both defaulting to true, so a call with no options
     * opens the front side with album import allowed.
     */
    public void jsmethod_openIDCardCut(final UZModuleContext moduleContext) {
        openIDCardCutContext = moduleContext;

        final boolean isCardFront = moduleContext.optBoolean("isCardFront", true);
        final boolean isAlbumImport = moduleContext.optBoolean("isAlbumImport", true);
        // Creating the path also wipes the cache folder, which removes any image saved by an
        // earlier launch.
        filePath = createImageFilePath();
        // The tips are static fields, so values set here stay in force for later readers until the
        // next launch overwrites them; a missing option restores its default.
        OcrConstants.tips0 = moduleContext.optString("tips0", OcrConstants.defaultTips0);
        OcrConstants.tips1 = moduleContext.optString("tips1", OcrConstants.defaultTips1);
        OcrConstants.tips2 = moduleContext.optString("tips2", OcrConstants.defaultTips2);
        OcrConstants.tips3 = moduleContext.optString("tips3", OcrConstants.defaultTips3);
        OcrConstants.tips4 = moduleContext.optString("tips4", OcrConstants.defaultTips4);
        OcrConstants.tips5 = moduleContext.optString("tips5", OcrConstants.defaultTips5);
        OcrConstants.tips6 = moduleContext.optString("tips6", OcrConstants.defaultTips6);
        OcrConstants.tips7 = moduleContext.optString("tips7", OcrConstants.defaultTips7);
        OcrConstants.tips8 = moduleContext.optString("tips8", OcrConstants.defaultTips8);
        OcrConstants.tips9 = moduleContext.optString("tips9", OcrConstants.defaultTips9);
        OcrConstants.tips10 = moduleContext.optString("tips10", OcrConstants.defaultTips10);
        OcrConstants.tips11 = moduleContext.optString("tips11", OcrConstants.defaultTips11);
        OcrConstants.tips12 = moduleContext.optString("tips12", OcrConstants.defaultTips12);
        OcrConstants.tips13 = moduleContext.optString("tips13", OcrConstants.defaultTips13);
        OcrConstants.tips14 = moduleContext.optString("tips14", OcrConstants.defaultTips14);
        OcrConstants.tips15 = moduleContext.optString("tips15", OcrConstants.defaultTips15);
        OcrConstants.tips16 = moduleContext.optString("tips16", OcrConstants.defaultTips16);
        Intent cameraIntent = new Intent(activity(), CameraActivity.class);
        cameraIntent.putExtra("outputFilePath", filePath);
        // The side chosen here comes back in the result intent's contentType extra, and
        // onActivityResult checks it before replying.
        if(isCardFront) {
            cameraIntent.putExtra("contentType", "IDCardFront");
        } else {
            cameraIntent.putExtra("contentType", "IDCardBack");
        }
        cameraIntent.putExtra("isAlbumImport", isAlbumImport);
        startActivityForResult(cameraIntent, REQUEST_CODE_IDCARD);
    }

    public void jsmethod_openCardCut(final UZModuleContext moduleContext) {
        openCardCutContext = moduleContext;

        // Same sequence as the ID card launch, with a fixed bankCard content type and no side
        // option.
        filePath = createImageFilePath();
        final boolean isAlbumImport = moduleContext.optBoolean("isAlbumImport", true);
        OcrConstants.tips0 = moduleContext.optString("tips0", OcrConstants.defaultTips0);
        OcrConstants.tips1 = moduleContext.optString("tips1", OcrConstants.defaultTips1);
        OcrConstants.tips2 = moduleContext.optString("tips2", OcrConstants.defaultTips2);
        OcrConstants.tips3 = moduleContext.optString("tips3", OcrConstants.defaultTips3);
        OcrConstants.tips4 = moduleContext.optString("tips4", OcrConstants.defaultTips4);
        OcrConstants.tips5 = moduleContext.optString("tips5", OcrConstants.defaultTips5);
        OcrConstants.tips6 = moduleContext.optString("tips6", OcrConstants.defaultTips6);
        OcrConstants.tips7 = moduleContext.optString("tips7", OcrConstants.defaultTips7);
        OcrConstants.tips8 = moduleContext.optString("tips8", OcrConstants.defaultTips8);
        OcrConstants.tips9 = moduleContext.optString("tips9", OcrConstants.defaultTips9);
        OcrConstants.tips10 = moduleContext.optString("tips10", OcrConstants.defaultTips10);
        OcrConstants.tips11 = moduleContext.optString("tips11", OcrConstants.defaultTips11);
        OcrConstants.tips12 = moduleContext.optString("tips12", OcrConstants.defaultTips12);
        OcrConstants.tips13 = moduleContext.optString("tips13", OcrConstants.defaultTips13);
        OcrConstants.tips14 = moduleContext.optString("tips14", OcrConstants.defaultTips14);
        OcrConstants.tips15 = moduleContext.optString("tips15", OcrConstants.defaultTips15);
        OcrConstants.tips16 = moduleContext.optString("tips16", OcrConstants.defaultTips16);
        // The intent is built from context() here, while the other two launches use activity().
        Intent cameraIntent = new Intent(context(), CameraActivity.class);
        cameraIntent.putExtra("outputFilePath", filePath);
        cameraIntent.putExtra("contentType", "bankCard");
        cameraIntent.putExtra("isAlbumImport", isAlbumImport);
        startActivityForResult(cameraIntent, REQUEST_CODE_BANKCARD);
    }

    /**
     * A mask image that resolves to an existing file gives the maskView mode with its absolute
     * path; otherwise the launch falls back to general mode.
     */
    public void jsmethod_openCustomCut(final UZModuleContext moduleContext) {
        openCustomCutContext = moduleContext;

        filePath = createImageFilePath();
        // makeRealPath with the widget info turns the script-side maskViewPath option into a
        // device path before getRealPath resolves it further.
        String maskViewPath = UZUtility.makeRealPath(moduleContext.optString("maskViewPath"),getWidgetInfo());
        final boolean isAlbumImport = moduleContext.optBoolean("isAlbumImport", true);
        OcrConstants.tips0 = moduleContext.optString("tips0", OcrConstants.defaultTips0);
        OcrConstants.tips1 = moduleContext.optString("tips1", OcrConstants.defaultTips1);
        OcrConstants.tips2 = moduleContext.optString("tips2", OcrConstants.defaultTips2);
        OcrConstants.tips3 = moduleContext.optString("tips3", OcrConstants.defaultTips3);
        OcrConstants.tips4 = moduleContext.optString("tips4", OcrConstants.defaultTips4);
        OcrConstants.tips5 = moduleContext.optString("tips5", OcrConstants.defaultTips5);
        OcrConstants.tips6 = moduleContext.optString("tips6", OcrConstants.defaultTips6);
        OcrConstants.tips7 = moduleContext.optString("tips7", OcrConstants.defaultTips7);
        OcrConstants.tips8 = moduleContext.optString("tips8", OcrConstants.defaultTips8);
        OcrConstants.tips9 = moduleContext.optString("tips9", OcrConstants.defaultTips9);
        OcrConstants.tips10 = moduleContext.optString("tips10", OcrConstants.defaultTips10);
        OcrConstants.tips11 = moduleContext.optString("tips11", OcrConstants.defaultTips11);
        OcrConstants.tips12 = moduleContext.optString("tips12", OcrConstants.defaultTips12);
        OcrConstants.tips13 = moduleContext.optString("tips13", OcrConstants.defaultTips13);
        OcrConstants.tips14 = moduleContext.optString("tips14", OcrConstants.defaultTips14);
        OcrConstants.tips15 = moduleContext.optString("tips15", OcrConstants.defaultTips15);
        OcrConstants.tips16 = moduleContext.optString("tips16", OcrConstants.defaultTips16);
        Intent cameraIntent = new Intent(activity(), CameraActivity.class);
        cameraIntent.putExtra("outputFilePath", filePath);
        File maskViewFilePath = getRealPath(makeRealPath("fs://"),maskViewPath);
        // The exists check also covers an asset whose copy failed, since getRealPath can return a
        // file that was never written.
        if (maskViewFilePath != null && maskViewFilePath.exists()) {
            cameraIntent.putExtra("contentType", "maskView");
            cameraIntent.putExtra("maskViewPath", maskViewFilePath.getAbsolutePath());
        } else {
            cameraIntent.putExtra("contentType", "general");
        }
        cameraIntent.putExtra("isAlbumImport", isAlbumImport);
        startActivityForResult(cameraIntent, REQUEST_CODE_GENERAL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result that is not RESULT_OK sends nothing to the script, so a cancelled camera leaves
        // the callback without an answer.
        if (requestCode == REQUEST_CODE_IDCARD && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String contentType = intent.getStringExtra("contentType");
                // For the ID card launch the reply also needs a contentType extra of IDCardFront
                // or IDCardBack; a missing intent or any other value gets no reply.
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        // The three-argument overload builds {"status":true,"filePath":<path>},
                        // with the path taken from the field at reply time.
                        successPublic(openIDCardCutContext, "filePath", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        successPublic(openIDCardCutContext, "filePath", filePath);
                    }
                }
            }
        }

        // Bank card and general results reply on RESULT_OK alone and do not look at the returned
        // intent.
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            successPublic(openCardCutContext, "filePath", filePath);
        }

        if (requestCode == REQUEST_CODE_GENERAL && resultCode == Activity.RESULT_OK) {
            successPublic(openCustomCutContext, "filePath", filePath);
        }
    }

    // Clears the cache folder and returns a fresh timestamped image path inside it.
    private String createImageFilePath() {
        // The folder is deleted along with its top-level files and then recreated, so it holds at
        // most the image of the current launch.
        String contentRootUri = makeRealPath("cache://baiduocr");
        File contentRootFile = new File(contentRootUri);
        if (contentRootFile.exists() && contentRootFile.isDirectory()) {
            // Each entry is removed with File.delete, which leaves a non-empty subfolder in place
            // and ignores failures.
            File[] files = contentRootFile.listFiles();
            for (File f : files) {
                f.delete();
            }
            contentRootFile.delete();
        }
        contentRootFile.mkdir();
        return makeRealPath("cache://baiduocr/" + new Date().getTime() + ".jpg");
    }

    /**
     * Sends {"status":true} and keeps the callback registered.
     */
    public void successPublic(UZModuleContext moduleContext) {
        successPublic(moduleContext, true);
    }

    /**
     * The status flag is the only key in the reply; a null context makes the call do nothing.
     */
    public void successPublic(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            // Passing false keeps the callback; each context here gets a single answer anyway.
            moduleContext.success(ret, false);
        }
    }

    /**
     * Passes null for the second pair, which the five-argument overload skips because its key is
     * empty.
     */
    public void successPublic(UZModuleContext moduleContext, String key1, Object value1) {
        successPublic(moduleContext, key1, value1, null, null);
    }

    /**
     * A pair is added only when its key is non-empty, so successPublic(ctx, "filePath", p) yields
     * {"status":true,"filePath":p}; the values themselves are not checked.
     */
    public void successPublic(UZModuleContext moduleContext, String key1, Object value1, String key2, Object value2) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            if (!TextUtils.isEmpty(key1)) {
                ret.put(key1, value1);
            }
            if (!TextUtils.isEmpty(key2)) {
                ret.put(key2, value2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Gives {"status":true,"evenType":<type>} with no extra key, because the key passed on is
     * null.
     */
    public void successPublic(UZModuleContext moduleContext, String evenType) {
        successPublic(moduleContext, evenType, null, null);
    }

    /**
     * The key "evenType" is spelled as it stands here, and script code must read that exact name.
     */
    public void successPublic(UZModuleContext moduleContext, String evenType, String key, Object value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", evenType);
            if (!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Same reply as the two-argument evenType form, except that the caller decides whether the
     * callback is removed.
     */
    public void successPublic(UZModuleContext moduleContext, String evenType, boolean delete) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", evenType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            // Here the caller picks whether the callback is removed after this answer.
            moduleContext.success(ret, delete);
        }
    }

    /**
     * The error reply carries {"status":false} as the result and {"msg":message} as the error
     * object, and keeps the callback.
     */
    public void errorPublic(UZModuleContext moduleContext, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * Same as the message-only form, with the numeric code added to the error object beside msg.
     */
    public void errorPublic(UZModuleContext moduleContext, int code, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("code", code);
            err.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * An empty or null path gives null; otherwise the result is a File that may or may not exist,
     * and the caller must check it.
     */
    public File getRealPath(String rootDir, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains("android_asset")) {
            // Assets are copied once into rootDir so they can be read as a file.
            String filename = path.substring(path.lastIndexOf("/") + 1).toLowerCase();
            File desFile = new File(rootDir, filename);
            // An existing copy is reused and never refreshed, so changing the asset under the same
            // name still serves the old file.
            if (!desFile.exists()) {
                InputStream is = null;
                try {
                    is = UZUtility.guessInputStream(path);
                    if (is != null) {
                        copy(is, desFile);
                    }
                } catch (Exception e) {
                    // A failed copy returns null, but a null stream skips the copy and still
                    // returns the unwritten file.
                    return null;
                }

            }
            return desFile;
        } else if (path.contains("file://")) {
            String subPath = substringAfter(path, "file://");
            return new File(subPath);
        } else {
            return new File(path);
        }
    }

    /**
     * Closes the input stream as well as the output, so the caller must not use the stream
     * afterwards.
     */
    private void copy(InputStream is, File file) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len = 0;
            if (!file.exists()) {
                file.createNewFile();
            }
            // Copies in 1024-byte chunks and writes only the len bytes each read returns, so the
            // final partial chunk is not padded.
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            // The nested finally closes the output stream even when closing the input stream
            // throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    public static String substringAfter(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        int pos = str.indexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    /**
     * Null and zero-length text both count as empty, which substringAfter relies on to pass null
     * through instead of failing.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
