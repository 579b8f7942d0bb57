/*
 * Stand-in for the CloudWalk liveness check (camera SDK, not served): reads camera/liveness.json.
 */
package cn.cloudwalk.libproject.util;

import android.content.Context;
import android.content.Intent;

public class LivenssUtil {

    public static void start(Context context, int requestCode) {
        OcrCaptureActivity.start(context, "liveness.json", requestCode);
    }

    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {
        return OcrCaptureActivity.result(resultCode, data);
    }
}
