/*
 * Loads the resources of one route, choosing the new or old meta loader from the load_new_meta
 * preference, which defaults to true, and reports through the listener.
 */
package com.dd.engine.module;

import com.dd.engine.meta.NewMetaWithMd5;
import com.dd.engine.meta.OldMeta;
import com.dd.engine.utils.SharedPreUtil;

/**
 * 按路由加载页面资源（新版或旧版 meta，与 EngineSdk.request 相同）
 */
public class DDLoadResurceModule {

    public interface OnLoadResourceListener {
        void error(String requestError);

        void finish(String path);
    }

    public static void getRoutePathForDebugRefreshPage(String routeName, OnLoadResourceListener listener) {
        if (SharedPreUtil.getBoolean("load_new_meta", true)) {
            NewMetaWithMd5.loadResource(routeName, listener);
        } else {
            OldMeta.loadOldResource(routeName, listener);
        }
    }
}
