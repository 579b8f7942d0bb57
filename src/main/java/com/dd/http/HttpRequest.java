/*
 * Wraps one shared OkHttpClient behind a fluent chain: url() starts a RequestBuilder, tag() marks
 * the request for later cancelling, build() creates an okhttp Call, and RequestCall.execute
 * enqueues it. The status check and the callback's parseResponse run on OkHttp's worker thread.
 * Results and failures are then posted to the main looper, where a call that has been cancelled in
 * the meantime is dropped without any callback. cancelTag walks the dispatcher's queued and
 * running calls and cancels those whose request tag equals the given one.
 */
package com.dd.http;

import android.os.Handler;
import android.os.Looper;

import com.dd.http.callback.CallBack;
import com.dd.http.callback.HttpException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 请求：getInstance().url(..).tag(..).build().execute(callback)，回调在主线程
 */
public class HttpRequest {

    /**
     * Created lazily by the synchronized getInstance; sharing one client means sharing one
     * dispatcher, which is what cancelTag searches.
     */
    private static HttpRequest instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public RequestBuilder url(String url) {
        return new RequestBuilder(url);
    }

    /**
     * 取消该 tag 下排队中和执行中的请求
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // A null tag matches nothing; tags are compared with equals, so two distinct String
            // objects with the same text match.
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * A non-static inner class, so build() can reach the enclosing instance's client.
     */
    public class RequestBuilder {
        private final Request.Builder builder = new Request.Builder();

        RequestBuilder(String url) {
            builder.url(url);
        }

        public RequestBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(client.newCall(builder.build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        public void execute(final CallBack callBack) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors arrive here, including those from a cancelled call; the
                    // exception's toString becomes the message.
                    sendFailure(call, new HttpException(e.toString()), callBack);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // A non-2xx status becomes a failure such as "http 404" without parsing
                        // the body; the finally block still closes the response.
                        if (!response.isSuccessful()) {
                            sendFailure(call, new HttpException("http " + response.code()), callBack);
                            return;
                        }
                        // Runs on the OkHttp thread, so blocking reads and file writes stay off
                        // the main thread; only the finished result is handed across.
                        final Object result = callBack.parseResponse(response);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Cancellation is checked again when the runnable runs, so a
                                // cancelTag issued after the response arrived still suppresses the
                                // callback.
                                if (!call.isCanceled()) {
                                    callBack.onResponseSuccess(call, result);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Only an IOException from reading or parsing is reported through
                        // onResponseFailure.
                        sendFailure(call, new HttpException(e.toString()), callBack);
                    } finally {
                        // Closes whether parsing succeeded, failed or was skipped, so
                        // parseResponse must finish with the body before it returns.
                        response.close();
                    }
                }
            });
        }

        private static void sendFailure(final Call call, final HttpException e, final CallBack callBack) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!call.isCanceled()) {
                        callBack.onResponseFailure(call, e);
                    }
                }
            });
        }
    }

    /**
     * 切到主线程
     */
    public static void post(Runnable runnable) {
        // Each call binds a new Handler to the main looper, so runnables run on the UI thread in
        // the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
