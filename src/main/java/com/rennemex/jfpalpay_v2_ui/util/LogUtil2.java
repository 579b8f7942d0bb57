/*
 * Writes debug log lines under one fixed tag through String.format, so a literal percent sign must
 * be written as %%.
 */
package com.rennemex.jfpalpay_v2_ui.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil2 {

    public static void log(String format, Object... args) {
        Log.d("RenneMexPay", String.format(format, args));
    }
}
