/*
 * Shows a QR payment page for the payment passed in the intent, then polls for the payment result
 * until an answer ends the screen. onCreate picks the start request from the business code, and
 * its listener stores noCardInfo and posts handler messages. Message 1 loads the QR URL, message 2
 * runs a result query on a new thread, and message 3 shows a toast. responseCallback receives each
 * query's answer and either posts message 2 again or finishes with result 102. The send button
 * hands payInfo and noCardInfo to NoCardSwiperActivity, stops this screen's polling, and forwards
 * the swiper's result back to the caller.
 */
package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.util.JsonUtil;
import com.rennemex.jfpalpay_v2_ui.bean.NoCardInfo;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.request.ResponseCallback;
import com.rennemex.jfpalpay_v2_ui.request.parser.ResponseParser;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;
import com.rennemex.jfpalpay_v2_ui.wid.BanSlipWebView;

/**
 * 展示扫描二维码界面
 */
public class NoCardActivity extends VoiceBaseActivity implements View.OnClickListener {

    /**
     * Request code for the swiper screen; onActivityResult forwards only results that carry this
     * code.
     */
    private final int requestCode = 99;
    /**
     * Set in onDestroy and again once the swiper screen is started. An OPQ84 result schedules
     * another poll only while this is false, and is dropped once it is set.
     */
    private boolean destroyed = false;
    /**
     * iconResIds and payTitles share indexes: WK_002 uses index 0, WK_003 uses 1 and WK_004 uses
     * 2.
     */
    private int[] iconResIds = {
            R.mipmap.sdk_ui_icon_wx,
            R.mipmap.sdk_ui_icon_zfb,
            R.mipmap.sdk_ui_icon_ylewm};

    private String[] payTitles = {"微信支付", "支付宝支付", "银联支付"};

    /**
     * Read from the intent in onCreate; almost every method dereferences it without a check.
     */
    private PayInfo payInfo;
    /**
     * Filled in by the success listener of whichever start request ran, then passed to the swiper
     * screen in onClick; it is null until then.
     */
    private NoCardInfo noCardInfo;

    /**
     * Bound only in initViews, so it stays null on the WK_014 path, where message 1 is never
     * posted.
     */
    private BanSlipWebView payWebView;
    /**
     * Passed to qrPayResult on each poll; onQrResult carries the answers to those result queries.
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        protected void onSuccess(ResponseBuilder builder) {
            hideLoading();
            // Only a successful answer ends the screen here; any other answer leaves it open and
            // schedules no further poll.
            if (builder.isSuccess()) {
                SDKPayInfo2 sdkPayInfo = new SDKPayInfo2();
                sdkPayInfo.setParsedInfo(new ResponseParser().parseNoCard(builder.getData()));
                finishWithResult(102, JsonUtil.toJson(builder).toString());
            }
        }

        @Override
        protected void onQrResult(ResponseBuilder responseBuilder) {
            NoCardInfo mNoCardInfo = new NoCardInfo(responseBuilder);
            // OPQ84 keeps polling: show the toast, then query again after 3000 ms. Once destroyed
            // is set, an OPQ84 answer neither polls again nor ends the screen.
            if (mNoCardInfo.getRespCode().equals("OPQ84") && !destroyed) {
                handler.obtainMessage(3, "交易处理中").sendToTarget();
                handler.sendEmptyMessageDelayed(2, 3000);
            } else if (!mNoCardInfo.getRespCode().equals("OPQ84")) {
                if (mNoCardInfo.getRespCode().equals("0000")) {
                    hideLoading();
                    SDKPayInfo2 sdkPayInfo = new SDKPayInfo2();
                    sdkPayInfo.setParsedInfo(new ResponseParser().parseQr(responseBuilder.getData()));
                } else {
                    hideLoading();
                }
                // Any code other than OPQ84 ends the screen with result 102 and the response as
                // JSON.
                finishWithResult(102, JsonUtil.toJson(responseBuilder).toString());
            }
        }
    };


    /**
     * Message 2 is handled on this handler's looper but starts a worker thread for the network
     * query; messages 1 and 3 touch views, so they stay on the looper thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    payWebView.loadUrl((String) msg.obj);
                    break;
                case 2:
                    new Thread(new Runnable() {
                        public void run() {
                            // The answer comes back through responseCallback, whose OPQ84 branch
                            // posts message 2 again, closing the 3000 ms loop.
                            RenneMexPay.getInstance().qrPayResult(payInfo,
                                    responseCallback);
                        }
                    }).start();
                    break;

                case 3:
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The swiper screen reads payInfo back from its intent under this same key.
        this.payInfo = (PayInfo) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payInfo");
        // WK_014 skips setContentView and initViews, so the union QR request and its polling run
        // with no layout set.
        if (payInfo.getBizCode().equals("WK_014")) {
            startUnionQRPay();
        } else {
            setContentView(R.layout.sdk_ex_ui_act_nocrad);
            initViews();
            startNoCardPay();
        }
    }

    private void initViews() {

        View imgTv = findViewById(R.id.pay_sdk_nocard_textimg);
        TextView sendBtn = (TextView) findViewById(R.id.pay_sdk_qr_send);
        TextView tv_tip = (TextView) findViewById(R.id.sdk_ui_title_tip_tv);
        payWebView = (BanSlipWebView) findViewById(R.id.pay_sdk_qr_show);
        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);


        // For any other code, the title and icon stay as the layout defines them.
        switch (payInfo.getBizCode()) {
            case "WK_002":
                tv_tip.setText(payTitles[0]);
                imgTv.setBackgroundResource(iconResIds[0]);
                break;
            case "WK_003":
                tv_tip.setText(payTitles[1]);
                imgTv.setBackgroundResource(iconResIds[1]);
                break;
            case "WK_004":
                tv_tip.setText(payTitles[2]);
                imgTv.setBackgroundResource(iconResIds[2]);
                break;
        }

        if (payInfo != null && payInfo.getAppType().equals("com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity-ymi")) {
            if (payInfo.getSnList() != null) {
                // Each entry is split at '&' into a serial number and a terminal code, and every
                // entry overwrites the one before it, so the last entry wins; for example "A1&T9"
                // sets A1 and T9.
                for (String s : payInfo.getSnList()) {
                    String[] ss = s.split("&");
                    payInfo.setSnCode(ss[0]);
                    payInfo.setSysTerminalCode(ss[1]);
                }
            }
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(this);
        }
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    private void startUnionQRPay() {
        showLoading();
        // Unlike startNoCardPay, this path keeps the loading indicator shown while a QR code
        // exists, loads no URL, and makes its first result query 3000 ms later.
        RenneMexPay.getInstance().unionQRPay(this, payInfo, new PayCallStateListener() {

            @Override
            public void onSuccessCall(final String responseStr, final Object... args) {
                noCardInfo = new NoCardInfo(responseStr);
                noCardInfo.setBizCode(payInfo.getBizCode());
                if (noCardInfo.hasQrCode()) {
                    handler.sendEmptyMessageDelayed(2, 3000);
                } else {
                    hideLoading();
                    finishWithResult(102, responseStr);
                }
            }
        });
    }

    private void startNoCardPay() {
        showLoading();
        RenneMexPay.getInstance().noCardPay(this, payInfo, new PayCallStateListener() {

            @Override
            public void onSuccessCall(final String responseStr, final Object... args) {
                hideLoading();
                noCardInfo = new NoCardInfo(responseStr);
                noCardInfo.setBizCode(payInfo.getBizCode());
                if (noCardInfo.hasQrCode()) {
                    // Message 1 shows the QR page right away, and message 2, queued 3000 ms later,
                    // starts polling.
                    handler.obtainMessage(1, noCardInfo.getQrUrl())
                            .sendToTarget();
                    handler.sendEmptyMessageDelayed(2, 3000);
                } else {
                    // With no QR code, the raw response string is returned as result 102.
                    finishWithResult(102, responseStr);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            // The left title button cancels with SDK01 and the pay type, the same as the Back key.
            handleError(ResultCodes.SDK01, payInfo.getPayType());
        } else if (v.getId() == R.id.pay_sdk_qr_send) {
            Intent intent = new Intent(this, NoCardSwiperActivity.class);
            intent.putExtra("com.rennemex.jfpalpay.payModel_nocard", noCardInfo);
            intent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
            startActivityForResult(intent, requestCode);
            // Stops this screen's polling, queued query included, while the swiper screen runs its
            // own; its result comes back through onActivityResult.
            handler.removeMessages(2);
            destroyed = true;
        }
    }

    /**
     * Back reports SDK01 on key down; returning false leaves the event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleError(ResultCodes.SDK01, payInfo.getPayType());
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that a later OPQ84 answer posts no new message 2.
        this.destroyed = true;
        super.onDestroy();
    }
}
