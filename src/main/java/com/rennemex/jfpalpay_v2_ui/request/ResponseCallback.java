/*
 * Splits a query reply between two abstract handlers by its code: "0000" goes to onSuccess, and
 * any other code, including a missing one, goes to onQrResult.
 */
package com.rennemex.jfpalpay_v2_ui.request;

import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;

/**
 * 查询结果回调（主线程）
 */
public abstract class ResponseCallback {

    protected abstract void onSuccess(ResponseBuilder builder);

    protected abstract void onQrResult(ResponseBuilder responseBuilder);

    /** 查询应答：已支付 onSuccess，其余 onQrResult */
    public void onResponse(ResponseBuilder builder) {
        if (builder.isSuccess()) {
            onSuccess(builder);
        } else {
            onQrResult(builder);
        }
    }
}
