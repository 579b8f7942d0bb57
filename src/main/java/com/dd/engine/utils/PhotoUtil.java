/*
 * Manages the temporary image files of photo flows: a lazily named camera output file in the
 * engine file directory, and a fixed album copy and a fixed crop file in the cache directory.
 * release deletes all three and clears the camera name so the next capture gets a new file.
 */
package com.dd.engine.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册、裁剪用到的图片文件
 */
public class PhotoUtil {

    private static File cameraPhotoFile;

    /**
     * 相机输出文件（每次拍照一个新名字，release 后重建）
     */
    public static File getCameraPhotoFile() {
        if (cameraPhotoFile == null) {
            // The timestamp name is fixed once per cycle; repeated calls before release return the
            // same file.
            cameraPhotoFile = new File(FilePathUtil.getFilePath(), "photo_" + System.currentTimeMillis() + ".jpg");
        }
        return cameraPhotoFile;
    }

    /**
     * 把相册选中的图片（content 或 file uri）复制到本地文件，失败返回 null
     */
    public static File getAlbumPhotoFile(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "photo_album.jpg");
        // Copies through the ContentResolver so that both content and file Uris work; each pick
        // overwrites the same cache file.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            LogUtil.log("PhotoUtil", "album photo: " + e);
            return null;
        }
    }

    /**
     * 裁剪输出文件
     */
    public static File getCropPhotoFile(Context context) {
        return new File(context.getCacheDir(), "photo_crop.jpg");
    }

    /**
     * 释放拍照状态：删除临时图片
     */
    public static void release(Context context) {
        if (cameraPhotoFile != null) {
            cameraPhotoFile.delete();
            cameraPhotoFile = null;
        }
        new File(context.getCacheDir(), "photo_album.jpg").delete();
        getCropPhotoFile(context).delete();
    }
}
