/*
 * Reply to a no-card (QR) order, read from a server response: the reply code, plus the QR code, QR
 * page address and order number from its data object. The business code is set only afterwards,
 * through its setter.
 */
package com.rennemex.jfpalpay_v2_ui.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;

import java.io.Serializable;

/**
 * 无卡（扫码）下单应答：应答码、二维码、二维码页面、订单号
 */
public class NoCardInfo implements Serializable {

    private String respCode;
    private String qrCode;
    private String qrUrl;
    private String orderNo;
    private String bizCode;

    public NoCardInfo(String responseStr) {
        this(new ResponseBuilder(responseStr));
    }

    public NoCardInfo(ResponseBuilder builder) {
        // getData never returns null, so a reply without data leaves the three fields null rather
        // than throwing.
        JSONObject data = builder.getData();
        respCode = builder.getCode();
        qrCode = data.getString("qrCode");
        qrUrl = data.getString("qrUrl");
        orderNo = data.getString("orderNo");
    }

    public String getRespCode() {
        return respCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * True only for a non-null, non-empty QR code.
     */
    public boolean hasQrCode() {
        return !TextUtils.isEmpty(qrCode);
    }
}
