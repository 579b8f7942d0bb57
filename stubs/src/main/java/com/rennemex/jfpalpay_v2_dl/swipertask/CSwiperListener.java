/*
 * Stand-in for the card-reader SDK's device callback (the real SDK can't be had).
 */
package com.rennemex.jfpalpay_v2_dl.swipertask;

public interface CSwiperListener {

    void onSwipCardSuccess(String cardNo, String pinBlock, String posRandom);

    /** 设备状态（原始状态名，经 SwiperSDKTask.getUpdateKV 映射）；出错时 rc 非空 */
    void onUpdate(String state, String msg, SwiperResultCodes rc);
}
