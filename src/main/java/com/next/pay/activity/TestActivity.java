/*
 * A debug launcher for Weex pages. Its labels and Constants.channel come from SharedPreUtil
 * settings read in applyConfig, which runs at creation and again whenever a TestLoadConfig dialog
 * closes through dismissListener. loadWeb saves the typed meta URL, passes it to EngineSdk and, on
 * success, opens WeexIndexActivity with the returned path. scanBtn opens the QR scanner with
 * request code 17, and onActivityResult sends the scanned text to a page, to the devtool
 * connection or into the URL field.
 */
package com.next.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.FileUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.next.pay.R;
import com.next.pay.test.BackRefreshEnum;
import com.next.pay.test.LoadMetaEnum;
import com.next.pay.test.RunTargetsEnum;
import com.next.pay.test.TestLoadConfig;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;
import com.next.pay.widget.MyEditText;
import com.sensetime.utils.OcrUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import java.io.File;

public class TestActivity extends Activity {

    private TextView loadMetaView, runTargetView, devtoolIpView, backRefreshView,buildTimeView;
    private MyEditText urlEditText;
    private String tag = "TestActivity";

    /**
     * Every settings dialog shares this listener, so closing any of them rereads the preferences
     * and refreshes the labels and the channel.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            applyConfig();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // initViews must run first, because applyConfig writes into the views it looks up.
        initViews();

        applyConfig();
    }

    private void initViews() {
        loadMetaView = findViewById(R.id.loadMetaText);
        runTargetView = findViewById(R.id.runTargetText);
        devtoolIpView = findViewById(R.id.devtoolIpText);
        backRefreshView = findViewById(R.id.backRefreshText);
        urlEditText = findViewById(R.id.metaEditText);
        buildTimeView = findViewById(R.id.apkBuildTime);

        String defaultUrl = TestLoadConfig.getTreeJsonUrl();

        // A URL saved earlier by loadWeb takes precedence over the default tree JSON URL; an empty
        // saved value falls back to the default.
        if (TextUtils.isEmpty(SharedPreUtil.getString("load_meta_url"))) {
            urlEditText.setText(defaultUrl);
        } else {
            urlEditText.setText(SharedPreUtil.getString("load_meta_url"));
        }

        if (!TextUtils.isEmpty("201902190945")) {
            buildTimeView.setText(String.format(getString(R.string.test_apk_build_time_txt), "201902190945"));
        }
    }

    //清空应用内资源文件
    public void clearBtn(View view) {
        // Removes the directory returned by FilePathUtil.getResourceDir, the same one
        // AppWeexActivity.setupDebugRefresh clears.
        FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
    }

    public void scanBtn(View view) {

        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("title", "扫描");
        intent.putExtra("cornerColor", "#DC143C");
        intent.putExtra("shape", "Square");
        intent.putExtra("prompt", "放入框内,自动扫描");
        // Request code 17 is the only one onActivityResult acts on. The extras pass the scanner
        // screen's title, corner colour, shape and prompt.
        startActivityForResult(intent, 17);

    }

    public void loadWeb(View view) {

        SharedPreUtil.putBoolean("meta_from_post", false);//每次加载前都设置默认是false

        // A new delegate is installed on each load, and OCR is initialised with the root directory
        // only when the delegate reports permission.
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());

        if (DifferenceUtil.getInstance().hasPermission()) {
            OcrUtils.init(FilePathUtil.getRootDir());
        }

        final String loadWebUrl = urlEditText.getText().toString().trim();

        // An empty field stops here, before anything is saved, so the previously saved URL is
        // kept.
        if (TextUtils.isEmpty(loadWebUrl)){
            Toast.makeText(this,"url is empty",Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtil.log(tag, "loadWebAppUser: " + Constants.channel);
        LogUtil.log(tag, "loadWebUrl: " + loadWebUrl);

        // Saved so that initViews restores it next time. The request is asynchronous: success
        // opens WeexIndexActivity with the path as the URL extra, and failure shows the error text
        // in a toast.
        SharedPreUtil.putString("load_meta_url", loadWebUrl);
        EngineSdk.getInstance().setMetaUrl(loadWebUrl);
        EngineSdk.getInstance().request(new EngineSdk.OnLoadEngineSdkListener() {
            @Override
            public void onFailure(String error) {
                Toast.makeText(TestActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String path) {
                Intent intent = new Intent(TestActivity.this, WeexIndexActivity.class);
                intent.putExtra("URL", path);
                startActivity(intent);
            }
        });
    }

    public void setLoadMeta(View view) {
        TestLoadConfig.showLoadMetaDialog(this, dismissListener);
    }

    public void setRunTarget(View view) {
        TestLoadConfig.showRunTargetDialog(this, dismissListener);
    }

    public void setDevtoolIp(View v) {
        TestLoadConfig.showDevToolIpDialog(this, dismissListener);
    }

    public void setBackRefresh(View v) {
        TestLoadConfig.showBackRefreshDialog(this, dismissListener);
    }

    public void weexDebugBtn(View v) {
        TestLoadConfig.connectWeexDebug(this);
    }


    private void applyConfig() {

        // Only LOAD_META_0 writes preferences here: it turns load_new_meta on and MD5 checking
        // off. Other types leave both flags as they were.
        int loadMetaType = SharedPreUtil.getInt("load_new_meta_type");

        if (loadMetaType == LoadMetaEnum.LOAD_META_0.getCode()) {
            SharedPreUtil.putBoolean("load_new_meta", true);
            SharedPreUtil.putBoolean("check_resource_md5", false);
        }

        int targetType = SharedPreUtil.getInt("run_target_flag");

        // Each run-target code maps to one channel name, and any unmatched code falls back to
        // jf_weex_app_test. AppWeexActivity builds its refresh action from Constants.channel when
        // it is constructed, so this change reaches only activities created afterwards.
        if (targetType == RunTargetsEnum.RUN_TARGETS_0.getCode()) {
            Constants.channel = "newjfb2TEST";
        } else if (targetType == RunTargetsEnum.RUN_TARGETS_1.getCode()) {
            Constants.channel = "ds_mposTEST";
        } else if (targetType == RunTargetsEnum.RUN_TARGETS_2.getCode()) {
            Constants.channel = "ds_nfcTEST";
        } else if (targetType == RunTargetsEnum.RUN_TARGETS_3.getCode()) {
            Constants.channel = "dtb_mposTEST";
        } else if (targetType == RunTargetsEnum.RUN_TARGETS_4.getCode()) {
            Constants.channel = "dianshua2TEST";
        } else if (targetType == RunTargetsEnum.RUN_TARGETS_5.getCode()) {
            Constants.channel = "umiTEST";
        } else {
            Constants.channel = "jf_weex_app_test";
        }


        String devtoolIp = SharedPreUtil.getString("debug_devtool_ip");
        boolean isNeedBackRefresh = SharedPreUtil.getBoolean("debug_back_refresh", false);
        // The labels are rebuilt from the same values, so they match the settings just applied.
        loadMetaView.setText(String.format(getString(R.string.test_load_meta_txt), LoadMetaEnum.getDesc(loadMetaType)));
        runTargetView.setText(String.format(getString(R.string.test_run_target_txt), RunTargetsEnum.getDesc(targetType)));
        devtoolIpView.setText(String.format(getString(R.string.test_devtool_ip_txt), devtoolIp));
        backRefreshView.setText(String.format(getString(R.string.test_back_refresh_txt), BackRefreshEnum.getDesc(isNeedBackRefresh)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return early, and of the rest only a successful request 17 is handled.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 17) {

            Bundle bundle = data.getBundleExtra("barcodeBundle");
            String scanContents = bundle.getString("barcodeContentsText");

            LogUtil.log("requestCode", "scanContents: " + scanContents);

            Uri uri = Uri.parse(scanContents);

            // _wx_tpl takes priority. A code that carries both parameters opens the page instead
            // of configuring devtool. An opaque code (tel:, mailto:, WIFI:) has no query.
            if (uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("_wx_tpl"))) {
                String loadPath = uri.getQueryParameter("_wx_tpl");
                Intent intent = new Intent(TestActivity.this, WeexIndexActivity.class);
                intent.putExtra("URL", loadPath);
                startActivity(intent);
            } else if (uri.isHierarchical() && uri.getQueryParameterNames().contains("_wx_devtool")) {

                // The scanned proxy URL and the connectable flag are set before
                // WXSDKEngine.reload, so the engine restarts with them.
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXSDKEngine.reload();
                LogUtil.log("scan sRemoteDebugProxyUrl:" + WXEnvironment.sRemoteDebugProxyUrl);
                Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show();
            } else {
                urlEditText.setText(uri.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void testBtn(View view) {

    }

}
