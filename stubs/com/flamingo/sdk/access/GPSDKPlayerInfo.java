package com.flamingo.sdk.access;

/** Stand-in (channel sign-in and billing SDK not here): the player's role for the channel. */
public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public int mBalance;
    public String mGameVipLevel;
    public String mPartyName;
}
