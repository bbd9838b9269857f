package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPQueryCertResult {
    public int mErrCode;

    GPQueryCertResult(int code) {
        mErrCode = code;
    }
}
