package com.netease.mobsec;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in (risk SDK not here): what the game configures before WatchMan.init. */
public class WatchManConf {
    boolean collectApk;
    boolean collectSensor;
    String channel;
    String url;
    final Map<String, String> extra = new LinkedHashMap<>();

    public void setCollectApk(boolean collectApk) {
        this.collectApk = collectApk;
    }

    public void setCollectSensor(boolean collectSensor) {
        this.collectSensor = collectSensor;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtraData(String key, String value) {
        extra.put(key, value);
    }
}
