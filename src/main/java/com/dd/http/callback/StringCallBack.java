/*
 * Reads the whole body as one string on the network thread, before HttpRequest closes the
 * response.
 */
package com.dd.http.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * 返回字符串
 */
public abstract class StringCallBack extends CallBack {

    @Override
    public Object parseResponse(Response response) throws IOException {
        return response.body().string();
    }
}
