/*
 * Launches the system crop activity for an image file. It asks for a square crop written as JPEG
 * to PhotoUtil's crop file instead of being returned as data, and the result arrives in the
 * caller's onActivityResult with the given request code.
 */
package com.dd.engine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用 Intent
 */
public class IntentUtil {

    /**
     * 裁剪图片，结果写入 PhotoUtil.getCropPhotoFile
     */
    public static void startCropImage(Context context, File file, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        // context must be an Activity, since the launch below casts it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PhotoUtil.getCropPhotoFile(context)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
