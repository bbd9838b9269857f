package com.netease.htprotect.factory;

import com.netease.htprotect.HTProtect;

/**
 * Stand-in for the anti-cheat SDK's native heartbeat source (not here), answering from the
 * HTProtect stand-in's state: 1 "true" once it was initialised with an app key, 2 one heartbeat
 * "2&seq=N;role=R" per call then (else "-1", the stop), 3 no cheat info ("").
 */
public class HeartBeatInfoProvider {
    private int sequence;

    public String b(int type, String arg) {
        boolean ready = HTProtect.sAppKey != null && !HTProtect.sAppKey.isEmpty();
        switch (type) {
            case 1:
                return ready ? "true" : "false";
            case 2:
                return ready ? "2&seq=" + (++sequence) + ";role=" + HTProtect.sRoleId : "-1";
            default:
                return "";
        }
    }
}
