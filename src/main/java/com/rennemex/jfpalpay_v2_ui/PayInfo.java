/*
 * Holds order data that travels between payment screens and requests. It is Serializable so it can
 * be passed as an intent extra. RenneMexPay turns it into a request body with JSON.toJSON, so the
 * getter names become the body's field names. Every value is text, including amount, which
 * showQRcode parses as an integer and replaces with 0 when parsing fails.
 */
package com.rennemex.jfpalpay_v2_ui;

import java.io.Serializable;

/**
 * 支付订单信息（页面传入，各支付界面之间传递）
 */
public class PayInfo implements Serializable {

    private String amount;
    private String appType;
    /**
     * Besides appearing in the body, this value is placed in the request header by RenneMexPay's
     * post.
     */
    private String bizCode;
    /**
     * Device string picked from the swipe screen's list; RenneMexPay.connect passes it to the
     * swiper task.
     */
    private String blInfo;
    private String goodsDesc;
    private String merchantOrderId;
    private String payType;
    private String readTimeout;
    private String reOrPayFlag;
    private String requestAmount;
    private String requestTimeout;
    private String authCode;
    private String snCode;
    private String sysTerminalCode;
    /**
     * snList and swiperList are handed to BluetoothScanController when the swipe screen starts
     * scanning.
     */
    private String[] snList;
    private String[] swiperList;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBlInfo() {
        return blInfo;
    }

    public void setBlInfo(String blInfo) {
        this.blInfo = blInfo;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(String readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getReOrPayFlag() {
        return reOrPayFlag;
    }

    public void setReOrPayFlag(String reOrPayFlag) {
        this.reOrPayFlag = reOrPayFlag;
    }

    public String getRequestAmount() {
        return requestAmount;
    }

    public void setRequestAmount(String requestAmount) {
        this.requestAmount = requestAmount;
    }

    public String getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(String requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getSysTerminalCode() {
        return sysTerminalCode;
    }

    public void setSysTerminalCode(String sysTerminalCode) {
        this.sysTerminalCode = sysTerminalCode;
    }

    public String[] getSnList() {
        return snList;
    }

    public void setSnList(String[] snList) {
        this.snList = snList;
    }

    public String[] getSwiperList() {
        return swiperList;
    }

    public void setSwiperList(String[] swiperList) {
        this.swiperList = swiperList;
    }
}
