/*
 * Stand-in for the Weex SDK (renderer and JavaScript engine, not served): the bridge between a page's JavaScript
 * and the native modules. callModuleMethod is the entry a page's script uses; callback hands data back to the
 * page, which here means logging callback id and data (tag WXBridge).
 */
package com.taobao.weex.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WXBridgeManager {

    private static final WXBridgeManager instance = new WXBridgeManager();
    private final Map<String, WXSDKInstance> instances = new HashMap<>();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public void addInstance(WXSDKInstance sdkInstance) {
        instances.put(sdkInstance.getInstanceId(), sdkInstance);
    }

    public void removeInstance(WXSDKInstance sdkInstance) {
        instances.remove(sdkInstance.getInstanceId());
    }

    public void callback(String instanceId, String callback, Object data, boolean keepAlive) {
        Log.d("WXBridge", callback + " " + JSON.toJSONString(data));
    }

    /**
     * A page's call of module.method(args...): the @WXModuleAnno method of that name on the page's module instance,
     * each arg converted to its parameter's type (a JSON string or a map for an object; a map for a String
     * becomes its JSON).
     */
    public Object callModuleMethod(String instanceId, String module, String method, Object... args) {
        WXSDKInstance sdkInstance = instances.get(instanceId);
        if (sdkInstance == null) {
            throw new IllegalArgumentException("no instance " + instanceId);
        }
        WXModule target = sdkInstance.getModule(module);
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getAnnotation(WXModuleAnno.class) == null
                    || m.getParameterTypes().length != args.length) {
                continue;
            }
            Type[] types = m.getGenericParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            try {
                return m.invoke(target, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no method " + module + "." + method + " with " + args.length + " args");
    }

    private static Object convert(Object arg, Type type) {
        if (arg == null || type instanceof Class && ((Class<?>) type).isInstance(arg)) {
            return arg;
        }
        if (type == String.class) {
            return JSON.toJSONString(arg);
        }
        return JSON.parseObject(arg instanceof String ? (String) arg : JSON.toJSONString(arg), type);
    }
}
