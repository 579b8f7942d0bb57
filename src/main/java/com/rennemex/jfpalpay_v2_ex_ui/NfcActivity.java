/*
 * Runs an NFC card payment for the PayInfo passed in the starting intent, with the RenneMexPay
 * singleton doing the reading and the trade. Each onResume asks the SDK to open NFC. If that
 * succeeds, the trade starts once. If NFC is off, a dialog offers the system settings. onNewIntent
 * hands tag-discovery intents back to the SDK, and the listener's callbacks toggle the loading
 * indicator and end the screen. The back key, the title's left button and each error end with a
 * result code plus the pay type; onDestroy tears the SDK instance down.
 */
package com.rennemex.jfpalpay_v2_ex_ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;

/**
 * NFC 刷卡.
 */
public class NfcActivity extends VoiceBaseActivity implements View.OnClickListener
{
    /** 交易信息. */
    private PayInfo payInfo;
    /** 启动之标志，防止重复启动. */
    private boolean tradeStarted;


    /** 交易状态回调回口. */
    PayCallStateListener payCallStateListener = new PayCallStateListener()
    {
        // Any error the SDK reports ends the screen at once, carrying the SDK's code and the pay
        // type.
        @Override
        public void onErrorStateCall(final ResultCodes resultCode)
        {
            finishWithCode(resultCode, payInfo.getPayType());
        }

        @Override
        public void onStateCall(final String voiceCode, final String msg)
        {
            // Only these four voice codes affect the UI: two show the loading indicator and two
            // hide it; other codes and the message text are ignored.
            if ("0x2A1".equals(voiceCode) || "0x1A0".equals(voiceCode)) {
                showLoading();
            }
            else if ("0x1A5".equals(voiceCode)
                    || "0x2A2".equals(voiceCode)) {
                hideLoading();
            }
        }

        @Override
        public void onSuccessCall(final String order, final Object... msg)
        {
            hideLoading();
            // The order string from the SDK is returned with result code 101.
            finishWithResult(101, order);
        }
    };

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            finishWithCode(ResultCodes.SDK01, payInfo.getPayType());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ex_ui_act_nfc);

        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.sdk_ui_title_tip_tv)).setText("NFC支付");

        payInfo = (PayInfo)getIntent().getSerializableExtra("com.rennemex.jfpalpay.payInfo");
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The shared SDK instance is destroyed whenever this activity ends, whatever the trade's
        // outcome.
        RenneMexPay.getInstance().destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithCode(ResultCodes.SDK01, payInfo.getPayType());
        }
        // Returns false without calling super, so the back key is reported as unhandled.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only tech-discovered intents are forwarded, so other intents delivered to this activity
        // never reach the SDK.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            RenneMexPay.getInstance().onNewIntent(this, intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        /* 开启SDK NFC 刷卡. */
        int state = RenneMexPay.getInstance().openNfc(this);
        // Return 0 starts the trade, 1 asks the user to turn NFC on, and any other value ends the
        // screen with SDK12.
        if (0 == state) {
            if (!tradeStarted) {
                // tradeStarted is always false here, so this sets it to true; later resumes, for
                // example after returning from NFC settings, reopen NFC but do not start a second
                // trade.
                tradeStarted = !tradeStarted;
                showLoading();
                RenneMexPay.getInstance().trade(payInfo, payCallStateListener);
            }
        }
        else if (1 == state) {
            new AlertDialog.Builder(this)
                    .setMessage("\n    请打开所需 NFC 功能。")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finishWithCode(ResultCodes.SDK01, payInfo.getPayType());
                        }
                    })
                    .setNegativeButton("去打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // After the user leaves the settings screen, onResume runs again and
                            // retries openNfc.
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivity(intent);
                        }
                    }) .setCancelable(false) .create().show();
        }
        else {
            finishWithCode(ResultCodes.SDK12, payInfo.getPayType());
        }
    }
}
