/*
 * Signs a JSON string by URL-encoding it as UTF-8, appending a fixed salt, taking the MD5 digest
 * as uppercase hex and upper-casing it again with the default locale. An encoding failure returns
 * an empty string.
 */
package com.next.pay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 类说明：签名
 */

public class SignUtil {

    public static String sign( String json){
        String sign = "";
        try {
            String string = URLEncoder.encode(json, "utf-8");
            String marketOrderSign = md5Hex(string + "YOUR_SIGN_SALT");
            return     marketOrderSign.toUpperCase(Locale.getDefault());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    private static final String md5Hex(String text) {
        // Each digest byte becomes two hex digits, high nibble first. The & 15 after >>> 4 drops
        // the sign-extended bits, so the byte 0xA3 gives "A3", and the 16-byte MD5 digest gives 32
        // characters.
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        try {
            // getBytes uses the platform default charset; the URL-encoded part of the text is
            // plain ASCII.
            byte[] btInput = text.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;

            for (int i = 0; i < j; ++i) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 15];
                str[k++] = hexDigits[byte0 & 15];
            }

            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
