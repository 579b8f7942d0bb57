/*
 * Stub hooks that bypass the normal flow: no flags are written, PayInfo and request parameters
 * pass through unsigned, and swipers are off. handleActivity is the one hook that acts: it opens
 * TestActivity and closes the activity it was given, returning true.
 */
package com.next.pay.compat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.next.pay.activity.TestActivity;

import java.util.Map;

/**
 * Desc: 用户自定义部分实现
 */
public class UserTest implements DifferentInf {

    /**
     * Writes nothing, so flags stored by an earlier setup keep their values.
     */
    @Override
    public void setDefaultFlags() {
    }

    @Override
    public PayInfo configurePayInfo(PayInfo payInfo) {
        return payInfo;
    }

    @Override
    public Map<String, String> buildRequestParams(Map<String, String> requestParams) {
        // Returns the same map unchanged, with no ts, sign or URL encoding added.
        return requestParams;
    }

    @Override
    public String saveBitmapToFile(Bitmap bitmap) {
        return "";
    }

    @Override
    public String normalizeString(String str) {
        return str;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isPasswordEncrypted() {
        return false;
    }

    @Override
    public boolean handleActivity(Activity activity) {
        // Starts TestActivity before finishing the given activity, so the new screen is launched
        // from a still-live context; a null activity throws here.
        activity.startActivity(new Intent(activity, TestActivity.class));
        activity.finish();
        // True reports that this hook handled the activity.
        return true;
    }

    @Override
    public String decodeString(String potentiallyEncoded) {
        return potentiallyEncoded;
    }

    @Override
    public boolean isSwiperEnabled() {
        return false;
    }

}
