/*
 * Stores values as strings in a private preferences file named rennemex_pay.
 */
package com.rennemex.jfpalpay_v2_ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 自己的偏好存储（字符串值）
 */
public class SharedPrefUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rennemex_pay", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // String.valueOf stores 5 as "5" and null as "null"; apply writes asynchronously.
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // The default is cast to String, so it must be a String or null.
        return prefs(context).getString(key, (String) defaultValue);
    }
}
