package com.rennemex.jfpalpay_v2_ui.bean;

import java.io.Serializable;

/**
 * 交易过程信息：签购单、签名（PNG 字节）
 */
public class SDKPayInfo2 implements Serializable {

    private SalesSlipInfo salesSlip;
    private byte[] signature;

    public void setParsedInfo(SalesSlipInfo salesSlip) {
        this.salesSlip = salesSlip;
    }

    public SalesSlipInfo getSalesSlip() {
        return salesSlip;
    }

    public byte[] getSignature() {
        return signature;
    }
}
