/*
 * State carried across the payment screens: each screen fills in its part through setters, and the
 * whole object travels between screens as a Serializable Intent extra. HandSignActivity adds the
 * signature PNG bytes and, after a successful trade, the parsed sales slip. The card number, PIN,
 * input flag and random value are copied into the trade request body.
 */
package com.rennemex.jfpalpay_v2_ui.bean;

import com.rennemex.jfpalpay_v2_ui.PayInfo;

import java.io.Serializable;

/**
 * 交易过程信息：订单、卡号、密码（键盘排列与偏移）、签名（PNG 字节）、签购单
 */
public class SDKPayInfo2 implements Serializable {

    /**
     * Filled through setParsedInfo rather than a setter named after the field; null until a trade
     * reply has been parsed.
     */
    private SalesSlipInfo salesSlip;
    /**
     * Raw PNG bytes; Base64 encoding happens only when the request body is built.
     */
    private byte[] signature;
    private PayInfo payInfo;
    private String cardNo;
    private String pin;
    private String pinInputFlag;
    private String random;
    private String workKey;
    /** 密码键盘的数字排列，如 "3718092546" */
    private String keyboardData;
    private String[] keyOffsets;

    public void setParsedInfo(SalesSlipInfo salesSlip) {
        this.salesSlip = salesSlip;
    }

    public SalesSlipInfo getSalesSlip() {
        return salesSlip;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinInputFlag() {
        return pinInputFlag;
    }

    public void setPinInputFlag(String pinInputFlag) {
        this.pinInputFlag = pinInputFlag;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getWorkKey() {
        return workKey;
    }

    public void setWorkKey(String workKey) {
        this.workKey = workKey;
    }

    public String getKeyboardData() {
        return keyboardData;
    }

    public void setKeyboardData(String keyboardData) {
        this.keyboardData = keyboardData;
    }

    public String[] getKeyOffsets() {
        return keyOffsets;
    }

    public void setKeyOffsets(String[] keyOffsets) {
        this.keyOffsets = keyOffsets;
    }
}
