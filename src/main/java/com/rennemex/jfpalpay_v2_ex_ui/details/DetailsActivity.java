/*
 * Shows an order's merchant id, goods description and amount in yuan, and lets the user choose how
 * to pay. The PayInfo from the intent feeds the timeout settings, the text fields and a
 * PaymentTypeView built from its pay-type list. Each button sets the pay type on that same PayInfo
 * and starts a payment screen with request code 99. That screen's result is passed straight back
 * to this activity's caller and this activity then finishes. The back key and the title's left
 * button exit with SDK01.
 */
package com.rennemex.jfpalpay_v2_ex_ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ex_ui.NfcActivity;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.SwipeCardActivity;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceBaseActivity;
import com.rennemex.jfpalpay_v2_ui.voice.VoiceMedia;

import java.text.DecimalFormat;

/**
 * 订单详情界面.
 * 显示商品详情，以及支持所有 SDK 支持的支付方式交易.
 */
public class DetailsActivity extends VoiceBaseActivity implements View.OnClickListener
{

    private PayInfo payInfo;

    private FrameLayout detailsContainer;
    /** 商家订单号. */
    private TextView orderIdView;
    /** 商品描述. */
    private TextView goodsNameView;
    /** 交易金额. */
    private TextView moneyView;

    /**
     * 设置超时.
     */
    private void configureTimeouts()
    {
        // The timeouts are applied only if all three strings parse as integers. A parse failure,
        // or a null payInfo, throws; the catch swallows it and the SDK keeps its current timeouts.
        Integer waitTime = null;
        Integer connectTime = null;
        Integer interval = null;
        try {
            waitTime = Integer.valueOf(payInfo.getReadTimeout());
            connectTime = Integer.valueOf(payInfo.getRequestTimeout());
            interval = Integer.valueOf(payInfo.getRequestAmount());
            // The argument order differs from the read order: the request timeout goes first, then
            // the read timeout, then the request amount as the interval.
            RenneMexPay.getInstance().setConnectTimeout(connectTime, waitTime, interval);
        }
        catch (Exception e) {
        }
    }



    /**
     * 启动应用类型所指的支付界面.
     */
    private void launchPayActivity(String payType, String bizCode)
    {

        try {
            Intent newIntent = new Intent();
            // The target class name is the app type minus its last four characters; for example,
            // "com.example.PayActivityXXXX" loads "com.example.PayActivity". A name that does not
            // resolve exits with SDK11.
            newIntent.setClass(this, Class.forName(payInfo.getAppType().substring(0, payInfo.getAppType().length() - 4)));
            // These setters change the shared PayInfo before it is serialized into the intent, so
            // the launched screen receives the chosen type and biz code.
            payInfo.setPayType(payType);
            payInfo.setBizCode(bizCode);
            newIntent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
            startActivityForResult(newIntent, 99);
        }
        catch (ClassNotFoundException e) {
            exitWithCode(ResultCodes.SDK11);
        }
    }

    /**
     * 金额字符串格式化为以元为单位.
     * @param rawValue 原始金额，单位为分.
     */
    public String formatAmount(String rawValue)
    {
        // The amount is in fen. An empty string gives "0.00", and a non-numeric string throws to
        // the caller. Example: "12345" becomes 123.45, so "123.45"; "5" becomes "0.05" because the
        // pattern keeps one integer digit and two decimals.
        if (rawValue.isEmpty()) {
            return "0.00";
        }
        Double value = Double.parseDouble(rawValue)/100;
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");//格式化小数
        return decimalFormat.format(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every payment screen here is started with request code 99, so each result is forwarded
        // unchanged, extras included.
        if (requestCode == 99) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.sdk_ui_title_left_tv) {
            exitWithCode(ResultCodes.SDK01);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ex_ui_act_details);
        findViewById(R.id.sdk_ui_title_left_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.sdk_ui_title_tip_tv)).setText("订单详情");

        detailsContainer = (FrameLayout) findViewById(R.id.pay_sdk_details_container);

        Intent intent = getIntent();

        orderIdView = (TextView)findViewById(R.id.pay_sdk_details_order_id);
        goodsNameView = (TextView)findViewById(R.id.pay_sdk_details_goods_name);
        moneyView = (TextView)findViewById(R.id.pay_sdk_details_money);

        payInfo = (PayInfo) intent.getSerializableExtra("com.rennemex.jfpalpay.payInfo");

        VoiceMedia.startPrompt = true;

        // This runs before the null check on payInfo; a null PayInfo makes configureTimeouts throw
        // inside its own catch.
        configureTimeouts();

        if (payInfo != null) {
            // The pay-type string controls which buttons appear; each button's view id is its type
            // number.
            PaymentTypeView typeView = new PaymentTypeView(this, payInfo.getPayType());

            /* 交易方式监听. */
            typeView.setTypeListener(new PaymentTypeView.PaymentTypeListener() {
                @Override
                public void onPaymentTypeSelected(View view)
                {
                    // Ids 0, 3, 4 and 5 go through launchPayActivity with a fixed biz code. Ids 1
                    // and 2 open the local swipe or NFC screen and set no biz code. Any other id
                    // does nothing.
                    int typeId = view.getId();
                    /* 交易 */
                    switch (typeId) {
                    case 0:
                        //注意点：如果支付方式为微信，选择微信的时候发起交易的时候code参数应传入"WK_002"
                        launchPayActivity(view.getId() + "", "WK_002");
                        break;
                    case 1:
                        //刷卡界面
                        Intent swipeIntent = new Intent(DetailsActivity.this, SwipeCardActivity.class);
                        payInfo.setPayType(view.getId() + "");
                        swipeIntent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
                        startActivityForResult(swipeIntent, 99);
                        break;
                    case 2:
                        //NFC界面
                        Intent nfcIntent = new Intent(DetailsActivity.this, NfcActivity.class);
                        payInfo.setPayType(view.getId() + "");
                        nfcIntent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
                        startActivityForResult(nfcIntent, 99);
                        break;
                    case 3:
                        //注意点：如果支付方式为支付宝，选择支付宝的时候发起交易的时候code参数应传入"WK_003"
                        launchPayActivity(view.getId() + "", "WK_003");
                        break;
                    case 4:
                        //注意点：如果支付方式为银联，选择银联的时候发起交易的时候code参数应传入"WK_004"
                        launchPayActivity(view.getId() + "", "WK_004");
                        break;
                    case 5:
                        //注意点：如果支付方式为银联二维码，选择银联二维码的时候发起交易的时候code参数应传入"WK_014"
                        launchPayActivity(view.getId() + "", "WK_014");
                        break;
                    default:
                        break;
                    }
                }
            });

            detailsContainer.addView(typeView);

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitWithCode(ResultCodes.SDK01);
        }
        // Returns false without calling super, the same as NfcActivity.
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Without pay info, as in onCreate, nothing is shown.
        if (payInfo == null) {
            return;
        }

        // The fields are refreshed on every resume, so changes to payInfo show when the user
        // returns to this screen.
        orderIdView.setText(payInfo.getMerchantOrderId());

        goodsNameView.setText(payInfo.getGoodsDesc());

        String formatAmount = "";
        try {
            formatAmount = formatAmount(payInfo.getAmount());
        }
        catch (Exception e) {
        }
        // If formatting throws, for example on a null or non-numeric amount, only the yen sign is
        // shown.
        moneyView.setText("￥" + formatAmount);
    }
}
