package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wifi networks the device sees, as the JSON array the LBS requests carry under "wifi":
 * {"ssid", "bssid", "level"} each.
 */
public class WifiListUtil {
    private static final String TAG = "UniSDK WifiListUtil";
    /**
     * Starts empty, so getArray before any read answers an empty array.
     */
    private static JSONArray sLastList = new JSONArray();

    /**
     * Reads the latest scan once and keeps it for getArray; empty when wifi cannot be read.
     */
    public static synchronized JSONArray acquireSingleWifiList(Context context) {
        JSONArray list = new JSONArray();
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getScanResults answers the system's latest scan and does not start a new one.
            for (ScanResult result : wifi.getScanResults()) {
                JSONObject item = new JSONObject();
                item.put("ssid", result.SSID);
                item.put("bssid", result.BSSID);
                item.put("level", result.level);
                list.put(item);
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "acquireSingleWifiList: " + e.getMessage());
        }
        // Every call replaces the list getArray answers, even when the new one is empty.
        sLastList = list;
        return list;
    }

    public static synchronized JSONArray getArray() {
        return sLastList;
    }
}
