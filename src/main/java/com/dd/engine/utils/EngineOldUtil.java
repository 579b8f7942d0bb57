/*
 * Stores the old-format meta JSON under its own preference key. It reads the meta fields and the
 * route-to-file-name map from that JSON, reparsing on each call and using EngineNewUtil.child for
 * missing sections.
 */
package com.dd.engine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 旧版 meta（保存在 SharedPreUtil）：
 * {"meta":{"version","entry","baseUrl"},"files":{路由:文件名}}，文件在 baseUrl/文件名
 */
public class EngineOldUtil {

    private static final String KEY = "engine_old_meta";

    public static void saveMeta(String json) {
        SharedPreUtil.putString(KEY, json);
    }

    public static String getMetaJson() {
        return SharedPreUtil.getString(KEY);
    }

    public static String getMetaVersion() {
        return meta().getString("version");
    }

    public static String getEntryName() {
        return meta().getString("entry");
    }

    public static String getBaseUrl() {
        return meta().getString("baseUrl");
    }

    public static String getFileName(String name) {
        // Returns null for an unknown route, since files() falls back to an empty object.
        return files().getString(name);
    }

    static JSONObject files() {
        return EngineNewUtil.child(JSON.parseObject(getMetaJson()), "files");
    }

    private static JSONObject meta() {
        return EngineNewUtil.child(JSON.parseObject(getMetaJson()), "meta");
    }
}
