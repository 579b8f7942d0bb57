/*
 * Stand-in for the SenseTime ID card OCR (camera SDK, not served): type 1 reads the back
 * (camera/idcard_back.json), others the front (camera/idcard_front.json).
 */
package com.sensetime.utils;

import android.content.Context;

import cn.cloudwalk.libproject.util.OcrCaptureActivity;

public class IDCardUtils {

    public static void scan(Context context, int type, int requestCode) {
        OcrCaptureActivity.start(context, type == 1 ? "idcard_back.json" : "idcard_front.json", requestCode);
    }
}
