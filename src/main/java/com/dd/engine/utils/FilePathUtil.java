/*
 * Builds engine directories under the app's internal files directory, creating them on each call.
 * SharedPreUtil.init must have run first to supply the Context.
 */
package com.dd.engine.utils;

import java.io.File;

/**
 * 引擎目录：根目录、资源目录、文件目录（都在应用的 files 目录下）
 */
public class FilePathUtil {

    public static String getRootDir() {
        return dir("engine");
    }

    public static String getResourceDir() {
        return dir("engine/resource");
    }

    public static String getFilePath() {
        return dir("engine/file");
    }

    private static String dir(String name) {
        File file = new File(SharedPreUtil.getContext().getFilesDir(), name);
        file.mkdirs();
        return file.getAbsolutePath();
    }
}
