/*
 * Stand-in for the vendor OCR SDK's set-up (camera OCR, not served): init(dir) makes the SDK's model dir.
 */
package com.sensetime.utils;

import java.io.File;

public class OcrUtils {

    public static void init(String dir) {
        new File(dir, "ocr_model").mkdirs();
    }
}
