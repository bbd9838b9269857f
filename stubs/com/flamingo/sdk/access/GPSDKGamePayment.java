package com.flamingo.sdk.access;

import android.app.Activity;

/** Stand-in (channel sign-in and billing SDK not here): what the game wants to buy. */
public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public Activity mCurrentActivity;
    public int mItemCount;
    public String mSerialNumber;
    public String mItemId;
    public String mReserved;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mRate;
}
