package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): an answer of the SDK. */
public interface IGPUserObsv {
    void onFinish(GPUserResult result);
}
