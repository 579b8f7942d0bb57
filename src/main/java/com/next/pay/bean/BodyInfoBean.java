/*
 * Two string fields with getters and setters and no validation; both stay null until set.
 */
package com.next.pay.bean;

/**
 * 开放支付查询的机构与业务码
 */
public class BodyInfoBean {
    private String orgCode;
    private String bizCode;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }
}
