/*
 * Returns a fixed client type and an OS label built from the device's Android release string.
 */
package com.next.pay.inside;

import android.os.Build;

/**
 * 终端参数
 */
public class ParamsUtil {

    public static String getClientType() {
        return "android";
    }

    public static String getOsType() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
