/*
 * Card-swipe screen: scans for Bluetooth card readers, lists them, and on a tap connects to the
 * chosen reader and starts a swipe payment. The PayInfo from the intent supplies the reader and
 * serial-number lists for the scan, and the chosen device string is stored back into it before
 * SwipePayController starts. The connecting flag gates the flow: once it is set, further scan
 * results and taps are ignored. Progress comes back through stateListener, while errors and
 * cancellation go to handleError. onDestroy stops the scan and clears the reader.
 */
package com.rennemex.jfpalpay_v2_ex_ui.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_dl.bltask.BluetoothScanController;
import com.rennemex.jfpalpay_v2_dl.bltask.ScanListener;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.swipe.SwipePayController;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 刷卡界面：选择刷卡器，刷卡后转密码 / 签名界面
 */
public class SwipeCardActivity extends VoiceBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final List<String> devices = new ArrayList<>();
    private DeviceListAdapter deviceAdapter;
    private BluetoothScanController scanController;
    private SwipePayController swipeController;
    private TextView tipText;
    private PayInfo payInfo;
    private boolean connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ex_ui_act_swipe_card);
        // The key must match the one the launching screen uses; a missing extra leaves payInfo
        // null, and the scan setup below then throws.
        payInfo = (PayInfo) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payInfo");
        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.sdk_ui_title_tip_tv)).setText("刷卡支付");
        tipText = (TextView) findViewById(R.id.pay_sdk_swipe_tv_des);
        ListView listView = (ListView) findViewById(R.id.pay_sdk_swipe_listView);
        deviceAdapter = new DeviceListAdapter(this, devices);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);
        scanController = new BluetoothScanController(this, payInfo.getSwiperList(), payInfo.getSnList(), new ScanListener() {
            @Override
            public void leScan(String bltInf, boolean isClassic) {
                // Null results and anything found after a device is chosen are skipped; duplicates
                // are not filtered, so a device reported twice is listed twice.
                if (bltInf != null && !connecting) {
                    devices.add(bltInf);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
        prepareScan();
        scanController.startScanDevice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (connecting) {
            return;
        }
        // Set before anything else, so a second tap during the connection attempt returns at the
        // check above.
        connecting = true;
        // Scanning stops before connecting, and the connecting check in leScan keeps late results
        // out of the list.
        scanController.stopScanDevice();
        payInfo.setBlInfo(deviceAdapter.getDevice(position));
        tipText.setText("正在连接设备…");
        showLoading();
        swipeController = new SwipePayController(this, null);
        swipeController.start(this, newPayModel(), payInfo, stateListener);
    }

    /** 本单的交易信息：随机数、工作密钥、乱序键盘与各位偏移 */
    private SDKPayInfo2 newPayModel() {
        // One SecureRandom supplies every value below.
        SecureRandom random = new SecureRandom();
        SDKPayInfo2 model = new SDKPayInfo2();
        model.setPayInfo(payInfo);
        // One int as 8 hex digits: 0x0000ABCD gives 0000ABCD, and a negative int prints as its
        // unsigned 32-bit hex.
        model.setRandom(String.format("%08X", random.nextInt()));
        // Two ints give 16 hex digits.
        model.setWorkKey(String.format("%08X%08X", random.nextInt(), random.nextInt()));
        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(String.valueOf(i));
        }
        // The digits 0 to 9 are shuffled with the same generator, giving a 10-character
        // permutation such as 3819027465.
        Collections.shuffle(digits, random);
        model.setKeyboardData(TextUtils.join("", digits));
        // Six offsets, each a single digit from 0 to 9 drawn on its own, so repeats are possible.
        String[] offsets = new String[6];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = String.valueOf(random.nextInt(10));
        }
        model.setKeyOffsets(offsets);
        return model;
    }

    private final PayCallStateListener stateListener = new PayCallStateListener() {
        @Override
        public void onSuccessCall(String responseStr, Object... args) {
        }

        @Override
        public void onStateCall(String status, String msg) {
            // Only this status changes the screen: loading is hidden and the message is shown; any
            // other status is ignored here.
            if ("0x1A6".equals(status)) {
                hideLoading();
                tipText.setText("设备已连接（" + msg + "），请刷卡");
            }
        }

        @Override
        public void onErrorStateCall(ResultCodes resultCodes) {
            handleError(resultCodes, payInfo.getPayType());
        }
    };

    /** 刷卡成功后的密码或签名界面接过结果，本屏结束 */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Only a start that carries FLAG_ACTIVITY_FORWARD_RESULT closes this screen, so the next
        // screen's result goes to whoever started this one; other starts keep it open.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the title's left button; returning false lets the default back handling
        // run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancel();
        }
        return false;
    }

    private void cancel() {
        // Cancelling is reported as result code SDK01 with the order's pay type.
        handleError(ResultCodes.SDK01, payInfo.getPayType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped even if no connection was made; clearSwiper runs only after a device
        // was tapped.
        scanController.stopScanDevice();
        if (swipeController != null) {
            swipeController.clearSwiper();
        }
    }
}
