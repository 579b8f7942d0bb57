/*
 * Result codes the SDK reports, each with a numeric code and a message; getSDKType maps a type
 * name to its constant.
 */
package com.rennemex.jfpalpay_v2_ui.request;

/**
 * SDK 结果码：SDK00 的码是交易成功的界面结果码，其余为错误
 */
public enum ResultCodes {
    SDK00(100, "交易成功"),
    SDK01(1, "支付取消"),
    SDK02(2, "设备连接失败"),
    SDK03(3, "设备未连接"),
    SDK11(11, "交易信息错误"),
    SDK12(12, "设备不支持NFC"),
    SDK13(13, "读卡失败");

    private final int code;
    private final String msg;

    ResultCodes(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** 设备错误类型对应的结果码，未知类型为本身 */
    public ResultCodes getSDKType(Object type) {
        for (ResultCodes rc : values()) {
            // Matches on the constant's name, so "SDK13" gives SDK13; a non-String or unknown type
            // falls through, and the receiver itself is returned as the default.
            if (rc.name().equals(type)) {
                return rc;
            }
        }
        return this;
    }
}
