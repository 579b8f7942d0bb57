/*
 * Exposes small service helpers to the script layer: password encryption, MD5 signing, device id,
 * terminal parameters, update check and app version info. Each callable method computes its value
 * on the spot and returns it through callBackObject with "0000", except isUpdate, which makes no
 * callback. md5WithConfig also returns "1111" on failure. No state is shared between the methods.
 */
package com.next.pay.module;

import android.text.TextUtils;

import com.dd.engine.bean.Md5ConfigBean;
import com.dd.engine.module.DDBaseModule;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.AppUtils;
import com.dd.engine.utils.EncryptUtil;
import com.dd.engine.utils.FastJsonUtil;
import com.dianshua.jni.DSNativeSupport;
import com.next.pay.inside.CryptoUtils;
import com.next.pay.inside.ParamsUtil;
import com.next.pay.util.APPUpdateUtil;
import com.next.pay.util.AndroidUtil;
import com.next.pay.util.DifferenceUtil;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JfServiceModule extends DDBaseModule {
    /**
     * 密码加密
     * */
    @WXModuleAnno(runOnUIThread = false)
    public void encryptPwd(String pwd,String iv,String id) {
        String encryptPwd = DSNativeSupport.getInstance().encryptPassword(pwd, iv);
        callBackObject("0000",encryptPwd,id);
    }
    //md5 签名
    @WXModuleAnno(runOnUIThread = false)
    public void md5(Map<String,String> params,String id){
        // The signing rule lives entirely in DifferenceUtil.buildRequestParams. Its return value
        // is passed back unchanged.
        Object sign = DifferenceUtil.getInstance().buildRequestParams(params);
        callBackObject("0000",sign,id);
    }
    @WXModuleAnno(runOnUIThread = false)
    public void md5WithConfig(String params,String id) {
        try {
            //解析 json
            JSONObject object = new JSONObject(params);
            // getString throws when "data" is missing, which ends in the "1111" callback.
            // optString returns "" for absent keys, so salt, format and output all default to
            // empty.
            String data = object.getString("data");
            String salt = object.optString("salt");
            String format = object.optString("format");
            String output = object.optString("output");
            String signMsg = "";
            // An empty format or "32" gives a full MD5 and "16" gives the short form. Any other
            // format leaves signMsg empty. For example, format "16" with no salt goes to
            // md5Short(data).
            if (!TextUtils.isEmpty(format) && !TextUtils.equals("32", format)) {
                if (TextUtils.equals("16", format)) {
                    //签名长度为16位
                    if (TextUtils.isEmpty(salt)) {
                        signMsg = EncryptUtil.md5Short(data);
                    } else {
                        signMsg = EncryptUtil.md5ShortWithSalt(data, salt);
                    }
                }
            } else {
                if (TextUtils.isEmpty(salt)) {
                    signMsg = EncryptUtil.md5(data);
                } else {
                    signMsg = EncryptUtil.md5WithSalt(data, salt);
                }
            }
            // Only the exact value "toUpperCase" selects upper case. Any other output value,
            // including empty, gives lower case.
            Object sign = TextUtils.equals("toUpperCase", output) ? signMsg.toUpperCase() : signMsg.toLowerCase();
            callBackObject("0000", sign, id);
        }catch (Exception e){
            callBackObject("1111",null,id);
        }
    }

    /**
     * Repeats the instance method's branching, but reads the fields from a FastJson Md5ConfigBean
     * instead of org.json. Exceptions are caught and ignored.
     */
    public static void md5WithConfig(String params) {
        try {
            Md5ConfigBean config = FastJsonUtil.parseObject(params, Md5ConfigBean.class);

            String data = config.getData();
            String salt = config.getSalt();
            String format = config.getFormat();
            String output = config.getOutput();

            String signMsg = "";
            if (!TextUtils.isEmpty(format) && !TextUtils.equals("32", format)) {
                if (TextUtils.equals("16", format)) {
                    //签名长度为16位
                    if (TextUtils.isEmpty(salt)) {
                        signMsg = EncryptUtil.md5Short(data);
                    } else {
                        signMsg = EncryptUtil.md5ShortWithSalt(data, salt);
                    }
                }
            } else {
                if (TextUtils.isEmpty(salt)) {
                    signMsg = EncryptUtil.md5(data);
                } else {
                    signMsg = EncryptUtil.md5WithSalt(data, salt);
                }
            }
            Object sign = TextUtils.equals("toUpperCase", output) ? signMsg.toUpperCase() : signMsg.toLowerCase();

        }catch (Exception e){

        }
    }
    /**
     * 获取机器UUID
     * */
    @WXModuleAnno(runOnUIThread = false)
    public void getUUID(String context,String id){
        // The string argument named context is passed through to AndroidUtil together with the
        // application context.
        String uuid= AndroidUtil.getDeviceUuid(mWXSDKInstance.getContext().getApplicationContext(),context);
        callBackObject("0000",uuid,id);
    }
    /**
     * 获取终端信息
     * */
    @WXModuleAnno(runOnUIThread = false)
    public void getParameter(String id){
        Map<String,Object> result =new HashMap<>();
        // transDate, transLogNo and transTime come from the CryptoUtils singleton. userIP is read
        // from the engine's own AndroidUtil, which differs from the imported one.
        result.put("clientType", ParamsUtil.getClientType());
        result.put("osType", ParamsUtil.getOsType());
        result.put("transDate", CryptoUtils.getInstance().getTransDate());
        result.put("transLogNo", CryptoUtils.getInstance().getTransLogNo());
        result.put("transTime", CryptoUtils.getInstance().getTransTime());
        result.put("userIP", com.dd.engine.utils.AndroidUtil.getIpAddress(getContext()));
        callBackObject("0000",result,id);
    }

    @WXModuleAnno(runOnUIThread = false)
    public void isUpdate(){
        APPUpdateUtil updateUtil=new APPUpdateUtil();
        // Any dialog the new helper holds is dismissed before requestVersion runs with true.
        updateUtil.dismissDialog();
        updateUtil.requestVersion(getContext(),true);
    }
    @WXModuleAnno(runOnUIThread = false)
    public void getAppInfo(String id ){
        Map<String,Object> result = new HashMap<>();
        result.put("metaVersion", EngineSdk.getInstance().getMetaVersion());
        // The version code is returned as a string, while versionName is returned as the app
        // reports it.
        result.put("versionId",String.valueOf(AppUtils.getVersionCode(getContext())));
        result.put("versionName",AppUtils.getVersionName(getContext()));
        callBackObject("0000",result,id);
    }
}
