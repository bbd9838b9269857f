package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): a result code. */
public class GPExitResult {
    public int mResultCode;

    GPExitResult(int code) {
        mResultCode = code;
    }
}
