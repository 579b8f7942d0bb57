/*
 * Shared base for the payment screens. It adds a loading overlay, cancel-style exits that report a
 * result-code name and a JSON message, a Bluetooth-enable prompt and spoken titles. showLoading
 * and hideLoading pair up through the single progressView field. onDestroy calls hideLoading and
 * shuts down text-to-speech, so neither outlives the screen.
 */
package com.rennemex.jfpalpay_v2_ui.voice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.act.BaseActivity;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.wid.loading.ProgressView;

/**
 * 支付界面基类：加载圈、错误退出、语音播报
 */
public class VoiceBaseActivity extends BaseActivity {

    /** 用户已取消：之后的设备错误按取消结束 */
    protected boolean cancelled;
    private ProgressView progressView;
    private TextToSpeech textToSpeech;

    public void showLoading() {
        // Keeps at most one overlay: calls made while one is shown do nothing.
        if (progressView == null) {
            progressView = new ProgressView(this);
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(progressView);
            progressView.start();
        }
    }

    public void hideLoading() {
        if (progressView != null) {
            progressView.stop();
            ((ViewGroup) progressView.getParent()).removeView(progressView);
            // Clearing the field lets the next showLoading create a fresh overlay.
            progressView = null;
        }
    }

    /** 错误退出：取消结果，附结果码与说明 */
    public void handleError(ResultCodes resultCodes, String payType) {
        JSONObject msg = new JSONObject();
        msg.put("code", resultCodes.name());
        msg.put("msg", resultCodes.getMsg());
        msg.put("payType", payType);
        // E.g. SDK13 finishes with RESULT_CANCELED and code "SDK13", with the message holding its
        // code name, its text and the pay type; every error exit, including a user cancel, returns
        // RESULT_CANCELED.
        finishWith(RESULT_CANCELED, resultCodes.name(), msg.toJSONString());
    }

    public void handleErrorCancelled(ResultCodes resultCodes, String payType) {
        // The passed code is ignored, and the exit is reported as SDK01, a cancel.
        handleError(ResultCodes.SDK01, payType);
    }

    public void finishWithCode(ResultCodes resultCodes, String payType) {
        handleError(resultCodes, payType);
    }

    public void finishWithError(ResultCodes resultCodes, String payType) {
        handleError(resultCodes, payType);
    }

    public void exitWithCode(ResultCodes resultCodes) {
        handleError(resultCodes, null);
    }

    public void goBack() {
        // Back and cancel report SDK01 with no pay type.
        exitWithCode(ResultCodes.SDK01);
    }

    /** 搜索设备前请用户打开蓝牙 */
    public void prepareScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so nothing is shown; the request is
        // sent without waiting for the user's answer.
        if (adapter != null && !adapter.isEnabled()) {
            // This is an implicit intent, so BaseActivity.startActivity leaves its flags alone.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /** 语音提示开启时播报本屏标题 */
    public void playVoice() {
        if (!VoiceMedia.startPrompt) {
            return;
        }
        // The title text is read now, before the engine is ready, and spoken once initialisation
        // succeeds.
        final CharSequence text = ((TextView) findViewById(R.id.sdk_ui_title_tip_tv)).getText();
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // QUEUE_FLUSH drops anything still queued, so only this title is spoken.
                    textToSpeech.speak(text.toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
