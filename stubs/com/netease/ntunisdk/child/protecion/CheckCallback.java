package com.netease.ntunisdk.child.protecion;

/** Replacement for the child-protection module (not here): the answer of a check. */
public interface CheckCallback {
    void onError(int code, String msg);

    void onSuccess(int code, String url);
}
