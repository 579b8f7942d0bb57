/*
 * Supplies the DifferentInf hooks for a variant whose swiper lists are grouped by code prefix.
 * Flag "1" gets four B codes, "0" gets seven M codes, and any other value gets all eleven, with
 * the M codes first. Flags are stored as true. Requests are signed with a timestamp and
 * URL-encoded after signing. String and image hooks pass through or return empty, and the boolean
 * hooks are constants.
 */
package com.next.pay.compat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dd.engine.utils.SharedPreUtil;
import com.rennemex.jfpalpay_v2_ui.PayInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserNewjfb implements DifferentInf {

    /**
     * All three flags are written as true on each call, replacing earlier stored values.
     */
    @Override
    public void setDefaultFlags() {
        // 是否 load new sessionmeta
        SharedPreUtil.putBoolean("load_new_meta", true);
        // 是否校验资源包md5
        SharedPreUtil.putBoolean("check_resource_md5", true);
        // 是否post方式获取sessionmeta
        SharedPreUtil.putBoolean("meta_from_post", true);
    }

    @Override
    public PayInfo configurePayInfo(PayInfo payInfo) {
        // A null PayInfo skips all setup and is returned as null.
        if (payInfo != null) {
            payInfo.setAppType("com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity-dst");
            // Exact string match on the flag; null or unknown values fall to the combined list of
            // eleven codes.
            if ("1".equals(payInfo.getReOrPayFlag())) {
                payInfo.setSwiperList(new String[]{"BD", "BF", "BS", "BY",});
            } else if ("0".equals(payInfo.getReOrPayFlag())) {
                payInfo.setSwiperList(new String[]{"MD", "MF", "MI", "ML", "MS", "MT", "MY"});
            } else {
                payInfo.setSwiperList(new String[]{"MD", "MF", "MI", "ML", "MS", "MT", "MY", "BD", "BF", "BS", "BY"});
            }
        }
        return payInfo;
    }

    @Override
    public Map<String, String> buildRequestParams(Map<String, String> requestParams) {
        // Returns only ts, sign and req in a new map; null input leaves it empty.
        Map<String, String> map = new HashMap<String, String>();
        if (requestParams != null) {
            String req = requestParams.get("req");
            String ts = String.valueOf(System.currentTimeMillis());
            map.put("ts", ts + "");
            // Signed over the unencoded req followed by ts; req "r" and ts 42 sign "r42".
            map.put("sign", com.next.pay.util.SignUtil.sign(req + ts));
            try {
                // Comes after signing; an exception leaves req in raw form.
                req = URLEncoder.encode(req, "UTF-8");
            } catch (Exception e) {
            }
            map.put("req", req);
        }
        return map;
    }

    @Override
    public String saveBitmapToFile(Bitmap bitmap) {
        // Always empty, meaning no file was written.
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
        return false;
    }

    @Override
    public String decodeString(String potentiallyEncoded) {
        return potentiallyEncoded;
    }

    @Override
    public boolean isSwiperEnabled() {
        return true;
    }

}
