/*
 * Bundles the outcome of one photo capture: the decoded Bitmap, a Base64 string of a scaled copy
 * and the path of the saved image file. Each is set on its own, and any may be null.
 */
package com.dd.engine.bean;

import android.graphics.Bitmap;

/**
 * 拍照结果：图片、压缩后的 base64、保存的本地路径
 */
public class PhotoBackBean {

    private Bitmap bitmap;
    private String scaleBitmapBase64;
    private String urlImagePath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getScaleBitmapBase64() {
        return scaleBitmapBase64;
    }

    public void setScaleBitmapBase64(String scaleBitmapBase64) {
        this.scaleBitmapBase64 = scaleBitmapBase64;
    }

    public String getUrlImagePath() {
        return urlImagePath;
    }

    public void setUrlImagePath(String urlImagePath) {
        this.urlImagePath = urlImagePath;
    }
}
