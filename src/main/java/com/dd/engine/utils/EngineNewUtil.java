/*
 * Stores the new-format meta JSON under one preference key and reads single fields from it. Every
 * getter reparses the stored string, and child puts an empty JSONObject in place of a missing
 * object, so absent sections or routes yield null fields rather than exceptions.
 */
package com.dd.engine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 新版 meta（保存在 SharedPreUtil）：
 * {"meta":{"version","entry","baseUrl"},"resources":{路由:{"path","saveName","md5"}}}
 */
public class EngineNewUtil {

    private static final String KEY = "engine_new_meta";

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

    public static String getSourcePath(String name) {
        return resource(name).getString("path");
    }

    public static String getSaveName(String name) {
        return resource(name).getString("saveName");
    }

    public static String getMd5(String name) {
        return resource(name).getString("md5");
    }

    static JSONObject resources() {
        return child(JSON.parseObject(getMetaJson()), "resources");
    }

    private static JSONObject meta() {
        return child(JSON.parseObject(getMetaJson()), "meta");
    }

    private static JSONObject resource(String name) {
        return child(resources(), name);
    }

    /**
     * A null parent or a missing key both give a fresh empty JSONObject, so callers can chain
     * getString without null checks. For example, getMd5 for an unknown route returns null.
     */
    static JSONObject child(JSONObject json, String key) {
        JSONObject child = json == null ? null : json.getJSONObject(key);
        return child == null ? new JSONObject() : child;
    }
}
