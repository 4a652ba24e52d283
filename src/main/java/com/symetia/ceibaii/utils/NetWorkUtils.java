/*
 * Finds this device's first non-loopback IPv4 address by walking every network interface and its
 * addresses.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetWorkUtils {

    /**
     * @return 本机的 IPv4 地址 (not loopback), or "0.0.0.0" when there is none
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces are checked in the order the system lists them. The first match wins, so
            // a device with several IPv4 interfaces gets whichever is listed first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.INSTANCE.e("NetWorkUtils", "getLocalIpAddress err == " + e.getLocalizedMessage());
        }
        // Also returned when the interface lookup throws.
        return "0.0.0.0";
    }
}
