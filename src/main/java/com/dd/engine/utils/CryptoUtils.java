/*
 * Produces a lowercase hex MD5 of arbitrary bytes through a shared instance, plus a helper that
 * turns a Bitmap into the full-quality JPEG bytes to be hashed.
 */
package com.dd.engine.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * 图片签名：图片字节的 MD5（十六进制）
 */
public class CryptoUtils {

    private static final CryptoUtils instance = new CryptoUtils();

    public static CryptoUtils getInstance() {
        return instance;
    }

    /**
     * 签名用的数据：与 BitmapUtil.toBase64 相同的 JPEG 字节
     */
    public static byte[] toSignData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public String sign(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff turns signed bytes into 0–255, and %02x pads each to two
                // digits, giving 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
