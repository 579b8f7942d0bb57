/*
 * Collects a six-digit PIN on an on-screen keypad and passes the payment model on to the signature
 * screen. onCreate reads the SDKPayInfo2 extra, builds six square cells in pwdLayout, and adds a
 * NumberKeyboard built from the model's keyboard data. Key taps go through keyListener to
 * appendDigit and deleteDigit, which share inputCount with the cells held in pwdViews. Each filled
 * cell stores an integer tag. Once the sixth cell is filled, the tags are joined into the model's
 * PIN and HandSignActivity is started with the model.
 */
package com.rennemex.jfpalpay_v2_ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.util.ScreenUtil;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;
import com.rennemex.jfpalpay_v2_ui.wid.NumberKeyboard;
import com.rennemex.jfpalpay_v2_ui.wid.UILineView;

import java.util.ArrayList;

/**
 * 密码输入界面
 */
public final class PasswordActivity extends VoiceBaseActivity implements View.OnClickListener {
    private ArrayList<TextView> pwdViews = new ArrayList<>();
    private FrameLayout keyboardLayout;
    private LinearLayout pwdLayout;
    /**
     * Number of cells, and the count at which the PIN is submitted.
     */
    private final int pinLength = 6;
    private int screenWidth = 0;
    /**
     * Count of filled cells, kept by appendDigit and deleteDigit; onKeyClick pushes it to
     * pinLength + 1 after submitting.
     */
    private int inputCount = 0;
    private SDKPayInfo2 payInfo;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            goBack();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfo = (SDKPayInfo2) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payModel");
        // Without the model there is nothing to pay for, so the screen closes with SDK11 before
        // any layout is set.
        if (payInfo == null) {
            finishWithError(ResultCodes.SDK11, "");
            return;
        }
        setContentView(R.layout.sdk_ui_act_password);

        int[] screenInfo = ScreenUtil.getScreenSize(this);
        screenWidth = screenInfo[0];

        TextView btnBack = (TextView) findViewById(R.id.sdk_ui_title_left_tv);
        btnBack.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.sdk_ui_title_tip_tv);
        textView.setText(R.string.sdk_ui_password_title);

        keyboardLayout = (FrameLayout) findViewById(R.id.pay_sdk_keyboard_keyboard_layout);
        pwdLayout = (LinearLayout) findViewById(R.id.pay_sdk_keyboard_pwd_layout);

        // Cells are square with a side of one eighth of the screen width, e.g. 135 px on a 1080 px
        // wide screen.
        final int inputHeight = screenWidth / 8;
        for (int i = 0; i < pinLength; i++) {
            final TextView inputText = new TextView(PasswordActivity.this);
            inputText.setTextSize(20);
            inputText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(inputHeight, inputHeight);
            inputText.setLayoutParams(llParams);
            inputText.setTextColor(getResources().getColor(R.color.sdk_ui_color_text_black2));
            inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            // Separator lines go only between cells, so six cells get five lines.
            if (i > 0) {
                pwdLayout.addView(new UILineView(PasswordActivity.this).setLineWidth(1));
            }
            pwdLayout.addView(inputText);
            pwdViews.add(inputText);
        }

        // The keyboard spans the full screen width and reports its keys to keyListener.
        NumberKeyboard keyboard = new NumberKeyboard(this, payInfo.getKeyboardData());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboard.setLayoutParams(fl);
        keyboard.setOnclickListener(keyListener);
        keyboardLayout.addView(keyboard);

        playVoice(); // 播报语音
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pwdViews = null;
    }

    NumberKeyboard.OnKeyClickListener keyListener = new NumberKeyboard.OnKeyClickListener() {
        @Override
        public void onDelete() {
            deleteDigit();
        }

        @Override
        public void onKeyClick(View keyView, String keyValue, int layout) {
            // The key view's id becomes the cell text, and its tag is the value the cell's tag is
            // computed from.
            appendDigit(keyView.getId() + "", keyView.getTag() + "");
            if (inputCount == pinLength) {
                // Moves the count past pinLength, so the next tap is rejected by appendDigit and
                // this check does not match again for that tap.
                inputCount++;
                String preStr = "";
                // Joins the six cell tags with '&'; e.g. tags 3, 8, 1, 4, 0, 9 give "3&8&1&4&0&9".
                for (int i = 0; i < pinLength; i++) {
                    preStr += pwdViews.get(i).getTag() + (pinLength - 1 == i ? "" : "&");
                }
                payInfo.setPin(preStr);
                payInfo.setPinInputFlag("1");
                Intent intent = new Intent(PasswordActivity.this, HandSignActivity.class);
                intent.putExtra("com.rennemex.jfpalpay.payModel", payInfo);
                startActivity(intent);
                // The model goes on to HandSignActivity, and this screen is finished so it is not
                // left on the back stack.
                finish();
            }
        }
    };

    private void deleteDigit() {
        // Decrements first, then undoes it when the result leaves 0..pinLength; e.g. a delete with
        // no digits turns 0 into -1, which is restored to 0.
        inputCount--;
        if (inputCount < 0 || inputCount > pinLength) {
            inputCount++;
            return;
        }
        int count = pwdViews.size();
        // Clears the last non-empty cell, scanning from the end; its tag is left as it is and is
        // overwritten on the next append.
        for (int i = count - 1; i >= 0; i--) {
            TextView inputText = pwdViews.get(i);
            String temp = inputText.getText().toString().trim();
            if (temp.length() > 0) {
                inputText.setText("");
                return;
            }
        }
    }

    private void appendDigit(String keyValue, String layout) {
        // Increments first and undoes it past pinLength, so a seventh digit is ignored.
        inputCount++;
        if (inputCount > pinLength) {
            inputCount--;
            return;
        }
        int count = pwdViews.size();
        // Fills the first empty cell. Its tag is the key tag plus the key offset for that cell
        // position, e.g. tag 5 with offset "3" gives 8. Both values must parse as integers or
        // parseInt throws.
        for (int i = 0; i < count; i++) {
            TextView inputText = pwdViews.get(i);
            String temp = inputText.getText().toString().trim();
            if (temp.length() > 0) {
                continue;
            }
            inputText.setText(keyValue);
            inputText.setTag(Integer.parseInt(layout) + Integer.parseInt(payInfo.getKeyOffsets()[i]));
            return;
        }
    }
}
