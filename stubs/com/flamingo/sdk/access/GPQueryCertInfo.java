package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): the account's real-name state. */
public class GPQueryCertInfo {
    public boolean mHasCertified;
    public int mAge;
}
