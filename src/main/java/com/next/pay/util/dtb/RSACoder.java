/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text and PKCS#1 v1.5 padding, so one
 * call takes at most the key size in bytes minus 11 (245 bytes for a 2048-bit key).
 */
package com.next.pay.util.dtb;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 类说明：RSA 公钥加密（公钥为 Base64 的 X.509 格式）
 */
public class RSACoder {

    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
