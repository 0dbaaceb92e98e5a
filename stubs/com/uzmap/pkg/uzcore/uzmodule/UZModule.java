// Stand-in for the APICloud engine's module base class: one page, one window, scripts printed (no script engine here).
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.activity;
    }

    public Activity activity() {
        return webView.activity;
    }

    public UZWebView getWidgetInfo() {
        return webView;
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, webView);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        webView.window.addView(view, params);
    }

    /** The stand-in has one window, so a view fixed on a frame lands there too. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Unlike the engine, which runs the script in the named window and frame, this stub ignores
     * winName and frameName and only prints the script.
     */
    public void execScript(String winName, String frameName, String script) {
        System.out.println("script: " + script);
    }

    /** The host hands the started activity's result to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        webView.activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Reads {@code <feature name="..."><param name="..." value="..."/></feature>} from the widget's config.xml. */
    public String getFeatureValue(String feature, String key) {
        try {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(webView.widgetPath, "config.xml")).getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element f = (Element) features.item(i);
                if (!feature.equals(f.getAttribute("name"))) {
                    continue;
                }
                NodeList params = f.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element p = (Element) params.item(j);
                    if (key.equals(p.getAttribute("name"))) {
                        return p.getAttribute("value");
                    }
                }
            }
        } catch (Exception e) {
            // no config.xml: no value
        }
        return null;
    }

    /** The engine calls this when the page closes. */
    protected void onClean() {
    }
}
