// Stand-in for the APICloud engine's page (no web engine here): the page's activity, its one window and its widget folder.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzkit.UZUtility;

public class UZWebView {
    public final Activity activity;
    public final String widgetPath;
    public final RelativeLayout window;

    public UZWebView(Activity activity, String widgetPath) {
        this.activity = activity;
        this.widgetPath = widgetPath;
        window = new RelativeLayout(activity);
        activity.setContentView(window);
        UZUtility.context = activity.getApplicationContext();
    }
}
