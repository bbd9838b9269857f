package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): account events raised in the channel's own window. */
public interface IGPSDKInnerEventObserver {
    void onSdkLogout();

    void onSdkSwitchAccount();
}
