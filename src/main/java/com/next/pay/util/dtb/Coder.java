/*
 * Base64-encodes bytes on one line; NO_WRAP omits the line breaks the default flag inserts.
 */
package com.next.pay.util.dtb;

import android.util.Base64;

/**
 * 类说明：Base64 编解码
 */
public class Coder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
