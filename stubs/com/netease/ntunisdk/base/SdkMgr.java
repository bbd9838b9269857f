package com.netease.ntunisdk.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the channel framework's manager (the framework is not here): it knows every
 * plug-in made, answers the main channel (the one not marked INNER_MODE_SECOND_CHANNEL) as the
 * holder of the common props, and hands each ntExtendFunc message to every plug-in.
 */
public class SdkMgr {
    /** What the plug-ins sent on, one line each: results for the game and ntExtendFunc messages. */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private static final List<SdkBase> sdks = new ArrayList<>();

    /** A plug-in of another application belongs to an app that is gone: it is forgotten. */
    static synchronized void register(SdkBase sdk) {
        if (!sdks.isEmpty() && sdks.get(0).myCtx.getApplicationContext() != sdk.myCtx.getApplicationContext()) {
            sdks.clear();
        }
        sdks.add(sdk);
    }

    public static synchronized SdkBase getInst() {
        for (SdkBase sdk : sdks) {
            if (!sdk.hasFeature("INNER_MODE_SECOND_CHANNEL")) {
                return sdk;
            }
        }
        return sdks.isEmpty() ? null : sdks.get(0);
    }

    static void ntExtendFunc(String json) {
        heard.add("ntExtendFunc " + json);
        System.out.println("plug-ins <- ntExtendFunc " + json);
        List<SdkBase> all;
        synchronized (SdkMgr.class) {
            all = new ArrayList<>(sdks);
        }
        for (SdkBase sdk : all) {
            sdk.extendFunc(json);
        }
    }

    static void toGame(String line) {
        heard.add(line);
        System.out.println("game <- " + line);
    }
}
