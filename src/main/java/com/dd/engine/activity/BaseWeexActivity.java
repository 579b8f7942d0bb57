/*
 * Hosts a Weex page in an Activity. onCreate builds a fresh WXSDKInstance with this Activity as
 * its render listener, and renderPage or renderPageByURL then hand a template or URL to that
 * instance. When the instance reports its root view, that view becomes the whole content view,
 * while success and exception callbacks are only logged. onDestroy tells the instance the Activity
 * is going away and drops it, so render calls belong between onCreate and onDestroy.
 */
package com.dd.engine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dd.engine.utils.LogUtil;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Weex 页面基类：创建实例、渲染页面、转发生命周期
 */
public class BaseWeexActivity extends Activity implements IWXRenderListener {

    /**
     * Owned by this Activity. It is null before onCreate and after onDestroy, so render calls
     * outside that window throw a NullPointerException.
     */
    private WXSDKInstance mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWeexInstance();
        mInstance.onActivityCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWeexInstance();
    }

    /**
     * 创建实例（旧实例先销毁）
     */
    public void createWeexInstance() {
        // Destroying first keeps at most one live instance, so calling this again to re-render
        // releases the earlier one.
        destroyWeexInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    private void destroyWeexInstance() {
        if (mInstance != null) {
            mInstance.onActivityDestroy();
            mInstance = null;
        }
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    /**
     * 渲染模板
     */
    public void renderPage(String template, String bundleUrl) {
        LogUtil.log("renderPage:" + bundleUrl);
        mInstance.render(template);
    }

    /**
     * 按地址渲染
     */
    public void renderPageByURL(String url) {
        LogUtil.log("renderPageByURL:" + url);
        mInstance.renderByUrl(url);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        LogUtil.log("onRenderSuccess:" + instance.getInstanceId());
    }

    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        LogUtil.log("onRefreshSuccess:" + instance.getInstanceId());
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtil.log("onException:" + errCode + " " + msg);
    }
}
