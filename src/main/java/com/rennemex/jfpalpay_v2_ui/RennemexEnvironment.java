/*
 * Holds the SDK's environment settings: the payment address, the upload address and an integer
 * environment flag, all set through setters; only the payment address has a getter.
 */
package com.rennemex.jfpalpay_v2_ui;

/**
 * SDK 环境：支付地址、上传地址、环境标志（0 debug, 1 prepare, 2 release）
 */
public class RennemexEnvironment {

    private String payURL;
    private String uploadURL;
    private int environmentFlag;

    public String getPayURL() {
        return payURL;
    }

    public void setPayURL(String payURL) {
        this.payURL = payURL;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public void setEnvironmentFlag(int environmentFlag) {
        this.environmentFlag = environmentFlag;
    }
}
