package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): an answer of the SDK. */
public interface Callback {
    void onCallBack(IGPApi api);
}
