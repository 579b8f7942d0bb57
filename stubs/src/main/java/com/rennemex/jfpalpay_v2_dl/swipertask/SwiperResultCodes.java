/*
 * Stand-in for the card-reader SDK's error codes (the real SDK can't be had). getSdkType names the payment
 * SDK's result code that the error maps to.
 */
package com.rennemex.jfpalpay_v2_dl.swipertask;

public enum SwiperResultCodes {
    CONNECT_FAIL("SDK02"),
    NOT_CONNECTED("SDK03"),
    READ_FAIL("SDK13");

    private final String sdkType;

    SwiperResultCodes(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkType() {
        return sdkType;
    }
}
