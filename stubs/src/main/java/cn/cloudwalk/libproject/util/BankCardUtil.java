/*
 * Stand-in for the CloudWalk bank card OCR (camera SDK, not served): reads camera/bankcard.json.
 */
package cn.cloudwalk.libproject.util;

import android.content.Context;
import android.content.Intent;

public class BankCardUtil {

    public static void start(Context context, String data, int requestCode) {
        OcrCaptureActivity.start(context, "bankcard.json", requestCode);
    }

    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {
        return OcrCaptureActivity.result(resultCode, data);
    }
}
