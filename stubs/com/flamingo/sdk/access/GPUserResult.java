package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPUserResult {
    public int mErrCode;

    GPUserResult(int code) {
        mErrCode = code;
    }
}
