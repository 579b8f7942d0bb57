/*
 * Converts a hex string into bytes, two characters per byte.
 */
package com.rennemex.jfpalpay_v2_ui.util;

/**
 * 十六进制串转字节
 */
public class ByteUtil {

    public static byte[] toBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // E.g. "0aff" gives 0x0a, then (byte) 0xff, which is -1; an odd trailing character is
            // dropped because the length halves downward, and a non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
