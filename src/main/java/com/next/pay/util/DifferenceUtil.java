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

public class DifferenceUtil implements DifferentInf {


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

    public DifferenceUtil() {
        setDelegate(createDelegate());
    }

    public void setDelegate(DifferentInf delegate) {
        this.delegate = delegate;
    }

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

    @Override
    public boolean isReady(Activity mContext) {
        return delegate.isReady(mContext);
    }

    @Override
    public void init() {
        delegate.init();
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public boolean isSupported() {
        return delegate.isSupported();
    }

    @Override
    public boolean hasPermission() {
        return delegate.hasPermission();

    }

    @Override
    public PayInfo process(PayInfo payInfo) {
        return delegate.process(payInfo);
    }

    @Override
    public String encode(String plainText) {
        return delegate.encode(plainText);
    }

    @Override
    public String decode(String encodeText) {
        return delegate.decode(encodeText);
    }

    @Override
    public String encodeBitmap(Bitmap bitmap) {
        return delegate.encodeBitmap(bitmap);
    }

    @Override
    public Map<String, String> convertParams(Map<String, String> params) {
        return delegate.convertParams(params);
    }


}
