/*
 * Finds a Bluetooth reader, animates the chosen device into place, connects to it, and then has
 * the device show or fetch the QR code and polls the payment result. onCreate posts 0x1A5 to the
 * handler to start scanning, and leScan adds each new device to a static list. A tap, or a scan
 * that matches the saved device, runs showSelectedDevice once. The end of its animation calls
 * connect with payListener. payListener turns status calls into String[] {status, msg} handler
 * messages: 0x1A6 starts the payment on the device, and 0x2A3 schedules a result query every 5 s
 * through payCallback. The connecting flag allows only one device choice, and destroyed stops
 * polling.
 */
package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_dl.bltask.BluetoothScanController;
import com.rennemex.jfpalpay_v2_dl.bltask.ScanListener;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.DetectAnimator;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.DeviceListAdapter;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.ScanAnimator;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.act.SuccessActivity;
import com.rennemex.jfpalpay_v2_ui.util.SharedPrefUtil;
import com.rennemex.jfpalpay_v2_ui.util.ScreenUtil;
import com.rennemex.jfpalpay_v2_ui.bean.NoCardInfo;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.request.ResponseCallback;
import com.rennemex.jfpalpay_v2_ui.request.parser.ResponseParser;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷扫码器界面（蓝牙）
 */
public class NoCardSwiperActivity extends VoiceBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so the list outlives any one instance; the adapter is built over it, leScan checks
     * it for duplicates, and onDestroy clears it.
     */
    private static final List<String> scannedDevices = new ArrayList<>();
    private TextView tipText;
    private View scanLine;
    private ImageView scanIcon;

    private FrameLayout viewGroup;
    private FrameLayout container;
    private LinearLayout showContainer;

    private DetectAnimator detectAnimator;

    private boolean connecting;
    private DeviceListAdapter deviceAdapter;
    private ListView deviceListView;
    private String selectedDevice;

    /**
     * Taken from index 1 of ScreenUtil.getScreenSize and used for the animation offsets and the
     * stop point of the scan line.
     */
    private float screenHeight;
    /**
     * Both offsets are computed in showSelectedDevice and applied in proportion to the animation's
     * progress in onProgress.
     */
    private float containerOffset = 0;
    private float showOffset = 0;
    /**
     * Resource names handed to detectAnimator.createView when the detection page is shown.
     */
    private String[] animResNames = {
            "sdk_ex_ui_detected_anim_1",
            "sdk_ex_ui_detected_anim_7"
    };

    /**
     * Volatile because poll threads read it after sleeping, while onDestroy sets it on the looper
     * thread.
     */
    private volatile boolean destroyed = false;

    /**
     * Starts as the QR data passed from NoCardActivity; payListener.onSuccessCall replaces it
     * after a new noCardPay.
     */
    private NoCardInfo noCardInfo;
    private BluetoothScanController scanController;

    private PayInfo payInfo;

    /**
     * Ignores a null view or a finishing activity; the container holds one page at a time.
     */
    private void showPage(@Nullable View contentView) {
        if (contentView == null || isFinishing()) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(contentView);
    }

    /**
     * 选中设备条目
     */
    private void showSelectedDevice(View view, int position) {
        // Setting connecting first makes later taps and scan results return early, so only the
        // first choice proceeds; scanning and the scan icon animation stop.
        if (!connecting) {
            connecting = true;
            scanIcon.clearAnimation();
            scanController.stopScanDevice();
            tipText.setAlpha(0f);
            // A fresh row is built from the adapter for this position and pinned to the bottom of
            // viewGroup, and the list is hidden behind it.
            View deviceView = deviceAdapter.getView(position, null, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            deviceView.setLayoutParams(lp);
            viewGroup.addView(deviceView);
            deviceListView.setVisibility(View.INVISIBLE);
            showPage(detectAnimator.createView(this, animResNames, false));
            float scanLineHeight = ScreenUtil.getViewHeight(scanLine);
            // The new row is not laid out yet, so its height is measured.
            deviceView.measure(0, 0);
            // Example: with a screen 1920 high and both container heights 400, containerOffset =
            // 960 - 400 - 400 = 160, and showOffset = 160 * 2 - 400 = -80.
            containerOffset = (screenHeight / 2f) - container.getHeight() - ScreenUtil.getViewHeight(container);
            showOffset = containerOffset * 2 - container.getHeight();
            // Example: with a screen 1920 high, a 20 px line, a 120 px row and 1 dp equal to 3 px,
            // the line stops at y = 1777, just above the pinned row.
            float stopY = (screenHeight - scanLineHeight) - deviceView.getMeasuredHeight() - ScreenUtil.dp(this, 1.0F);
            // The line moves from 0 to stopY in 1000 ms; animationListener scales the container as
            // it goes and connects when it ends.
            ScanAnimator.getInstance().animate(scanLine, 0, stopY, 1000, animationListener);
        }
    }

    ScanAnimator.AnimationListener animationListener = new ScanAnimator.AnimationListener() {
        @Override
        public boolean isAutoDetect() {
            return false;
        }

        @Override
        public void onProgress(float progress) {
            // At progress 0.5 the container is scaled 1.5 times and moved by half of
            // containerOffset, and showContainer by half of showOffset.
            container.setScaleX(1f + 1f * progress);
            container.setScaleY(1f + 1f * progress);
            container.setTranslationY(containerOffset * progress);
            showContainer.setTranslationY(showOffset * progress);
        }

        @Override
        public void onAnimationEnd(boolean autodetect) {
            tipText.setAlpha(1f);
            tipText.setText(Html.fromHtml("</font>首次连接请<<font color=\"red\"><u>下拉通知栏或点击此处</u></font>进行蓝牙配对"));
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenUtil.showPairingGuide(NoCardSwiperActivity.this);
                }
            });
            tipText.setClickable(true);
            // selectedDevice is copied into payInfo just before connect, so the connection targets
            // the chosen or auto-matched device.
            payInfo.setBlInfo(selectedDevice);
            RenneMexPay.getInstance().connect(NoCardSwiperActivity.this, payInfo, payListener);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstState) {
        super.onCreate(savedInstState);
        setContentView(R.layout.sdk_ex_ui_act_swipe_card);
        // Reset so that errors go through handleError until the user cancels.
        cancelled = false;
        this.noCardInfo = (NoCardInfo) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payModel_nocard");
        this.payInfo = (PayInfo) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payInfo");
        this.screenHeight = ScreenUtil.getScreenSize(this)[1];

        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.sdk_ui_title_tip_tv);
        tv_title.setText("二维码支付");

        viewGroup = (FrameLayout) findViewById(R.id.pay_sdk_swipe_viewGroup);
        container = (FrameLayout) findViewById(R.id.pay_sdk_swipe_container);
        showContainer = (LinearLayout) findViewById(R.id.pay_sdk_swiper_show_container);

        scanIcon = (ImageView) findViewById(R.id.pay_sdk_swiper_scan);
        scanLine = findViewById(R.id.pay_sdk_swiper_line);

        tipText = (TextView) findViewById(R.id.pay_sdk_swipe_tv_des);
        deviceListView = (ListView) findViewById(R.id.pay_sdk_swipe_listView);
        deviceAdapter = new DeviceListAdapter(this, scannedDevices);
        deviceListView.setOnItemClickListener(this);
        detectAnimator = new DetectAnimator();

        // The last chosen device, or "" if none; leScan compares each result with it to connect
        // automatically.
        selectedDevice = (String) SharedPrefUtil.get(this, "deviceStr", "");

        // The swiper and serial lists from payInfo are given to the controller, which reports
        // found devices through leScan.
        scanController = new BluetoothScanController(this, payInfo.getSwiperList(), payInfo.getSnList(), new ScanListener() {
            @Override
            public void leScan(String bltInf, boolean isClassic) {
                // Once connecting starts, further scan results are ignored, and so are repeated
                // results.
                if (bltInf == null || connecting || scannedDevices.contains(bltInf)) {
                    return;
                }
                scannedDevices.add(bltInf);
                deviceAdapter.notifyDataSetChanged();
                // 自动连接上次选中的设备
                if (!TextUtils.isEmpty(selectedDevice) && selectedDevice.equals(bltInf)) {
                    // The matched device was just appended, so its position is the last index.
                    showSelectedDevice(null, scannedDevices.size() - 1);
                }
            }
        });
        // The first scan starts through the handler, on the same path as a 0x1A5 status from the
        // device.
        handler.obtainMessage(0, new String[]{"0x1A5", ""}).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            // Set before handleError, so errors that arrive afterwards go to handleErrorCancelled.
            cancelled = true;
            handleError(ResultCodes.SDK01, payInfo.getPayType());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops scanning, marks the screen destroyed for poll threads, empties the static device
        // list so the next instance starts empty, and drops payListener.
        super.onDestroy();
        if (scanController != null) {
            scanController.stopScanDevice();
        }
        this.destroyed = true;
        detectAnimator.stop();
        scannedDevices.clear();
        payListener = null;
        RenneMexPay.getInstance().destroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!connecting) {
            // Saved under deviceStr so that a later launch connects automatically when this device
            // shows up in a scan.
            selectedDevice = deviceAdapter.getDevice(position);
            SharedPrefUtil.put(this, "deviceStr", selectedDevice);
            showSelectedDevice(view, position);
        }
    }

    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message posted here carries a String[] of {status, msg}, and routing goes by
            // index 0, not by msg.what.
            String cmdType = ((String[]) msg.obj)[0];
            if ("0x1A0".equals(cmdType)) {
                showLoading();
            } else if ("0x1A5".equals(cmdType)) { //重新搜索设备
                hideLoading();
                prepareScan();
                ScanAnimator.getInstance().start(scanIcon, 4000, false);
                scanController.startScanDevice();
            } else if ("0x1A6".equals(cmdType)) {
                try {
                    String[] cmdDatas = (String[]) msg.obj;
                    // Drops the first four characters, for example "ABCD1234" becomes "1234"; any
                    // exception in this branch is caught and ignored.
                    String deviceId = cmdDatas[1].substring(4, cmdDatas[1].length());
                    payInfo.setSnCode(deviceId);
                    // For this app type, a new noCardPay runs on the device and
                    // payListener.onSuccessCall then shows its QR code; otherwise the QR code
                    // received from NoCardActivity is shown.
                    if (payInfo.getAppType().equals("com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardSwiperActivity-kdb")) {
                        RenneMexPay.getInstance().noCardPay(NoCardSwiperActivity.this, payInfo, payListener);
                    } else {
                        RenneMexPay.getInstance().showQRcode(noCardInfo.getQrCode(), noCardInfo.getOrderNo(), payListener);
                    }
                } catch (Exception e) {
                }
            } else if ("0x2A3".equals(cmdType)) { //获取二维码轮询查询结果
                // Each 0x2A3 message starts one thread that sleeps 5000 ms; destroyed is checked
                // before and after the sleep, so no query starts once the screen is destroyed.
                if (!destroyed) {
                    new Thread(new Runnable() {
                        public void run() {
                            SystemClock.sleep(5000);
                            if (!destroyed) {
                                RenneMexPay.getInstance().qrPayResult(payInfo, payCallback);
                            }
                        }
                    }).start();
                }
            } else if ("0x1A2".equals(cmdType)) {
                detectAnimator.stop();
            }
        }
    };

    ResponseCallback payCallback = new ResponseCallback() {

        @Override
        protected void onSuccess(ResponseBuilder builder) {
            // A success opens SuccessActivity; any other answer does nothing here.
            if (builder.isSuccess()) { //二维码支付成功
                SDKPayInfo2 sdkPayInfo = new SDKPayInfo2();
                sdkPayInfo.setParsedInfo(new ResponseParser().parseQr(builder.getData()));
                startSuccessActivity(sdkPayInfo, builder);
            }
        }

        @Override
        protected void onQrResult(ResponseBuilder responseBuilder) {
            NoCardInfo mNoCardInfo = new NoCardInfo(responseBuilder);
            // OPQ84 posts 0x2A3 for another query 5 s later, and 0000 opens the success screen;
            // any other code stops the polling with no further action.
            if (mNoCardInfo.getRespCode().equals("OPQ84") && !destroyed) { //二维码支付轮询查询
                handler.obtainMessage(0, new String[]{"0x2A3", ""}).sendToTarget();
            } else if (mNoCardInfo.getRespCode().equals("0000")) { //二维码支付成功
                SDKPayInfo2 sdkPayInfo = new SDKPayInfo2();
                sdkPayInfo.setParsedInfo(new ResponseParser().parseQr(responseBuilder.getData()));
                startSuccessActivity(sdkPayInfo, responseBuilder);
            }
        }
    };

    PayCallStateListener payListener = new PayCallStateListener() {

        @Override
        public void onErrorStateCall(ResultCodes resultCodes) {
            // The cancelled flag chooses whether the error is reported as a normal failure or as a
            // cancellation.
            if (!cancelled) {
                handleError(resultCodes, payInfo.getPayType());
            } else {
                handleErrorCancelled(resultCodes, payInfo.getPayType());
            }
        }

        @Override
        public void onStateCall(String status, String msg) {
            // Status changes are reposted to the handler, so their handling runs on its looper
            // thread.
            handler.obtainMessage(0, new String[]{status, msg}).sendToTarget();
        }

        @Override
        public void onSuccessCall(final String responseStr, final Object... args) {
            noCardInfo = new NoCardInfo(responseStr);
            noCardInfo.setBizCode(payInfo.getBizCode());
            if (noCardInfo.hasQrCode()) {
                // The QR code is shown on the device through this same listener, so its state
                // calls keep feeding the handler.
                RenneMexPay.getInstance().showQRcode(noCardInfo.getQrCode(), noCardInfo.getOrderNo(), payListener);
            } else {
                finishWithResult(102, responseStr);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back cancels with SDK01, the same as the title button, and the event is not
                // consumed.
                cancelled = true;
                handleError(ResultCodes.SDK01, payInfo.getPayType());
            }
        }
        return false;
    }

    /**
     * finish() runs right after the start, so going back from the success screen does not return
     * here.
     */
    private void startSuccessActivity(SDKPayInfo2 responseInfo, ResponseBuilder responseBuilder) {
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("com.rennemex.jfpalpay.payModel", responseInfo);
        intent.putExtra("com.rennemex.jfpalpay.response", responseBuilder.getResponse());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is reattached and refreshed on each resume so the list shows the scan
        // results gathered so far.
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
    }
}
