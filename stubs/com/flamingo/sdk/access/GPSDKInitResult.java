package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPSDKInitResult {
    public int mInitErrCode;

    GPSDKInitResult(int code) {
        mInitErrCode = code;
    }
}
