package com.netease.htprotect;

import android.content.Context;

/**
 * Stand-in for the anti-cheat SDK's native part (not here): it keeps what the game gives it and
 * prints each call.
 */
public class HTProtect {
    public static String sAppKey;
    public static String sRoleId;

    public static void init(Context context, String appKey, String channel, int mode) {
        sAppKey = appKey;
        System.out.println("HTProtect.init appKey=" + appKey + " channel=" + channel + " mode=" + mode);
    }

    public static void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, int serverId, String gameJson) {
        sRoleId = roleId;
        System.out.println("HTProtect.setRoleInfo roleId=" + roleId + " roleName=" + roleName + " roleAccount=" + roleAccount
                + " roleServer=" + roleServer + " serverId=" + serverId + " gameJson=" + gameJson);
    }
}
