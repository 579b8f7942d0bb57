/*
 * Derives a stable device id: a version 3 (MD5, name-based) UUID of the ANDROID_ID and the
 * caller's string joined by a pipe, so the same pair always gives the same UUID.
 */
package com.next.pay.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识
 */
public class AndroidUtil {

    /**
     * 由本机 ANDROID_ID 与传入的 context 串得出的固定 UUID
     */
    public static String getDeviceUuid(Context context, String contextStr) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + "|" + contextStr).getBytes()).toString();
    }
}
