/*
 * Only onJfSuccess must be written; by default, failures are just logged with their code and
 * message under the class name as tag.
 */
package com.next.pay.http;

import com.dd.engine.utils.LogUtil;

import okhttp3.Call;

/**
 * 元数据回调：成功时给出 meta 的 json 字符串（在主线程回调）
 */
public abstract class JfMeteTreeCallback {

    public abstract void onJfSuccess(Call call, Object response);

    public void onJfFailure(Call call, String code, String msg) {
        LogUtil.log("JfMeteTreeCallback", "onJfFailure: " + code + " " + msg);
    }
}
