/*
 * String MD5 helpers built on CryptoUtils.sign over UTF-8 bytes, with 16-character and salted
 * variants.
 */
package com.dd.engine.utils;

/**
 * 加密工具
 */
public class EncryptUtil {

    /**
     * 32 位小写 md5
     */
    public static String md5(String text) {
        try {
            return CryptoUtils.getInstance().sign(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 16 位 md5（32 位的第 9 到 24 位）
     */
    public static String md5Short(String text) {
        // Takes the characters at index 8 through 23, the middle 16 of the 32-character digest. An
        // empty result from md5 would make substring throw StringIndexOutOfBoundsException.
        return md5(text).substring(8, 24);
    }

    /**
     * 加盐 md5：内容后接盐
     */
    public static String md5WithSalt(String text, String salt) {
        return md5(text + salt);
    }

    public static String md5ShortWithSalt(String text, String salt) {
        return md5Short(text + salt);
    }
}
