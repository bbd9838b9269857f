package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPOpenCertWindowResult {
    public int mErrCode;

    GPOpenCertWindowResult(int code) {
        mErrCode = code;
    }
}
