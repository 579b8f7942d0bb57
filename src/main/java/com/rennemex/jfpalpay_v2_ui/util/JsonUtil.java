/*
 * Converts an object to fastjson's JSON form, built from its getters.
 */
package com.rennemex.jfpalpay_v2_ui.util;

import com.alibaba.fastjson.JSON;

/**
 * 对象转 JSON（按 getter）
 */
public class JsonUtil {

    public static Object toJson(Object object) {
        return JSON.toJSON(object);
    }
}
