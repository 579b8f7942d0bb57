/*
 * String holder for order query fields; the amount stays text, so no rounding or number parsing
 * happens here, and each field is null until set, with no checks in any setter.
 */
package com.next.pay.bean;

/**
 * 开放支付查询的订单信息
 */
public class OrderBean {
    private String mobileNo;
    private String merchantCode;
    private String amount;
    private String secondToFlag;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSecondToFlag() {
        return secondToFlag;
    }

    public void setSecondToFlag(String secondToFlag) {
        this.secondToFlag = secondToFlag;
    }
}
