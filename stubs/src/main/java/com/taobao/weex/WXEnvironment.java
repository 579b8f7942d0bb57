/*
 * Stand-in for the Weex SDK (renderer and JavaScript engine, not served): the debug settings the app sets.
 */
package com.taobao.weex;

public class WXEnvironment {

    public static boolean sDebugServerConnectable = false;
    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";
}
