/*
 * Stand-in for the vendor's JNI password encryption (com.dianshua.jni.DSNativeSupport, a native library that
 * can't be had here): encrypts in Java with AES/CBC, the caller's iv and a stand-in key, returning Base64 text.
 */
package com.dianshua.jni;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DSNativeSupport {
    private static final byte[] STAND_IN_KEY = "stand-in-key-016".getBytes();
    private static final DSNativeSupport INSTANCE = new DSNativeSupport();

    public static DSNativeSupport getInstance() {
        return INSTANCE;
    }

    public String encryptPassword(String pwd, String iv) {
        try {
            byte[] ivBytes = MessageDigest.getInstance("MD5").digest(String.valueOf(iv).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(STAND_IN_KEY, "AES"), new IvParameterSpec(ivBytes));
            return Base64.encodeToString(cipher.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
