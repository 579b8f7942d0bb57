/*
 * Drives card and face-capture screens for the script layer and returns their results through one
 * stored callback id. Each public method saves the caller's id and starts a capture screen under
 * its own request code: 19 for the cardIdSide methods, 30 and 31 for the scanId methods, 20 for
 * bank cards and 21 for liveness. onActivityResult drops cancelled results and sends the known
 * codes to doAsyncTask. That method reads the result off the main thread, parses it as JSON and
 * calls back with the saved id. Only one capture can be pending at a time, because a later call
 * overwrites callbackId.
 */
package com.next.pay.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.cloudwalk.libproject.util.BankCardUtil;
import cn.cloudwalk.libproject.util.IDCardUtil;
import cn.cloudwalk.libproject.util.LivenssUtil;

import com.dd.engine.module.DDBaseModule;
import com.dd.engine.task.AppAsyncTask;
import com.dd.engine.task.AsyncTaskListener;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.utils.LoadingUtil;
import com.next.pay.util.PermissionUtils;
import com.sensetime.utils.IDCardUtils;
import com.sensetime.utils.LivenssUtils;
import com.taobao.weex.common.WXModuleAnno;

public class JfOcrModule extends DDBaseModule {

    /**
     * Side selector passed to the scan: 0 is front, 1 is back and 3 is name and number only. Only
     * the cardIdSide and cardIdOnlyNameId methods set it. doInBackground reuses whatever value was
     * set last, including for codes 30 and 31.
     */
    private int scanType=0;
    /**
     * Id of the script callback that the next scan result is delivered to. Every entry point
     * overwrites it before launching a screen.
     */
    private String callbackId="";

    //证件识别正面
    @WXModuleAnno(runOnUIThread = false)
    public void cardIdSideFront(String id){
        this.callbackId=id;
        scanType= 0;
        IDCardUtils.scan(getContext(),scanType,19);
    }
    //证件识别反面
    @WXModuleAnno(runOnUIThread = false)
    public void cardIdSideBack(String id){
        this.callbackId=id;
        scanType= 1;
        IDCardUtils.scan(getContext(),scanType,19);
    }
    //仅识别证件姓名和号码 简单版
    @WXModuleAnno(runOnUIThread = false)
    public void cardIdOnlyNameId(String id){
        this.callbackId=id;
        scanType= 3;
        IDCardUtils.scan(getContext(),scanType,19);
    }
    @WXModuleAnno(runOnUIThread = false)
    public void scanBankCard(String data,String callbackId){
        this.callbackId=callbackId;
        // When the camera permission is missing, only a toast is shown and no callback is ever
        // made, so the caller waits with no answer.
        if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
            Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
        }else{
            BankCardUtil.start(getContext(),data,20);
        }
    }
    @WXModuleAnno(runOnUIThread = false)
    public void startLiveness(String data,String id){
        this.callbackId=id;
        LivenssUtils.start(getContext(),data,21);
    }
    @WXModuleAnno(runOnUIThread = false)
    public void scanIdFront(String id) {
        this.callbackId=id;
        if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
            Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
        }else{
            // The request code is passed twice, in the same argument positions as the 19 calls
            // above. The second argument is not scanType here.
            IDCardUtil.scan(getContext(),30,30);
        }
    }
    //反面扫描
    @WXModuleAnno(runOnUIThread = false)
    public void scanIdBack(String id){
        this.callbackId=id;
        if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
            Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
        }else{
            IDCardUtil.scan(getContext(),31,31);
        }
    }
    @WXModuleAnno(runOnUIThread = false)
    public void scanBankCardInfo(String data,String callbackId) {
        this.callbackId=callbackId;
        if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
            Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
        }else{
            BankCardUtil.start(getContext(),data,20);
        }

    }
    @WXModuleAnno(runOnUIThread = false)
    public void scanLiveness(String id){
        this.callbackId=id;
        if(!PermissionUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)){
            Toast.makeText(getActivity(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
        }else{
            LivenssUtil.start(getContext(),21);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen gets no callback at all, so the script side is not told about the
        // cancel.
        if(resultCode== Activity.RESULT_CANCELED){
            return;
        }
        // Every request code used by the launch methods is listed here. Results for any other code
        // belong to other modules and are left to them.
        if (requestCode == 19 || requestCode == 30 || requestCode == 31 || requestCode == 20 || requestCode == 21) {
            doAsyncTask(requestCode,resultCode,data);
        }
    }

    /**
     * Runs the result read on AppAsyncTask. The listener shows the loading dialog in start, reads
     * in doInBackground, and then dismisses the dialog and calls back in result. resultCode and
     * data are captured from the enclosing call.
     */
    private void doAsyncTask(final int requestCode, final int resultCode, final Intent data) {
        AppAsyncTask appAsyncTask = new AppAsyncTask<>();
        appAsyncTask.setListener(new AsyncTaskListener<Integer,String>() {
            @Override
            public void start() {
                LoadingUtil.show(getActivity(),"请稍等");
            }

            @Override
            public String doInBackground(Integer requestCode) {
                String result = "";
                if (requestCode == 19 || requestCode == 30 || requestCode == 31) {
                    // 证件识别
                    result = IDCardUtil.getResult(getContext(),requestCode, resultCode, data,scanType);
                } else if (requestCode == 20) {
                    //银行识别
                    result = BankCardUtil.getResult(getContext(),requestCode, resultCode, data);
                } else if (requestCode == 21) {
                    //活体识别
                    result = LivenssUtil.getResult(getContext(), requestCode, resultCode, data);
                }
                return result;
            }

            @Override
            public void update(int position) {

            }

            @Override
            public void result(String result) {
                LoadingUtil.dismiss();
                // The helper's result string is parsed into a generic JSON object, so the script
                // side receives structured data rather than a raw string.
                Object object= FastJsonUtil.parseObject(result,Object.class);
                callBackObject(object,callbackId);
            }
        });
        appAsyncTask.execute(requestCode);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Dismisses a loading dialog left open when the activity dies before result runs.
        LoadingUtil.dismiss();
    }
}
