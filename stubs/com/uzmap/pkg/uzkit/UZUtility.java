// Stand-in for the APICloud engine's path helpers: fs://, cache:// and widget:// on the app's files, its cache and the widget folder.
package com.uzmap.pkg.uzkit;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
    public static Context context;

    public static String makeRealPath(String path, UZWebView widgetInfo) {
        if (path == null) {
            return null;
        }
        Context app = widgetInfo.activity;
        return path.replaceFirst("^fs://", app.getFilesDir() + "/")
                .replaceFirst("^cache://", app.getCacheDir() + "/")
                .replaceFirst("^widget://", widgetInfo.widgetPath + "/");
    }

    /** Opens the file or the app's asset that the path names. */
    public static InputStream guessInputStream(String path) throws IOException {
        String asset = "android_asset/";
        if (path.contains(asset)) {
            return context.getAssets().open(path.substring(path.indexOf(asset) + asset.length()));
        }
        return new FileInputStream(path.replaceFirst("^file://", ""));
    }
}
