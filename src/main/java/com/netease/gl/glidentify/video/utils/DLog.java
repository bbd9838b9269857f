/*
 * Writes debug-gated logcat output and uploads structured event logs over HTTPS. Logcat calls
 * print only after enableLog has turned on the shared static flag, and all of them use the single
 * tag "glidentify", folding the caller's tag into the message text. postLog builds a request whose
 * "data" entry is one JSON string. getCommonLog supplies device, account, network and profile
 * fields, then the event kind and the caller's maps are layered on top before HttpUtils.postHttps
 * sends it to the log URL.
 */
package com.netease.gl.glidentify.video.utils;

import android.os.Build;
import android.util.Log;

import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class DLog {

    /**
     * Starts false, so nothing reaches logcat until enableLog is called; no method here sets it
     * back to false.
     */
    private static boolean debug;
    private static final String TAG = "glidentify";

    public static void enableLog() {
        DLog.debug = true;
    }

    /**
     * The two-argument forms write "tag:msg" under the fixed TAG, so i("net", "ok") logs "net:ok";
     * the other levels follow the same pattern.
     */
    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(TAG, tag + ":" + msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(TAG, tag + ":" + msg);
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(TAG, tag + ":" + msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }


    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(TAG, tag + ":" + msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Java picks these varargs forms only when a call doesn't match the two-String overloads, as
     * in w("net", 404) or w("net", "a", "b"); getMsgByData flattens the arguments before the gated
     * String overload runs.
     */
    public static void w(String tag, Object... args) {
        w(tag, getMsgByData(args));
    }

    public static void i(String tag, Object... args) {
        i(tag, getMsgByData(args));
    }

    public static void d(String tag, Object... args) {
        d(tag, getMsgByData(args));
    }

    public static void e(String tag, Object... args) {
        e(tag, getMsgByData(args));
    }

    /**
     * Appends each argument's String.valueOf text plus one space, so ("code", 7, null) gives "code
     * 7 null " with a trailing space. A Throwable shows only its toString text, and no arguments
     * give "".
     */
    public static String getMsgByData(Object... args) {
        StringBuilder msg = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                Throwable throwable = (Throwable) arg;
            }
            msg.append(String.valueOf(arg)).append(" ");
        }
        return msg.toString();
    }

    /**
     * Adds a "source" entry with getSourceText's numeric text to the caller's map, or to a fresh
     * map when it is null. Because putAll runs after getCommonLog, that entry and any other
     * dataMap key replace the common field of the same name, including "f".
     */
    public static void postLog(final String kind, Map<String, Object> dataMap) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put("source", getSourceText());
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("type", kind);
        reqParams.put("source", "网易大神A19");
        reqParams.put("project", "godlike");
        Map<String, Object> singleLog = getCommonLog();
        singleLog.put("f", kind);
        singleLog.putAll(dataMap);
        reqParams.put("data", JsonOrgUtils.map2Json(singleLog).toString());
        HttpUtils.postHttps(HttpConstant.getUrlLog(), reqParams, null);
    }

    /**
     * Here the numeric source goes into pageParamsMap, which is stored as a JSON string under
     * "page_param". The top-level "source" therefore keeps getCommonLog's value unless dataMap
     * overrides it, and dataMap can also replace page_key.
     */
    public static void postLog(final String kind, final String pageKey, Map<String, Object> dataMap,
                               Map<String, Object> pageParamsMap) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        if (pageParamsMap == null) {
            pageParamsMap = new HashMap<>();
        }
        pageParamsMap.put("source", getSourceText());
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("type", kind);
        reqParams.put("source", "网易大神A19");
        reqParams.put("project", "a19");
        Map<String, Object> singleLog = getCommonLog();
        singleLog.put("f", kind);
        singleLog.put("page_key", pageKey);
        singleLog.putAll(dataMap);
        if (singleLog != null) {
            singleLog.put("page_param", JsonOrgUtils.map2Json(pageParamsMap).toString());
        }
        reqParams.put("data", JsonOrgUtils.map2Json(singleLog).toString());
        HttpUtils.postHttps(HttpConstant.getUrlLog(), reqParams, null);
    }

    private static Map<String, Object> getCommonLog() {
        Map<String, Object> map = new HashMap<>();
        // Stores epoch milliseconds as a decimal string; "system" below reads
        // "android#<brand>#<model>#<release>".
        map.put("rec_time", System.currentTimeMillis() + "");
        String deviceId = HttpUtils.getAndroidID();
        map.put("deviceid", deviceId);
        String accountId = GLIdentifyProfile.getAccount();
        map.put("account_id", accountId);
        map.put("app_key", GLIdentifyProfile.getAppKey());
        StringBuilder systemSB = new StringBuilder("android");
        systemSB.append("#").append(Build.BRAND).append("#").append(Build.MODEL).append("#").append(Build.VERSION.RELEASE);
        map.put("system", systemSB.toString());
        map.put("ip", NetworkUtil.getIpAddress(GLIdentifyProfile.getContext()));
        map.put("network", NetworkUtil.getNetWorkClassText(GLIdentifyProfile.getContext()));
        map.put("token", GLIdentifyProfile.getToken());
        // When the profile has no value, these fall back to "LOGIN" and "UNI_SDK"; otherwise the
        // enum's getValue() text is sent.
        String businessType = GLIdentifyProfile.getBusinessType() == null ? "LOGIN" : GLIdentifyProfile.getBusinessType().getValue();
        map.put("business_type", businessType);
        String source = GLIdentifyProfile.getSource() == null ? "UNI_SDK" : GLIdentifyProfile.getSource().getValue();
        map.put("source", source);
        map.put("sdk_version", "1.4.4");
        map.put("scene", GLIdentifyProfile.getSCENE());
        return map;
    }


    /**
     * Returns "1" when no source is set and maps UNI_SDK, UNI_SDK_LINK, OPD_LINK and GOD to "1"
     * through "4"; any other value keeps the "1" default.
     */
    public static String getSourceText() {
        String sourceText = "1";
        if (GLIdentifyProfile.getSource() == null) {
            return sourceText;
        }
        switch (GLIdentifyProfile.getSource()) {
            case UNI_SDK:
                sourceText = "1";
                break;
            case UNI_SDK_LINK:
                sourceText = "2";
                break;
            case OPD_LINK:
                sourceText = "3";
                break;
            case GOD:
                sourceText = "4";
                break;
        }
        return sourceText;
    }
}
