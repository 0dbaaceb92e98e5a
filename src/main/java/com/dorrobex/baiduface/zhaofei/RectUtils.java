/*
 * Turns the optional rect in the script arguments into layout params: w and h default to
 * MATCH_PARENT, and x and y become left and top margins that default to 0. So {x:10, y:20, w:300,
 * h:400} gives a 300x400 view offset by 10, 20, and a missing rect fills the parent.
 */
package com.dorrobex.baiduface.zhaofei;

import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * 把脚本传入的 rect {x, y, w, h} 转成布局参数
 */
public class RectUtils {

    public static RelativeLayout.LayoutParams getRlpByContext(UZModuleContext moduleContext) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect == null) {
            rect = new JSONObject();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                rect.optInt("w", RelativeLayout.LayoutParams.MATCH_PARENT),
                rect.optInt("h", RelativeLayout.LayoutParams.MATCH_PARENT));
        params.leftMargin = rect.optInt("x", 0);
        params.topMargin = rect.optInt("y", 0);
        return params;
    }
}
