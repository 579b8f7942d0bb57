/*
 * Debug logging with a default tag; String.valueOf turns a null message into the text null.
 */
package com.dd.engine.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "DDEngine";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
