/*
 * Describes one player event (ENTER, TIMING or QUIT) with the login, device and role identifiers
 * it is reported under, plus its online time and quit reason. Its string key is made at creation
 * and is what EventQueue uses to replace and remove events. copy, toJson and fromJson carry the
 * key, so a stored event keeps its key when read back. Events are built from a RoleInfo, derived
 * from another event, or read from JSON.
 */
package com.netease.mpay.ps.antiaddiction;

import android.os.SystemClock;

import com.netease.mpay.ps.aas.request.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>游戏内玩家事件</p>
 */
public class PlayEvent {
    /**
     * 事件类型
     */
    public EventType type;

    /**
     * 登录渠道
     */
    public String loginChannel;

    /**
     * 客户端登录 sn
     */
    public String clientLoginSn;
    /**
     * 角色进入 sn，由上报结果更新
     */
    public String roleEnterSn;
    public String udid;
    public int aid;
    public String sdkUid;
    public int hostId;
    public String roleId;
    /**
     * 在线时长
     */
    public long onlineTime = 0;
    /**
     * Set by EventQueue.init on restored events; not carried over by copy or written by toJson.
     */
    public boolean uploaded = false;
    /**
     * Carried over by copy and the deriving constructor but not written to JSON, so it reads back
     * as 0.
     */
    public long lastUpdate;
    /**
     * 退出原因，默认 -1
     */
    public int quitReason = -1;

    /**
     * Two events created in the same millisecond get the same key.
     */
    private String key; // SystemClock.elapsedRealtime()

    /**
     * Used by fromJson and copy.
     */
    private PlayEvent() {

    }

    /**
     * Derives an event for the same session: identifiers, online time, roleEnterSn and lastUpdate
     * come from event, while quitReason stays -1, uploaded stays false and a new key is made.
     */
    public PlayEvent(EventType type, PlayEvent event) {
        this.type = type;
        this.loginChannel = event.loginChannel;
        this.clientLoginSn = event.clientLoginSn;
        this.udid = event.udid;
        this.aid = event.aid;
        this.sdkUid = event.sdkUid;
        this.hostId = event.hostId;
        this.roleId = event.roleId;
        this.onlineTime = event.onlineTime;
        this.roleEnterSn = event.roleEnterSn;
        this.lastUpdate = event.lastUpdate;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * roleEnterSn is left null here; setRoleEnterSn or applyResult set it.
     */
    public PlayEvent(EventType type, String loginChannel, String udid, RoleInfo roleInfo) {
        this.type = type;
        this.loginChannel = loginChannel;
        this.udid = udid;
        this.clientLoginSn = roleInfo.sn;
        this.aid = roleInfo.aid;
        this.sdkUid = roleInfo.sdkUid;
        this.hostId = roleInfo.hostId;
        this.roleId = roleInfo.roleId;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
        this.uploaded = false;
    }

    public void setRoleEnterSn(String roleEnterSn) {
        this.roleEnterSn = roleEnterSn;
    }

    /**
     * Copies apiResult.roleEnterSn only when event is non-null, this event's type is non-null and
     * both share an sdkUid, and returns whether it did. event.sdkUid must be non-null for the
     * equals call.
     */
    public boolean applyResult(PlayEvent event, ApiResult apiResult) {
        if (event == null) {
            return false;
        }

        if (this.type != EventType.ENTER &&
                this.type != EventType.TIMING &&
                this.type != EventType.QUIT) {
            return false;
        }

        if (!event.sdkUid.equals(this.sdkUid)) {
            return false;
        }

        roleEnterSn = apiResult.roleEnterSn;
        return true;
    }

    public void setQuitReason(int reason) {
        this.quitReason = reason;
    }

    public static PlayEvent fromJson(JSONObject jsonObject) {
        PlayEvent event = new PlayEvent();
        event.loginChannel = jsonObject.optString("login_channel");
        event.clientLoginSn = jsonObject.optString("client_login_sn");
        event.roleEnterSn = jsonObject.optString("role_enter_sn");
        event.udid = jsonObject.optString("udid");
        event.aid = jsonObject.optInt("aid");
        event.sdkUid = jsonObject.optString("sdkuid");
        event.hostId = jsonObject.optInt("hostid");
        event.roleId = jsonObject.optString("roleid");
        event.onlineTime = jsonObject.optLong("online_time");
        event.quitReason = jsonObject.optInt("quit_reason");
        // A missing type falls back to QUIT; the stored number is an index into
        // EventType.values().
        int typeOrdinal = jsonObject.optInt("type", EventType.QUIT.ordinal());
        event.type = EventType.values()[typeOrdinal];
        // optString gives an empty string for a missing key, and EventQueue skips events whose key
        // is empty.
        event.key = jsonObject.optString("key");
        return event;
    }

    /**
     * Keeps the same key, so a copy and its source are one entry to EventQueue; uploaded is not
     * carried over.
     */
    public PlayEvent copy() {
        PlayEvent event = new PlayEvent();
        event.type = this.type;
        event.loginChannel = this.loginChannel;
        event.clientLoginSn = this.clientLoginSn;
        event.udid = this.udid;
        event.aid = this.aid;
        event.sdkUid = this.sdkUid;
        event.hostId = this.hostId;
        event.roleId = this.roleId;
        event.onlineTime = this.onlineTime;
        event.roleEnterSn = this.roleEnterSn;
        event.lastUpdate = this.lastUpdate;
        event.quitReason = this.quitReason;
        event.key = this.key;
        return event;
    }

    public boolean sameSession(PlayEvent event) {
        if (event == null) {
            return false;
        }
        // This event's clientLoginSn and sdkUid must be non-null; RoleInfo requires both to be
        // non-empty for events built from it.
        return this.clientLoginSn.equals(event.clientLoginSn) && this.sdkUid.equals(event.sdkUid);
    }

    public void setOnlineTime(long time) {
        // Negative times are clamped, e.g. -5 stores 0.
        this.onlineTime = time < 0 ? 0 : time;
    }

    public String getKey() {
        return this.key;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isTimedOrQuit() {
        return EventType.TIMING == this.type || EventType.QUIT == this.type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("client_login_sn", clientLoginSn);
        jsonObject.put("role_enter_sn", roleEnterSn);
        jsonObject.put("login_channel", loginChannel);
        jsonObject.put("udid", udid);
        jsonObject.put("aid", aid);
        jsonObject.put("sdkuid", sdkUid);
        jsonObject.put("hostid", hostId);
        jsonObject.put("roleid", roleId);
        jsonObject.put("online_time", onlineTime);
        jsonObject.put("quit_reason", quitReason);
        // The type is written as its ordinal, which is the index fromJson reads back.
        jsonObject.put("type", type.ordinal());
        jsonObject.put("key", key);
        return jsonObject;
    }
}
