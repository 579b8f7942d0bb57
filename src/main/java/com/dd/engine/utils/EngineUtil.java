/*
 * Looks up the route for a saved file name, searching whichever meta format load_new_meta selects.
 */
package com.dd.engine.utils;

import android.text.TextUtils;

/**
 * 引擎公共方法
 */
public class EngineUtil {

    /**
     * 保存的文件名对应的路由名（按当前 meta 格式查找）
     */
    public static String getRouteName(String fileName) {
        boolean newMeta = SharedPreUtil.getBoolean("load_new_meta", true);
        for (String route : newMeta ? EngineNewUtil.resources().keySet() : EngineOldUtil.files().keySet()) {
            String name = newMeta ? EngineNewUtil.getSaveName(route) : EngineOldUtil.getFileName(route);
            // Returns the first matching route in key order; if none matches, the loop ends and
            // null is returned.
            if (TextUtils.equals(fileName, name)) {
                return route;
            }
        }
        return null;
    }
}
