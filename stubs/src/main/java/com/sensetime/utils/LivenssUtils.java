/*
 * Stand-in for the SenseTime liveness check (camera SDK, not served): reads camera/liveness.json.
 */
package com.sensetime.utils;

import android.content.Context;

import cn.cloudwalk.libproject.util.OcrCaptureActivity;

public class LivenssUtils {

    public static void start(Context context, String data, int requestCode) {
        OcrCaptureActivity.start(context, "liveness.json", requestCode);
    }
}
