/*
 * Declares the hooks where channels differ, from pay-info setup and request parameters to bitmap
 * saving, string handling and feature flags; each implementation supplies all of them, and the
 * interface has no default behavior.
 */
package com.next.pay.compat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.rennemex.jfpalpay_v2_ui.PayInfo;

import java.util.Map;

/**
 * Desc: 各渠道差异部分接口，由 DifferenceUtil 按渠道选用
 */
public interface DifferentInf {

    void setDefaultFlags();

    PayInfo configurePayInfo(PayInfo payInfo);

    Map<String, String> buildRequestParams(Map<String, String> requestParams);

    String saveBitmapToFile(Bitmap bitmap);

    String normalizeString(String str);

    boolean isCacheEnabled();

    boolean isPasswordEncrypted();

    boolean handleActivity(Activity activity);

    String decodeString(String potentiallyEncoded);

    boolean isSwiperEnabled();
}
