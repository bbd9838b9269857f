package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPUploadPlayerInfoResult {
    public int mResultCode;

    GPUploadPlayerInfoResult(int code) {
        mResultCode = code;
    }
}
