/*
 * Signature screen for a card payment: the user draws on a pad, and confirming sends the order,
 * card number, PIN data and the signature as a PNG to the swipe trade endpoint. The pay model
 * arrives from the previous screen in an Intent extra. After a successful reply it carries the
 * parsed sales slip on to SuccessActivity, which takes over this screen's pending result through
 * BaseActivity.startActivity. Back and the title's left button cancel through goBack.
 */
package com.rennemex.jfpalpay_v2_ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay_v2_ui.request.parser.ResponseParser;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 签名界面：确认后发起刷卡交易，成功转签购单
 */
public class HandSignActivity extends VoiceBaseActivity implements View.OnClickListener {

    private SDKPayInfo2 payModel;
    private SignView signView;
    /**
     * Set while a trade request is outstanding, so repeated taps on confirm send one request;
     * cleared in the success callback for both accepted and rejected replies.
     */
    private boolean trading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_act_hand_sign);
        // Same extra key that is passed on to SuccessActivity after the trade.
        payModel = (SDKPayInfo2) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payModel");
        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.sdk_ui_title_tip_tv)).setText("请签名");
        TextView sure = (TextView) findViewById(R.id.sdk_ui_title_right_tv);
        sure.setVisibility(View.VISIBLE);
        sure.setText("确定");
        sure.setOnClickListener(this);
        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.sdk_ui_hand_sign_pad)).addView(signView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            goBack();
        } else if (v.getId() == R.id.sdk_ui_title_right_tv) {
            // An empty path means nothing was drawn, so a blank signature is never sent.
            if (signView.path.isEmpty()) {
                showMessage("请先签名");
            } else if (!trading) {
                trade();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    /** 刷卡交易：订单、卡号、密码、签名 */
    private void trade() {
        trading = true;
        // The PNG is stored in the model before the body is built, so it also travels on to the
        // success screen.
        payModel.setSignature(signView.toPng());
        PayInfo payInfo = payModel.getPayInfo();
        // fastjson builds a JSONObject from PayInfo's getters; copying it into a HashMap lets the
        // card fields sit alongside the order fields.
        Map<String, Object> body = new HashMap<>((JSONObject) JSON.toJSON(payInfo));
        body.put("cardNo", payModel.getCardNo());
        body.put("pin", payModel.getPin());
        body.put("pinInputFlag", payModel.getPinInputFlag());
        body.put("random", payModel.getRandom());
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside the JSON value.
        body.put("signature", Base64.encodeToString(payModel.getSignature(), Base64.NO_WRAP));
        Map<String, Object> header = new HashMap<>();
        header.put("bizCode", payInfo.getBizCode());
        showLoading();
        RenneMexPay.getInstance().executeTask(this, "rc-server/swipe/trade", body, header, new PayCallStateListener() {
            @Override
            public void onSuccessCall(String responseStr, Object... args) {
                hideLoading();
                trading = false;
                ResponseBuilder builder = new ResponseBuilder(responseStr);
                // A code other than "0000" keeps the user on this screen with the server's
                // message, and because trading was cleared they can confirm again.
                if (!builder.isSuccess()) {
                    showMessage(JSON.parseObject(responseStr).getString("msg"));
                    return;
                }
                // Data is never null here because ResponseBuilder.getData falls back to an empty
                // object; every non-null field becomes a slip column.
                payModel.setParsedInfo(new ResponseParser().parseNoCard(builder.getData()));
                Intent intent = new Intent(HandSignActivity.this, SuccessActivity.class);
                intent.putExtra("com.rennemex.jfpalpay.payModel", payModel);
                intent.putExtra("com.rennemex.jfpalpay.response", responseStr);
                // Goes through BaseActivity.startActivity, so the success screen answers whoever
                // started this one; finishing right after removes this screen from the back stack.
                startActivity(intent);
                finish();
            }
        });
    }

    /** 签名板 */
    static class SignView extends View {
        /**
         * Package-visible so the activity can check isEmpty before sending.
         */
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each down starts a new stroke at the touch point and each move extends it; up and
            // other actions add nothing, so several strokes share one Path.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture; without it the view would get no MOVE events
            // after DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        byte[] toPng() {
            // createBitmap rejects a zero width or height, so before layout the size is clamped to
            // 1 by 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background as well as the path, so the PNG has an opaque white
            // ground.
            draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
