/*
 * Reports the device's network state as plain strings: a local IPv4 address found by walking the
 * network interfaces, and a coarse connection class read from the active network. Both methods are
 * static and keep no state between calls.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {
    /**
     * The device's first IPv4 address that is not loopback, or "".
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so on
            // a device with several links the first matching address is the one returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address to give
        }
        // Reached when no interface has a matching address or the lookup threw.
        return "";
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another mobile kind, "NONE" offline,
     * "UNKNOWN" without a context.
     */
    public static String getNetWorkClassText(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager is treated the same as being offline.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Wi-Fi is checked before the subtype, because the subtype switch below only sorts mobile
        // links.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any mobile subtype not listed above, such as HSDPA, ends up here as "MOBILE".
            default:
                return "MOBILE";
        }
    }
}
