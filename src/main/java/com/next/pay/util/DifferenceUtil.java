/*
 * Routes channel-specific behaviour through a single DifferentInf delegate chosen from
 * Constants.channel. getInstance lazily builds one shared instance, its constructor picks the
 * delegate, and every other public method forwards to that delegate. setDelegate can swap the
 * delegate, which affects every caller of the shared instance. The channel is read only when an
 * instance is built, so changing Constants.channel later leaves an existing instance's delegate
 * unchanged.
 */
package com.next.pay.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.next.pay.compat.DifferentInf;
import com.next.pay.compat.UserDs;
import com.next.pay.compat.UserDsNFC;
import com.next.pay.compat.UserDsmpos;
import com.next.pay.compat.UserDtb;
import com.next.pay.compat.UserKdb;
import com.next.pay.compat.UserNewjfb;
import com.next.pay.compat.UserTest;
import com.next.pay.compat.UserUmi;

import java.util.Map;

public class DifferenceUtil {


    /**
     * volatile, together with the second null check inside the lock, keeps two threads from each
     * creating an instance.
     */
    private static volatile DifferenceUtil instance;
    private DifferentInf delegate;

    public static DifferenceUtil getInstance() {
        if (instance == null) {
            synchronized (DifferenceUtil.class) {
                if (instance == null) {
                    instance = new DifferenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made with new gets its own delegate and is
     * separate from the shared one.
     */
    public DifferenceUtil() {
        setDelegate(createDelegate());
    }

    public void setDelegate(DifferentInf delegate) {
        this.delegate = delegate;
    }

    /**
     * A channel name and the same name with a "TEST" suffix map to the same implementation. Any
     * unlisted name, for example "abc", falls back to UserTest.
     */
    public static DifferentInf createDelegate() {
        DifferentInf inf;
        switch (Constants.channel) {
            case "newjfb2":
            case "newjfb2TEST":
                inf = new UserNewjfb();
                break;
            case "ds_mpos":
            case "ds_mposTEST":
                inf = new UserDsmpos();
                break;
            case "dianshua2":
            case "dianshua2TEST":
                inf = new UserDs();
                break;
            case "ds_nfc":
            case "ds_nfcTEST":
                inf = new UserDsNFC();
                break;
            case "dtb_mpos":
            case "dtb_mposTEST":
                inf = new UserDtb();
                break;
            case "umi":
            case "umiTEST":
                inf = new UserUmi();
                break;
            case "kdb":
            case "kdbTEST":
                inf = new UserKdb();
                break;
            default:
                inf = new UserTest();
                break;
        }
        return inf;
    }

    public boolean handleActivity(Activity activity) {
        return delegate.handleActivity(activity);
    }

    public void setDefaultFlags() {
        delegate.setDefaultFlags();
    }

    public boolean isPasswordEncrypted() {
        return delegate.isPasswordEncrypted();
    }

    /**
     * Returns the delegate's swiper setting under a different name.
     */
    public boolean isSupported() {
        return delegate.isSwiperEnabled();
    }

    /**
     * Likewise returns the delegate's cache setting under a different name.
     */
    public boolean hasPermission() {
        return delegate.isCacheEnabled();

    }

    public PayInfo configurePayInfo(PayInfo payInfo) {
        return delegate.configurePayInfo(payInfo);
    }

    public String normalizeString(String str) {
        return delegate.normalizeString(str);
    }

    public String decodeString(String potentiallyEncoded) {
        return delegate.decodeString(potentiallyEncoded);
    }

    public String saveBitmapToFile(Bitmap bitmap) {
        return delegate.saveBitmapToFile(bitmap);
    }

    public Map<String, String> buildRequestParams(Map<String, String> requestParams) {
        return delegate.buildRequestParams(requestParams);
    }


}
