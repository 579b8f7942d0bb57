/*
 * Supplies the DifferentInf hooks for a variant that encrypts password fields before signing.
 * buildRequestParams parses the JSON in req and replaces password and then new_password with an
 * encoded RSA encryption of each value's MD5 string. It then signs the result with a timestamp and
 * URL-encodes it. Captured bitmaps are written to a timestamped PNG, strings are URL-decoded and
 * stripped of "res=", and all three preference flags, caching and swipers are off.
 */
package com.next.pay.compat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.dd.engine.utils.BitmapUtil;
import com.dd.engine.utils.EncryptUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.next.pay.util.SignUtil;
import com.next.pay.util.dtb.Coder;
import com.next.pay.util.dtb.RSACoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 用户自定义部分实现
 */
public class UserDtb implements DifferentInf {

    /**
     * Unlike the other variants, this writes false for all three flags, overwriting any earlier
     * true values.
     */
    @Override
    public void setDefaultFlags() {
        // 是否 load new sessionmeta
        SharedPreUtil.putBoolean("load_new_meta", false);
        // 是否校验资源包md5
        SharedPreUtil.putBoolean("check_resource_md5", false);
        // 是否post方式获取sessionmeta
        SharedPreUtil.putBoolean("meta_from_post", false);
    }

    /**
     * Leaves PayInfo untouched, so app type and swiper list stay as the caller set them.
     */
    @Override
    public PayInfo configurePayInfo(PayInfo payInfo) {
        return payInfo;
    }

    @Override
    public Map<String, String> buildRequestParams(Map<String, String> requestParams) {

        Map<String, String> map = new HashMap<String, String>();

        if (requestParams != null) {

            // A null or non-JSON req makes both parse steps below throw and be caught, so it is
            // signed unchanged.
            String requestParamsString = requestParams.get("req");
            /*------------------将密码md5后再RSA加密---------------------*/
            //判断存取在json中的password字段
            try {
                // Parsed with org.json only to test for the field; the rewrite itself goes through
                // fastjson so the other keys are kept when the string is rebuilt.
                JSONObject jsonObject = new JSONObject(requestParamsString);
                if (jsonObject.has("password")) {
                    String pwd = null;
                    pwd = jsonObject.optString("password");
                    // An empty password is left as is; only non-empty values are hashed and
                    // encrypted.
                    if (pwd != null && pwd.length() > 0) {
                        // Order matters: MD5 of the plain value, its UTF-8 bytes encrypted with
                        // RSACoder under the embedded key string, then Coder.encode turns the
                        // cipher bytes into text for the JSON field.
                        String str = Coder.encode(RSACoder.encrypt(EncryptUtil.md5(pwd).getBytes("UTF-8"),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCtkDylJ1SW6gRzl2qpzzFIwi+61Wni/ZtvmDqC0X6LGHGc0GuYf6uzGFitJ8aHOneOa59Np3ZnbOAd1rySLvmL600Zw1T53LlIlIesQktHfNWNejgCyR2I3quBSGi2jDDb7TQtGSzNLYVAwWHFk2vPYPcIpJImiifX4Gsn0lfrOQIDAQAB"));
                        Map param = JSON.parseObject(requestParamsString, Map.class);
                        param.put("password", str);
                        requestParamsString = JSON.toJSONString(param);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A separate try block, so a failure in the password step does not stop new_password
            // from being processed; it parses the already rewritten string.
            try {
                JSONObject jsonObject = new JSONObject(requestParamsString);
                if (jsonObject.has("new_password")) {
                    String npwd = null;
                    npwd = jsonObject.optString("new_password");
                    if (npwd != null && npwd.length() > 0) {
                        String str = Coder.encode(RSACoder.encrypt(EncryptUtil.md5(npwd).getBytes("UTF-8"),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCtkDylJ1SW6gRzl2qpzzFIwi+61Wni/ZtvmDqC0X6LGHGc0GuYf6uzGFitJ8aHOneOa59Np3ZnbOAd1rySLvmL600Zw1T53LlIlIesQktHfNWNejgCyR2I3quBSGi2jDDb7TQtGSzNLYVAwWHFk2vPYPcIpJImiifX4Gsn0lfrOQIDAQAB"));
                        Map param = JSON.parseObject(requestParamsString, Map.class);
                        param.put("new_password", str);
                        requestParamsString = JSON.toJSONString(param);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Signing comes after both replacements, so the signature covers the encrypted fields,
            // not the plain ones.
            String ts = String.valueOf(System.currentTimeMillis());
            map.put("ts", ts + "");
            map.put("sign", SignUtil.sign(requestParamsString + ts));
            try {
                // URL encoding is applied last, after the signature; if it fails, the unencoded
                // JSON is stored.
                requestParamsString = URLEncoder.encode(requestParamsString, "UTF-8");
            } catch (Exception e) {
            }
            map.put("req", requestParamsString);
        }

        return map;
    }

    @Override
    public String saveBitmapToFile(Bitmap bitmap) {
        // An empty string means no file: either bitmap was null or BitmapUtil.saveBitmap returned false.
        String path = "";

        if (bitmap != null) {
            // The name carries the current milliseconds, e.g. <dir>/TakePhotoLocalUrl-123.png, so
            // each capture gets its own file unless two fall in the same millisecond.
            path = FilePathUtil.getFilePath()
                    + File.separator
                    + "TakePhotoLocalUrl-"
                    + System.currentTimeMillis()
                    + ".png";
            if (!BitmapUtil.saveBitmap(bitmap, path)) {
                path = "";
            }
        }

        return path;
    }

    @Override
    public String normalizeString(String str) {
        // Removes every occurrence of "res=", not only a leading one: "res=abc" becomes "abc", and
        // "a res=b" becomes "a b"; null is returned as null.
        return (str != null && str.contains("res=")) ? str.replace("res=", "") : str;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isPasswordEncrypted() {
        // Matches buildRequestParams, which replaces password fields with encrypted values.
        return true;
    }

    @Override
    public boolean isSwiperEnabled() {
        // Swipers are off here, and configurePayInfo sets no swiper list.
        return false;
    }

    @Override
    public boolean handleActivity(Activity activity) {
        return false;
    }

    @Override
    public String decodeString(String potentiallyEncoded) {
        try {
            if (potentiallyEncoded != null) {
                // URLDecoder turns "+" into a space and "%2B" into "+"; malformed input such as
                // "%zz" throws before the assignment, so the original string is returned.
                potentiallyEncoded = URLDecoder.decode(potentiallyEncoded, "UTF-8");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return potentiallyEncoded;
    }

}
