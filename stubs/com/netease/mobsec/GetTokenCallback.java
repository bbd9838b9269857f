package com.netease.mobsec;

/** Stand-in (risk SDK not here): the answer to WatchMan.getToken. */
public interface GetTokenCallback {
    void onResult(int code, String msg, String token);
}
