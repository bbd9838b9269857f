package com.netease.mobsec;

/** Stand-in (risk SDK not here): the answer to WatchMan.init. */
public interface InitCallback {
    void onResult(int code, String msg);
}
