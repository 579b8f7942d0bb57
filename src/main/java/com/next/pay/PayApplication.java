/*
 * At startup, initializes SharedPreUtil with the application and registers four Weex modules under
 * the names pages use to call them. Application.onCreate runs before any activity is created, so
 * both are ready for the first page.
 */
package com.next.pay;

import android.app.Application;

import com.dd.engine.utils.SharedPreUtil;
import com.next.pay.module.DDPhotoModule;
import com.next.pay.module.JfOcrModule;
import com.next.pay.module.JfOpenPayModule;
import com.next.pay.module.JfServiceModule;
import com.taobao.weex.WXSDKEngine;

/**
 * 应用入口：给引擎传入 Context
 */
public class PayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreUtil.init(this);
        // Weex：注册页面可调用的模块（WXSDKEngine.registerModule，每个模块一行）
        WXSDKEngine.registerModule("DDPhotoModule", DDPhotoModule.class);
        // Each first argument is the name pages call the module by; renaming one breaks pages that
        // use the old name.
        WXSDKEngine.registerModule("JfOcrModule", JfOcrModule.class);
        WXSDKEngine.registerModule("JfOpenPayModule", JfOpenPayModule.class);
        WXSDKEngine.registerModule("JfServiceModule", JfServiceModule.class);
    }
}
