/*
 * Entry point for the engine. A lazily created singleton holds the meta URL, and each call goes to
 * the new or old meta handlers according to the load_new_meta preference, which is read afresh
 * every time and defaults to true. setMetaUrl should run before request, because request passes
 * the stored URL through as it is.
 */
package com.dd.engine.sdk;

import android.text.TextUtils;

import com.dd.engine.meta.NewMetaWithMd5;
import com.dd.engine.meta.OldMeta;
import com.dd.engine.utils.EngineNewUtil;
import com.dd.engine.utils.EngineOldUtil;
import com.dd.engine.utils.SharedPreUtil;

/**
 * 引擎入口：请求 meta，下载并返回入口页面的本地路径
 */
public class EngineSdk {

    private static EngineSdk instance;
    private String metaUrl;

    public interface OnLoadEngineSdkListener {
        void onFailure(String msg);

        void onSuccess(String url);
    }

    public interface OnLoadSourceMetaListener {
        void failure(String msg);

        void success(String meta);
    }

    /**
     * Synchronized so that concurrent first calls still create one shared instance.
     */
    public static synchronized EngineSdk getInstance() {
        if (instance == null) {
            instance = new EngineSdk();
        }
        return instance;
    }

    public void setMetaUrl(String metaUrl) {
        this.metaUrl = metaUrl;
    }

    /**
     * load_new_meta 为 true（默认）时用新版 meta，否则旧版
     */
    public void request(OnLoadEngineSdkListener listener) {
        if (isNewMeta()) {
            NewMetaWithMd5.requestMeta(metaUrl, listener);
        } else {
            OldMeta.requestOldMeta(metaUrl, listener);
        }
    }

    /**
     * 处理 POST 得到的（新版）meta
     */
    public void loadMetaTree(String json, OnLoadEngineSdkListener listener) {
        // Always uses the new meta handler, whatever load_new_meta says.
        NewMetaWithMd5.processMetaResponse(json, listener);
    }

    /**
     * 已保存 meta 的版本，没有时为 0.0.0
     */
    public String getVersion() {
        return isNewMeta() ? NewMetaWithMd5.getNewMetaVersion() : OldMeta.getOldMetaVersion();
    }

    /**
     * 已保存 meta 的 meta 信息，没有时为 null
     */
    public Object getMetaVersion() {
        if (isNewMeta()) {
            // An empty stored JSON string means no meta has been saved, so null is returned
            // instead of parsing.
            return TextUtils.isEmpty(EngineNewUtil.getMetaJson()) ? null : NewMetaWithMd5.getNewMeta();
        }
        return TextUtils.isEmpty(EngineOldUtil.getMetaJson()) ? null : OldMeta.getOldMeta();
    }

    private static boolean isNewMeta() {
        return SharedPreUtil.getBoolean("load_new_meta", true);
    }
}
