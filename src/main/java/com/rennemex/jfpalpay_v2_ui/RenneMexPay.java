/*
 * Singleton entry point of the payment SDK. Every server call goes through post, which wraps the
 * header and body into one envelope, sends it on a thread pool with retries and hands the reply
 * text to onSuccessCall on the main thread. Network and HTTP failures also arrive there, as a
 * code/msg JSON string, so listeners must check the code instead of waiting for onErrorStateCall.
 * An NFC payment is trade followed by onNewIntent when a card is tapped; device work is connect
 * followed by showQRcode, with deviceStateListener translating device updates.
 */
package com.rennemex.jfpalpay_v2_ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_dl.nfctask.NfcCardReader;
import com.rennemex.jfpalpay_v2_dl.swipertask.CSwiperListener;
import com.rennemex.jfpalpay_v2_dl.swipertask.SwiperResultCodes;
import com.rennemex.jfpalpay_v2_dl.swipertask.SwiperSDKTask;
import com.rennemex.jfpalpay_v2_ui.bean.NoCardInfo;
import com.rennemex.jfpalpay_v2_ui.request.ResponseCallback;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay_v2_ui.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支付 SDK 入口（单例）：请求支付服务器、连接设备；回调都在主线程
 */
public class RenneMexPay {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static RenneMexPay instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: each concurrent request can get its own thread, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * A default until init replaces it; its pay URL is read again on every send.
     */
    private RennemexEnvironment environment = new RennemexEnvironment();
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    /** 网络失败时每个请求最多发送的次数 */
    private int requestAmount = 1;
    /** 最近的二维码订单，qrPayResult 查询它 */
    private String orderNo;
    /**
     * Set by connect and cleared by destroy; null means no device is connected.
     */
    private SwiperSDKTask swiperTask;
    private PayInfo devicePayInfo;
    private PayCallStateListener deviceListener;
    private PayInfo nfcPayInfo;
    private PayCallStateListener nfcListener;

    public static synchronized RenneMexPay getInstance() {
        if (instance == null) {
            instance = new RenneMexPay();
        }
        return instance;
    }

    public void init(Context context, RennemexEnvironment environment) {
        // Replaces the environment whose pay URL every later send reads.
        this.environment = environment;
    }

    /** 连接超时、读超时（毫秒）与网络失败时的请求次数 */
    public void setConnectTimeout(int connectTimeout, int readTimeout, int requestAmount) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        // Timeouts apply to connections opened after this call; a requestAmount below 1 still
        // sends once, because request uses max(requestAmount, 1).
        this.requestAmount = requestAmount;
    }

    /** POST {header, body: params} 到支付地址 + path */
    public void executeTask(Activity activity, String path, Map<String, Object> params, Map<String, Object> header, PayCallStateListener listener) {
        // Unlike the other entry points, the caller supplies the whole header map here.
        post(path, header, params, listener);
    }

    /** 提现 */
    public void withdrawalsTask(Context context, PayInfo payInfo, PayCallStateListener listener) {
        // The PayInfo getters become body fields, and bizCode also goes into the header.
        post("rc-server/account/withdraw", payInfo.getBizCode(), JSON.toJSON(payInfo), listener);
    }

    /** 余额查询 */
    public void queryAccountMoney(Context context, PayInfo payInfo, PayCallStateListener listener) {
        post("rc-server/account/balance", payInfo.getBizCode(), JSON.toJSON(payInfo), listener);
    }

    /** 本机 NFC：0 已开启（本界面接收靠卡），1 未开启，2 不支持 */
    public int openNfc(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            return 2;
        }
        if (!adapter.isEnabled()) {
            return 1;
        }
        // SINGLE_TOP delivers a tapped card to the existing activity instance through onNewIntent
        // instead of starting a new one.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 31 a PendingIntent must declare mutability; it is mutable so the system can add
        // the tag to it.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        // Only tags that expose IsoDep are dispatched to this activity, and only while it is in
        // the foreground.
        adapter.enableForegroundDispatch(activity, pending, new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                new String[][]{{IsoDep.class.getName()}});
        return 0;
    }

    /** NFC 交易：等待靠卡 */
    public void trade(PayInfo payInfo, PayCallStateListener listener) {
        nfcPayInfo = payInfo;
        nfcListener = listener;
        // The listener is told to prompt for a card; nothing is read until onNewIntent is called.
        listener.onStateCall("0x1A5", "请将银行卡靠近手机");
    }

    /** 靠卡：读卡，发起交易，应答交给 onSuccessCall */
    public void onNewIntent(Activity activity, Intent intent) {
        // Copied to a local because nfcListener is cleared below while this listener is still
        // needed.
        final PayCallStateListener listener = nfcListener;
        // Without a prior trade, or after destroy, a tap is ignored.
        if (listener == null) {
            return;
        }
        listener.onStateCall("0x2A1", "读卡中");
        String[] card = NfcCardReader.read(activity, intent);
        listener.onStateCall("0x2A2", "读卡结束");
        // A failed read reports SDK13 but keeps nfcListener, so another tap can try again.
        if (card == null) {
            listener.onErrorStateCall(ResultCodes.SDK13);
            return;
        }
        // Cleared before the request, so a further tap during the trade does not send a second
        // one.
        nfcListener = null;
        JSONObject body = (JSONObject) JSON.toJSON(nfcPayInfo);
        body.put("cardNo", card[0]);
        // card[0] is sent as the card number and card[1], when present, as the expiry; with a
        // single element expiry is null.
        body.put("expiry", card.length > 1 ? card[1] : null);
        listener.onStateCall("0x1A0", "交易中");
        post("rc-server/nfc/trade", nfcPayInfo.getBizCode(), body, listener);
    }

    /** 扫码 / 授权码下单 */
    public void noCardPay(Activity activity, PayInfo payInfo, PayCallStateListener listener) {
        order("rc-server/nocard/pay", payInfo, listener);
    }

    /** 银联二维码下单 */
    public void unionQRPay(Activity activity, PayInfo payInfo, PayCallStateListener listener) {
        order("rc-server/unionqr/pay", payInfo, listener);
    }

    /**
     * Wraps the caller's listener: when the reply carries a QR code its order number is kept for
     * qrPayResult, and the reply is then passed on; other replies, error text included, leave
     * orderNo unchanged.
     */
    private void order(String path, final PayInfo payInfo, final PayCallStateListener listener) {
        post(path, payInfo.getBizCode(), JSON.toJSON(payInfo), new PayCallStateListener() {
            @Override
            public void onSuccessCall(String responseStr, Object... args) {
                NoCardInfo info = new NoCardInfo(responseStr);
                if (info.hasQrCode()) {
                    orderNo = info.getOrderNo();
                }
                listener.onSuccessCall(responseStr);
            }
        });
    }

    /** 查询最近的二维码订单：已支付 onSuccess，其余 onQrResult */
    public void qrPayResult(PayInfo payInfo, final ResponseCallback callback) {
        JSONObject body = new JSONObject();
        // orderNo is whatever the last QR order or showQRcode stored; if nothing was stored it is
        // null, and fastjson's default output leaves the field out.
        body.put("orderNo", orderNo);
        post("rc-server/nocard/query", payInfo.getBizCode(), body, new PayCallStateListener() {
            @Override
            public void onSuccessCall(String responseStr, Object... args) {
                // Network and HTTP errors also arrive here as code/msg text and are handed to
                // ResponseBuilder like any other reply.
                callback.onResponse(new ResponseBuilder(responseStr));
            }
        });
    }

    /** 连接 payInfo.getBlInfo() 所指的蓝牙设备，设备状态经 onStateCall 报出 */
    public void connect(Activity activity, PayInfo payInfo, PayCallStateListener listener) {
        // Any earlier device and both pending listeners are released first, so only one device
        // connection exists at a time and a pending NFC trade is dropped.
        destroy();
        devicePayInfo = payInfo;
        deviceListener = listener;
        swiperTask = new SwiperSDKTask(activity, null);
        // Device updates reach the caller only through deviceStateListener, which checks
        // deviceListener and swiperTask on each update.
        swiperTask.connect(activity, payInfo.getBlInfo(), deviceStateListener);
    }

    /** 在已连接的设备上显示二维码 */
    public void showQRcode(String qrCode, String orderNo, PayCallStateListener listener) {
        // Stored so that a later qrPayResult queries this order.
        this.orderNo = orderNo;
        deviceListener = listener;
        // amount must be an integer string: "1000" sends 1000, while "10.00", null, or no prior
        // connect leaves money at 0, since the exception from a null devicePayInfo is caught as
        // well.
        int money = 0;
        try {
            money = Integer.parseInt(devicePayInfo.getAmount());
        } catch (Exception e) {
        }
        if (swiperTask == null) {
            // Without a connected device the listener gets SDK03 and nothing is shown.
            listener.onErrorStateCall(ResultCodes.SDK03);
        } else {
            swiperTask.showQRcode(qrCode, orderNo, money);
        }
    }

    /** 断开设备 */
    public void destroy() {
        if (swiperTask != null) {
            // clear releases the device, and nulling the field makes onUpdate and showQRcode treat
            // the device as gone.
            swiperTask.clear();
            swiperTask = null;
        }
        // devicePayInfo and nfcPayInfo are kept; only the listeners are dropped.
        deviceListener = null;
        nfcListener = null;
    }

    /**
     * Turns raw device updates into listener calls; swipe results are left empty in this listener.
     */
    private final CSwiperListener deviceStateListener = new CSwiperListener() {
        @Override
        public void onSwipCardSuccess(String cardNo, String pinBlock, String posRandom) {
        }

        @Override
        public void onUpdate(String state, String msg, SwiperResultCodes rc) {
            if (deviceListener == null || swiperTask == null) {
                return;
            }
            // The task's map turns a device state into the status string for the listener; a state
            // not in the map produces no state call.
            String action = (String) swiperTask.getUpdateKV().get(state);
            // An error code takes precedence: it is mapped through SDK00's getSDKType to a
            // ResultCodes value and reported as an error instead of a state.
            if (rc != null) {
                deviceListener.onErrorStateCall(ResultCodes.SDK00.getSDKType(rc.getSdkType()));
            } else if (action != null) {
                deviceListener.onStateCall(action, msg);
            }
        }
    };

    /** POST {header, body} 到支付地址 + path，应答文本交给 listener（网络错误时为错误应答） */
    private void post(final String path, String bizCode, Object body, final PayCallStateListener listener) {
        Map<String, Object> header = new HashMap<>();
        // bizCode is the only header field for the SDK's own calls; a null bizCode still gets its
        // key in the map.
        header.put("bizCode", bizCode);
        post(path, header, body, listener);
    }

    private void post(final String path, Map<String, Object> header, Object body, final PayCallStateListener listener) {
        // The envelope is built on the caller's thread but serialized on the worker, so body
        // objects should not be changed after this call.
        final JSONObject request = new JSONObject();
        request.put("header", header);
        request.put("body", body);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The worker blocks through every attempt, and the resulting text is then posted
                // to the main looper.
                final String response = request(path, request.toJSONString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every outcome arrives as onSuccessCall; callers tell failures apart by
                        // the code field in the text.
                        listener.onSuccessCall(response);
                    }
                });
            }
        });
    }

    private String request(String path, String json) {
        Exception failure = null;
        // Tries up to requestAmount times, at least once, and stops at the first send that
        // returns; only exceptions cause a retry, so an HTTP error reply comes back at once.
        // Example: requestAmount 3 and three timeouts give code 9999 with the last timeout's
        // message.
        for (int i = 0; i < Math.max(requestAmount, 1); i++) {
            try {
                return send(path, json);
            } catch (Exception e) {
                failure = e;
            }
        }
        return error("9999", "网络异常: " + failure.getMessage());
    }

    private String send(String path, String json) throws Exception {
        String base = environment.getPayURL();
        // Adds exactly one slash when the base lacks a trailing one; the paths used here do not
        // start with a slash.
        String url = base.endsWith("/") ? base + path : base + "/" + path;
        LogUtil2.log("request %s %s", url, json);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Turning on output makes HttpURLConnection send the request as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        // The stream is closed before getResponseCode, which completes the request body.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Status 400 and above reads the error stream, which can be null; the in != null check
        // then leaves the body empty.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        LogUtil2.log("response %d %s", status, text);
        // Only status 200 returns the raw body; any other status, such as 201 or 404, becomes code
        // HTTP201 or HTTP404 with the body as msg.
        if (status == 200) {
            return text;
        }
        return error("HTTP" + status, text);
    }

    /**
     * Builds the code/msg JSON string used for both HTTP and network failures, so listeners parse
     * a single shape.
     */
    private static String error(String code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json.toJSONString();
    }
}
