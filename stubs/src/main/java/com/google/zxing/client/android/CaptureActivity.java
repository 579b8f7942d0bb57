/*
 * Stand-in for the customised camera barcode scanner (not served). Its "camera" is the image file
 * camera/frame.png in the app's files dir, decoded with the served com.google.zxing:core. A found code
 * comes back as RESULT_OK with Bundle extra "barcodeBundle" -> "barcodeContentsText"; nothing found
 * gives RESULT_CANCELED. The extras title, cornerColor, shape, prompt and qrCode only style the real scanner.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = BitmapFactory.decodeFile(new File(getFilesDir(), "camera/frame.png").getPath());
        String text = frame == null ? null : decode(frame);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("barcodeContentsText", text);
            setResult(RESULT_OK, new Intent().putExtra("barcodeBundle", bundle));
        }
        finish();
    }

    private static String decode(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
