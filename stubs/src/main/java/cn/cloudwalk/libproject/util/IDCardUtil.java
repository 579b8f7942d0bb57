/*
 * Stand-in for the CloudWalk ID card OCR (camera SDK, not served): type 31 reads the back
 * (camera/idcard_back.json), others the front (camera/idcard_front.json).
 */
package cn.cloudwalk.libproject.util;

import android.content.Context;
import android.content.Intent;

public class IDCardUtil {

    public static void scan(Context context, int type, int requestCode) {
        OcrCaptureActivity.start(context, type == 31 ? "idcard_back.json" : "idcard_front.json", requestCode);
    }

    public static String getResult(Context context, int requestCode, int resultCode, Intent data, int scanType) {
        return OcrCaptureActivity.result(resultCode, data);
    }
}
