/*
 * Thin pass-through to fastjson for mapping a JSON string onto a class.
 */
package com.dd.engine.utils;

import com.alibaba.fastjson.JSON;

/**
 * json 解析
 */
public class FastJsonUtil {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
