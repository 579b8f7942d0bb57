/*
 * Stand-in for the Weex SDK (renderer and JavaScript engine, not served): the module registry.
 */
package com.taobao.weex;

import android.util.Log;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        modules.put(moduleName, moduleClass);
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }

    /** no JavaScript engine here to restart: reports the debug settings it would use */
    public static void reload() {
        Log.d("WXSDKEngine", "reload remoteDebug:" + WXEnvironment.sRemoteDebugMode
                + " connectable:" + WXEnvironment.sDebugServerConnectable
                + " proxy:" + WXEnvironment.sRemoteDebugProxyUrl);
    }
}
