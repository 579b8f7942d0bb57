/*
 * Bitmap helpers for the sales slip: rendering a view onto a coloured ground, saving a bitmap as a
 * PNG in the public Pictures directory, and decoding PNG bytes such as the stored signature.
 */
package com.rennemex.jfpalpay_v2_ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签购单截图、保存与签名图
 */
public class BitmapUtil2 {

    /** 以背景色（及可选背景图）截取 view，高度为 height */
    public static Bitmap captureView(View view, Drawable background, int color, int height) {
        // Height is passed in rather than read from the view, so the capture can be taller or
        // shorter than the view's laid-out height; both sizes must be positive.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Layers are drawn in order: the colour, then the optional background drawable stretched
        // over the whole bitmap, then the view on top.
        canvas.drawColor(color);
        if (background != null) {
            background.setBounds(0, 0, view.getWidth(), height);
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** 存入相册目录，返回文件路径（失败为 null） */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked; if the directory is missing, opening the stream throws
        // and null is returned.
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap toBitmap(byte[] png) {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
