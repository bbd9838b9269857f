/*
 * Holds the identifiers of one logged-in role and a status code that starts at 3. setStatus never
 * stores 3 again. The two match methods compare this role with an event or with another role.
 */
package com.netease.mpay.ps.antiaddiction;

import android.text.TextUtils;

/**
 * <p>角色信息</p>
 */
public class RoleInfo {
    public String sn;
    public int aid;
    public String sdkUid; // sdkuid
    public String roleId;
    public int hostId;
    private int status;
    public boolean enabled;

    public RoleInfo(String sn, int aid, String sdkUid, String roleId, int hostId) {
        // The sn and sdkUid are required, so comparisons on them have values.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(sdkUid)) {
            throw new IllegalArgumentException();
        }
        this.sn = sn;
        this.aid = aid;
        this.sdkUid = sdkUid;
        this.roleId = roleId;
        this.hostId = hostId;
        this.status = 3;
        this.enabled = true;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Any value except 3 is stored, so 3 can only come from the constructor.
        if (status != 3) {
            this.status = status;
        }
    }

    /**
     * Matches on aid, sdkUid and roleId only; the sn and hostId are ignored.
     */
    public boolean matchesEvent(PlayEvent event) {
        return event != null &&
                this.aid == event.aid &&
                TextUtils.equals(this.sdkUid, event.sdkUid) &&
                TextUtils.equals(this.roleId, event.roleId);
    }

    /**
     * Coarser than matchesEvent: it compares only aid and sdkUid, so roles that differ only in
     * roleId match.
     */
    public boolean matchesInfo(RoleInfo info) {
        return info != null &&
                this.aid == info.aid &&
                TextUtils.equals(this.sdkUid, info.sdkUid);
    }

    public boolean isFinished() {
        // True only for status 0; a new instance, at 3, is not finished.
        return this.status == 0;
    }
}
