/*
 * Sends app POST requests to a fixed host and turns each JSON reply into callbacks. Every public
 * method starts from the base object made by req, adds its own fields and hands it to post. post
 * wraps the object as the single form field req, passes the parameter map through DifferenceUtil
 * and enqueues the call on one shared OkHttpClient. Replies are re-posted through HttpRequest.post
 * and sorted into Reply.success or Reply.failure. BeanReply then parses the data part into a bean
 * for JfCallback users, while getMetaTree passes the raw data text straight on.
 */
package com.next.pay.inside;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.LogUtil;
import com.dd.http.HttpRequest;
import com.next.pay.bean.AppVersionBean;
import com.next.pay.bean.GuideAdvertBean;
import com.next.pay.http.JfCallback;
import com.next.pay.http.JfMeteTreeCallback;
import com.next.pay.util.DifferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 应用接口：POST 表单（req 由渠道签名），应答 {"code":"0000","msg":"","data":{}}
 */
public class Request {

    private static final String HOST = "https://app-api.example";
    /**
     * Only this code value in a reply counts as success; any other code, including a missing one,
     * goes to failure with the reply's code and msg.
     */
    private static final String SUCCESS = "0000";
    /**
     * One client serves every call, so connections and threads are shared; it keeps OkHttp's
     * default timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** 元数据 */
    public static void getMetaTree(Context context, final JfMeteTreeCallback callback) {
        JSONObject req = req(context);
        req.put("version", EngineSdk.getInstance().getVersion());
        // The meta tree data is not parsed into a bean; JfMeteTreeCallback receives the data field
        // as raw text.
        post("/api/app/metaTree", req, new Reply() {
            @Override
            public void success(Call call, String data) {
                callback.onJfSuccess(call, data);
            }

            @Override
            public void failure(Call call, String code, String msg) {
                callback.onJfFailure(call, code, msg);
            }
        });
    }

    /** 引导页和广告配置 */
    public static void getGuideAdvert(Context context, JfCallback<GuideAdvertBean> callback) {
        // The data object is parsed into GuideAdvertBean by BeanReply; data that is missing or
        // cannot be parsed ends in failure code -2.
        post("/api/app/guideAdvert", req(context), new BeanReply<>(GuideAdvertBean.class, callback));
    }

    /** 最新版本 */
    public static void getAppVersion(Context context, JfCallback<AppVersionBean> callback) {
        post("/api/app/version", req(context), new BeanReply<>(AppVersionBean.class, callback));
    }

    /**
     * Common fields every request carries; a new object is built each time, so one caller's added
     * fields never reach another request.
     */
    private static JSONObject req(Context context) {
        JSONObject req = new JSONObject();
        req.put("appId", context.getPackageName());
        req.put("platform", "android");
        return req;
    }

    private static void post(String path, JSONObject req, final Reply reply) {
        Map<String, String> params = new HashMap<>();
        // The whole request JSON travels as one form field named req.
        params.put("req", req.toJSONString());
        // DifferenceUtil may return a different map, so only the returned map is used from here
        // on.
        params = DifferenceUtil.getInstance().buildRequestParams(params);
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 签名渠道已对 req 做了 URL 编码（测试渠道原样）
            body.addEncoded(entry.getKey(), entry.getValue());
        }
        // HOST has no trailing slash, so each path passed in must start with a slash.
        okhttp3.Request request = new okhttp3.Request.Builder().url(HOST + path).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // IO failures such as no network or a timeout are reported as code -1;
                // String.valueOf turns a null exception message into the text null instead of
                // throwing.
                HttpRequest.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.failure(call, "-1", String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int status = response.code();
                // The body is read here, on OkHttp's thread, because it can be read only once; the
                // runnable below works only on the copied text.
                final String text = response.body().string();
                LogUtil.log("Request", call.request().url() + " " + status + " " + text);
                HttpRequest.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            // Text that is not valid JSON is swallowed and leaves json null, which
                            // the next check treats like an HTTP error.
                            json = JSON.parseObject(text);
                        } catch (Exception e) {
                        }
                        // Example: a 500 with an HTML page gives failure("500", page text); a 200
                        // with code 1001 and msg x gives failure("1001", "x"); a 200 with code
                        // 0000 passes data as JSON text, or null when data is absent.
                        if (status != 200 || json == null) {
                            reply.failure(call, String.valueOf(status), text);
                        } else if (!SUCCESS.equals(json.getString("code"))) {
                            reply.failure(call, json.getString("code"), json.getString("msg"));
                        } else {
                            reply.success(call, json.getString("data"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Internal outcome of post: success receives the data field as text, failure receives a code
     * and a message.
     */
    private interface Reply {
        void success(Call call, String data);

        void failure(Call call, String code, String msg);
    }

    /**
     * Adapts Reply to a typed JfCallback by parsing the data text into clazz; failures pass
     * through unchanged.
     */
    private static class BeanReply<T> implements Reply {
        private final Class<T> clazz;
        private final JfCallback<T> callback;

        BeanReply(Class<T> clazz, JfCallback<T> callback) {
            this.clazz = clazz;
            this.callback = callback;
        }

        @Override
        public void success(Call call, String data) {
            T bean = null;
            try {
                // Null data, and text that does not fit clazz, both leave bean null because parse
                // errors are swallowed.
                bean = JSON.parseObject(data, clazz);
            } catch (Exception e) {
            }
            if (bean == null) {
                // -2 marks a reply the server called successful whose data could not become a
                // bean; the raw data goes into the message so it can be inspected.
                callback.onFailure(call, "-2", "data error: " + data);
            } else {
                callback.onSuccess(call, bean);
            }
        }

        @Override
        public void failure(Call call, String code, String msg) {
            callback.onFailure(call, code, msg);
        }
    }
}
