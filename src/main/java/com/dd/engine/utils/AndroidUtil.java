/*
 * Reports the first non-loopback IPv4 address found across the device's network interfaces.
 */
package com.dd.engine.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备网络信息
 */
public class AndroidUtil {

    /**
     * 本机 IPv4 地址（非回环），取不到时为空串
     */
    public static String getIpAddress(Context context) {
        try {
            // Returns the first match in enumeration order, so with several interfaces up the
            // chosen address depends on that order. Any exception ends the search with an empty
            // string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
