/*
 * Streams a response body to destDir/fileName in 8 KB chunks on the network thread and returns the
 * written File as the result. After every chunk it posts the progress fraction to inProgress on
 * the main thread, so a large download can queue many posts.
 */
package com.dd.http.callback;

import com.dd.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载到 destDir/fileName，返回该 File，inProgress 报告进度（主线程）
 */
public abstract class FileCallBack extends CallBack {

    private final String destDir;
    private final String fileName;

    public FileCallBack(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public abstract void inProgress(float progress, long total);

    @Override
    public Object parseResponse(Response response) throws IOException {
        // contentLength is -1 when the size is unknown, and progress then stays 0.
        final long total = response.body().contentLength();
        File dir = new File(destDir);
        // The result of mkdirs is ignored; if the directory cannot be made, opening the
        // FileOutputStream throws an IOException, which is reported as a failure.
        dir.mkdirs();
        File file = new File(dir, fileName);
        long sum = 0;
        byte[] buf = new byte[8192];
        // An existing file with that name is overwritten, and both streams close even when a read
        // or write fails.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                sum += n;
                // With total 20000, after two 8192-byte chunks sum is 16384 and progress is
                // 0.8192.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                HttpRequest.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
        }
        return file;
    }
}
