/*
 * Contract for RequestCall.execute: parseResponse turns a successful response into a result object
 * on the network thread, and then onResponseSuccess or onResponseFailure gets it on the main
 * thread, unless the call was cancelled.
 */
package com.dd.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：parseResponse 在子线程，onResponseSuccess / onResponseFailure 在主线程
 */
public abstract class CallBack {

    public abstract Object parseResponse(Response response) throws IOException;

    public abstract void onResponseSuccess(Call call, Object response);

    public abstract void onResponseFailure(Call call, HttpException e);
}
