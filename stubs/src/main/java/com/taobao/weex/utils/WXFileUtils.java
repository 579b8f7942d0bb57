/*
 * Stand-in for the Weex SDK (renderer and JavaScript engine, not served): reads a page file.
 */
package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    /** the file at path, else the asset of that name; "" when neither can be read */
    public static String loadFileOrAsset(String path, Context context) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
