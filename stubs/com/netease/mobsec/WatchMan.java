package com.netease.mobsec;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the server-backed risk SDK (not here). init succeeds (200) with a product number
 * and fails (-1) without; getToken answers a fresh token after a successful init and fails (-2)
 * before it. Answers come through the callbacks.
 */
public class WatchMan {
    private static String sProductNum;
    private static boolean sSeniorCollect;

    public static void init(Context context, String productNum, WatchManConf conf, InitCallback callback) {
        if (productNum == null || productNum.isEmpty()) {
            sProductNum = null;
            callback.onResult(-1, "empty productNum");
            return;
        }
        sProductNum = productNum;
        callback.onResult(200, "init ok, channel " + conf.channel + ", extra " + conf.extra);
    }

    public static void setSeniorCollectStatus(boolean on) {
        sSeniorCollect = on;
    }

    public static void getToken(GetTokenCallback callback) {
        if (sProductNum == null) {
            callback.onResult(-2, "not initialised", "");
            return;
        }
        String token = sProductNum + (sSeniorCollect ? "-s-" : "-") + UUID.randomUUID();
        callback.onResult(200, "ok", token);
    }
}
