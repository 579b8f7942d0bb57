/*
 * Base for Weex modules. It resolves the Context, Activity and resources from the WXSDKInstance
 * the module is bound to, and sends results back to JavaScript through the bridge callback keyed
 * by instance id and callback id.
 */
package com.dd.engine.module;

import android.app.Activity;
import android.content.Context;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块基类：上下文与回调
 */
public class DDBaseModule extends WXModule {

    public Context getContext() {
        return mWXSDKInstance.getContext();
    }

    public Activity getActivity() {
        // The cast throws ClassCastException if the instance was created with a Context that is
        // not an Activity.
        return (Activity) getContext();
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public String getResourceString(int id) {
        return getContext().getResources().getString(id);
    }

    /**
     * 回调 {code, data}
     */
    public void callBackObject(String code, Object data, String id) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("data", data);
        callBackObject(result, id);
    }

    /**
     * 原样回调
     */
    public void callBackObject(Object data, String id) {
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), id, data, false);
    }
}
