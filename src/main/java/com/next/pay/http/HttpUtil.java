/*
 * Cancels queued and running requests tagged with the given string, through the shared HttpRequest
 * client.
 */
package com.next.pay.http;

import com.dd.http.HttpRequest;

/**
 * 网络请求工具
 */
public class HttpUtil {

    /**
     * 取消该 tag 的请求
     */
    public static void cancelRequests(String tag) {
        HttpRequest.getInstance().cancelTag(tag);
    }
}
