/*
 * Subclasses must handle success; failure handling is optional and by default only logs the code
 * and message.
 */
package com.next.pay.http;

import com.dd.engine.utils.LogUtil;

import okhttp3.Call;

/**
 * 接口回调：成功时给出解析好的 data，失败时给出错误码和信息（在主线程回调）
 */
public abstract class JfCallback<T> {

    public abstract void onSuccess(Call call, T response);

    public void onFailure(Call call, String code, String msg) {
        LogUtil.log("JfCallback", "onFailure: " + code + " " + msg);
    }
}
