/*
 * Failure passed to onResponseFailure, carrying only message text, such as an IO error's
 * description or "http 500".
 */
package com.dd.http.callback;

/**
 * 请求失败（网络错误或非 2xx）
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
