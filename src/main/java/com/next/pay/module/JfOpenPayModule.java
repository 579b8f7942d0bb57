/*
 * Bridges payment requests from the script layer to the RenneMexPay SDK. setOpenPayUrl must run
 * first, because it initializes the SDK singleton with the URLs and the environment flag. The
 * screen-based flows (pay, qrCodePay and the QR branch) save callbackId, start an SDK activity and
 * register this module as the host activity's result listener. onActivityResultCallBack then turns
 * the returned extras into a callback. The QR flow takes two steps: the scan returns under request
 * 17, and the stored payInfo field plus the scanned code start a card-free payment under 23. Query
 * and withdrawal calls answer straight from the SDK listener's success callback.
 */
package com.next.pay.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.dd.engine.module.DDBaseModule;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.rennemex.jfpalpay_v2_ex_ui.NfcActivity;
import com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.SwipeCardActivity;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.RennemexEnvironment;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.next.pay.BuildConfig;
import com.next.pay.R;
import com.next.pay.activity.AppWeexActivity;
import com.next.pay.bean.BodyInfoBean;
import com.next.pay.bean.OrderBean;
import com.next.pay.util.DifferenceUtil;
import com.next.pay.util.PermissionUtils;
import com.taobao.weex.common.WXModuleAnno;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JfOpenPayModule extends DDBaseModule implements AppWeexActivity.ActivityResultListener{
    /**
     * Tag used for the parameter and result log lines.
     */
    private final String TAG="JfOpenPayModule";
    /**
     * Kept between calls only for the QR flow, which needs the parsed order again after the
     * scanner returns.
     */
    private PayInfo payInfo;
    /**
     * Callback target for activity results. Concurrent screen flows overwrite each other's id.
     */
    private String callbackId;
    @WXModuleAnno(runOnUIThread = false)
    public void setOpenPayUrl(String payURL,String uploadURL,String id){
        try {
            RennemexEnvironment environment=new RennemexEnvironment();
            environment.setPayURL(payURL);
            environment.setUploadURL(uploadURL);
            // Maps the build type to the SDK environment: debug is 0, prepare is 1 and release is
            // 2. Any other build type keeps the initial 0.
            int flag = 0;
            if ("debug".equals(BuildConfig.BUILD_TYPE)) {
                flag = 0;
            } else if ("prepare".equals(BuildConfig.BUILD_TYPE)) {
                flag = 1;
            } else if ("release".equals(BuildConfig.BUILD_TYPE)) {
                flag = 2;
            }
            environment.setEnvironmentFlag(flag);
            RenneMexPay.getInstance().init(getApplicationContext(),environment);
            // "0000" is the success status and "1111" is the failure status used throughout these
            // modules.
            callBackObject("0000",null,id);
        }catch (Exception e){
           e.printStackTrace();
           callBackObject("1111",null,id);
        }

    }
    //交易
    @WXModuleAnno(runOnUIThread = false)
    public void pay(String param,String id){
        callbackId=id;
        LogUtil.log(TAG,"param:"+param);
        payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        // The parsed order passes through DifferenceUtil before the payType branch, so payType is
        // read after that adjustment.
        payInfo = DifferenceUtil.getInstance().configurePayInfo(payInfo);
        // payType "1" opens swipe, "2" opens NFC and "5" opens the QR scanner. Any other value
        // starts nothing and produces no callback.
        if ("1".equals(payInfo.getPayType())) {
            // 刷卡支付
            Intent intent = new Intent(getActivity(), SwipeCardActivity.class);
            intent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
            // Request 23 marks an SDK payment screen. The listener is registered after launching,
            // and the result handler unregisters it on arrival.
            getActivity().startActivityForResult(intent, 23);
            ((AppWeexActivity)getActivity()).setActivityResultListener(this);
        } else if ("2".equals(payInfo.getPayType())) {
            // NFC靠卡支付
            Intent intent = new Intent(getActivity(), NfcActivity.class);
            intent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
            getActivity().startActivityForResult(intent, 23);
            ((AppWeexActivity)getActivity()).setActivityResultListener(this);
        } else if ("5".equals(payInfo.getPayType())) {
            // 扫一扫支付
            if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
                Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("qrCode", true);
                // Stores false under the "isSN" flag before the scanner opens.
                SharedPreUtil.putBoolean("isSN", false);
                // Request 17 marks a QR scan. Its result carries an auth code rather than a
                // payment outcome, and onActivityResultCallBack continues the payment.
                getActivity().startActivityForResult(intent, 17);
                ((AppWeexActivity)getActivity()).setActivityResultListener(this);
            }

        }
    }
    //qrcodeManual主扫交易
    @WXModuleAnno(runOnUIThread = false)
    public void qrCodePay(String param,String id){
        callbackId=id;
        LogUtil.log(TAG,"param:"+param);
        // Uses a local PayInfo, so the stored field for the QR flow is left untouched.
        PayInfo payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        payInfo = DifferenceUtil.getInstance().configurePayInfo(payInfo);
        Intent intent = new Intent(getActivity(), NoCardActivity.class);
        intent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
        getActivity().startActivityForResult(intent, 23);
        ((AppWeexActivity)getActivity()).setActivityResultListener(this);
    }
    //开放支付查询
    @WXModuleAnno(runOnUIThread = false)
    public void payGeneral(String param,String queryInfo,String resultInfo,final String id){
        callbackId=id;
        OrderBean orderBean=FastJsonUtil.parseObject(queryInfo,OrderBean.class);
        BodyInfoBean bodyInfo=FastJsonUtil.parseObject(resultInfo,BodyInfoBean.class);
        // The query body carries the mobile number, merchant code, amount and secondToFlag from
        // queryInfo. orgCode and bizCode for the header come from resultInfo.
        Map<String,Object> params=new HashMap();
        params.put("mobileNo",orderBean.getMobileNo());
        params.put("merchantCode",orderBean.getMerchantCode());
        params.put("amount",orderBean.getAmount());
        params.put("secondToFlag",orderBean.getSecondToFlag());
        Map<String,Object> sdkInfo=new HashMap();
        sdkInfo.put("mobileUUID","0000000000000000");
        String sdkVersionName= "1.0.0";
        sdkInfo.put("sdkVersion", sdkVersionName);
        String sdkType = "Android_" + android.os.Build.VERSION.RELEASE;
        sdkInfo.put("sdkSystemType", sdkType);
        Map<String,Object> header=new HashMap();
        header.put("appCode","PUBLIC_02");
        String versionName="1.0";
        header.put("appVersion",versionName);
        header.put("orgCode", bodyInfo.getOrgCode());
        header.put("clientType", "0");
        header.put("bizCode", bodyInfo.getBizCode());
        header.put("sdkInfo", sdkInfo);
        header.put("proSource", "INNER");
        // Produces a 14-digit local timestamp, sent under the header key "timestemp" as spelled.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String ts = dateFormat.format(new Date());
        header.put("timestemp", ts);
        // Only onSuccessCall is overridden, so the callback fires only on the SDK's success path.
        RenneMexPay.getInstance().executeTask(getActivity(), "rc-server/openpay/query", params, header, new PayCallStateListener() {
            @Override
            public void onSuccessCall(String result, Object... extras) {
                callBackObject("0000",FastJsonUtil.parseObject(result,Object.class),id);
            }
        });
    }
    //提现（余额）
    @WXModuleAnno(runOnUIThread = false)
    public void drawMoney(String param, final String id){
        // Does not touch callbackId. The success handler uses the final id captured from this
        // call.
        PayInfo payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        RenneMexPay.getInstance().withdrawalsTask(getContext(), payInfo, new PayCallStateListener() {
            @Override
            public void onSuccessCall(String result, Object... extras) {
                callBackObject("0000",FastJsonUtil.parseObject(result,Object.class),id);
            }
        });
    }
    //余额查询
    @WXModuleAnno(runOnUIThread = true)
    public void queryBalance(String param,final String id){
        // Runs on the UI thread, unlike the screen flows. The result is returned through the
        // captured id.
        callbackId=id;
        PayInfo payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        RenneMexPay.getInstance().queryAccountMoney(getContext() ,payInfo, new PayCallStateListener() {
            @Override
            public void onSuccessCall(String result, Object... extras) {
                Object object=FastJsonUtil.parseObject(result,Object.class);
                 callBackObject("0000",object,id);
            }
        });
    }
    //查询流水
    @WXModuleAnno(runOnUIThread = true)
    public void queryTransSerial(String param,String id){
        callbackId=id;
        PayInfo payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        ((AppWeexActivity)getActivity()).setActivityResultListener(this);

    }
    //查询明细
    @WXModuleAnno(runOnUIThread = true)
    public void queryTransDetail(String param,String id){
        callbackId=id;
        PayInfo payInfo=FastJsonUtil.parseObject(param,PayInfo.class);
        ((AppWeexActivity)getActivity()).setActivityResultListener(this);
    }
    @Override
    public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
        ((AppWeexActivity)getActivity()).setActivityResultListener(null);
        if(Activity.RESULT_CANCELED==resultCode){
            // A cancel is reported as a normal "0000" callback whose payload carries inner code
            // "0002" and a cancel message. The script side must check the inner code.
            String result="{\"code\":\"0002\",\"result\":{\"mate\":{\"code\":\"0002\",\"msg\":\"支付取消\"}}}";
            Object object = FastJsonUtil.parseObject(result, Object.class);
            callBackObject("0000", object, callbackId);
            return;
        }
        // A non-cancel result without an Intent returns without any callback.
        if(data==null){
            return;
        }

        // For request 23, result codes 101, 102 and 100 are handled identically: the msg extra is
        // parsed as JSON and sent back. Other result codes produce no callback.
        if (requestCode == 23 && resultCode == 101) {
            String code = data.getStringExtra("com.rennemex.jfpalpay.code");
            String msg = data.getStringExtra("com.rennemex.jfpalpay.msg");
            LogUtil.log(TAG, "onActivityResult code:" + code + "  msg:" + msg);
            Object object = FastJsonUtil.parseObject(msg, Object.class);
            callBackObject("0000", object, callbackId);
        } else if (requestCode == 23 && resultCode == 102) {
            String code = data.getStringExtra("com.rennemex.jfpalpay.code");
            String msg = data.getStringExtra("com.rennemex.jfpalpay.msg");
            LogUtil.log(TAG, "onActivityResult code:" + code + "  msg:" + msg);
            Object object = FastJsonUtil.parseObject(msg, Object.class);
            callBackObject("0000", object, callbackId);
        } else if (requestCode == 23 && resultCode == 100) {
            String code = data.getStringExtra("com.rennemex.jfpalpay.code");
            String msg = data.getStringExtra("com.rennemex.jfpalpay.msg");
            LogUtil.log(TAG, "onActivityResult code:" + code + "  msg:" + msg);
            Object object = FastJsonUtil.parseObject(msg, Object.class);
            callBackObject("0000", object, callbackId);
        }
        if (requestCode == 17) {
            // 处理扫描结果
            Bundle bundle = data.getBundleExtra("barcodeBundle");
            // Reads the scanned text from the "barcodeBundle" extra. A null text is reported as a
            // scan failure with a localized message.
            String authCode = bundle.getString("barcodeContentsText");
            if (authCode != null) {
                // 用扫到的授权码发起无卡支付
                Intent intent = new Intent(getActivity(), NoCardActivity.class);
                intent.putExtra("com.rennemex.jfpalpay.payInfo", payInfo);
                // Adds the scanned auth code to the order saved by pay. The card-free payment then
                // returns under 23 and reaches the branches above.
                payInfo.setAuthCode(authCode);
                getActivity().startActivityForResult(intent, 23);
                ((AppWeexActivity)getActivity()).setActivityResultListener(this);
            } else {
                callBackObject("1111", getResourceString(R.string.module_qr_code_text_scan_fail),callbackId);
            }
        }

    }
}
