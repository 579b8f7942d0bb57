/*
 * File helpers: recursive delete, streaming MD5 of a file's contents, and listing the names in a
 * directory.
 */
package com.dd.engine.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件：删除（含目录）、md5、列出文件名
 */
public class FileUtil {

    public static void deleteFile(File file) {
        // listFiles is null for plain files and unreadable directories, so those go straight to
        // delete. Children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 文件 md5，32 位小写；读取失败为 ""
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Feeds the digest in 8 KB chunks so that a large file is never loaded whole.
            for (int n; (n = in.read(buf)) != -1; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static List<String> listFileNames(String dir) {
        String[] names = new File(dir).list();
        // A missing or unreadable directory yields an empty list. Arrays.asList is fixed-size, so
        // callers cannot add to or remove from the result.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }
}
