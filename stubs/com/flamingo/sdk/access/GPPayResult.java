package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPPayResult {
    public int mErrCode;

    GPPayResult(int code) {
        mErrCode = code;
    }
}
