/*
 * Reports whether a runtime permission is held. Below Android 6.0 it always answers true. On newer
 * systems, apps targeting 6.0 or later ask the context directly, while older targets go through
 * the support library's PermissionChecker.
 */
package com.next.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

/**
 * 类说明：危险权限是否获取
 */

public class PermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        return targetSdkVersion >= Build.VERSION_CODES.M
                ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                : PermissionChecker.checkSelfPermission(context, permission)
                == PermissionChecker.PERMISSION_GRANTED;
    }


}
