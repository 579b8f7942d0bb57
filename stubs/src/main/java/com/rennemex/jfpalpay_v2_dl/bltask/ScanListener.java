/*
 * Stand-in for the card-reader SDK's Bluetooth scan callback (the real SDK can't be had).
 */
package com.rennemex.jfpalpay_v2_dl.bltask;

public interface ScanListener {

    /** 找到设备：设备串 "名称&地址&SN&终端号[&键盘]" */
    void leScan(String bltInf, boolean isClassic);
}
