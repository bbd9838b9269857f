package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the GM pages need: the token response the game hands in, a JSON object
 * {"token": T, "url": GM site, "menus": [{"menu_id", "name", "refer"}...]}, the role, and the
 * menus that have unread messages (red dots).
 */
public class DataManager {
    private static final String TAG = "gm_data";
    private final Context mContext;
    private String mRoleId = "";
    private String mToken = "";
    private String mBaseUrl = "";
    private final List<JSONObject> mMenus = new ArrayList<JSONObject>();
    /**
     * Insertion order is kept, and repeated ids count once.
     */
    private final Set<String> mRedIds = new LinkedHashSet<String>();

    public DataManager(Context context) {
        mContext = context;
    }

    public synchronized void setRoleId(String roleId) {
        mRoleId = roleId == null ? "" : roleId;
    }

    public synchronized void setGenTokenResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            mToken = json.optString("token");
            mBaseUrl = json.optString("url");
            // Menus are replaced, not merged; a response without "menus" leaves none.
            mMenus.clear();
            JSONArray menus = json.optJSONArray("menus");
            for (int i = 0; menus != null && i < menus.length(); i++) {
                mMenus.add(menus.getJSONObject(i));
            }
        } catch (Exception e) {
            NgLog.e(TAG, "bad token response: " + e.getMessage());
            // With no token, getWholeUrl returns "" until a good response arrives.
            mToken = "";
        }
    }

    /**
     * The GM page for refer (the site's start page when empty), or "" while there is no token.
     */
    public synchronized String getWholeUrl(String refer) {
        if (TextUtils.isEmpty(mToken) || TextUtils.isEmpty(mBaseUrl)) {
            return "";
        }
        // The values are URL-encoded, e.g. token "a b" and role "7" give
        // "?token=a%20b&role_id=7&package=" followed by the app's package.
        Uri.Builder url = Uri.parse(mBaseUrl).buildUpon()
                .appendQueryParameter("token", mToken)
                .appendQueryParameter("role_id", mRoleId)
                .appendQueryParameter("package", mContext.getPackageName());
        if (!TextUtils.isEmpty(refer)) {
            url.appendQueryParameter("refer", refer);
        }
        return url.build().toString();
    }

    public synchronized List<JSONObject> getMenus() {
        // Copies, so callers can iterate without holding the lock.
        return new ArrayList<JSONObject>(mMenus);
    }

    public synchronized void addRedIds(String menuId) {
        // Empty ids are ignored.
        if (!TextUtils.isEmpty(menuId)) {
            mRedIds.add(menuId);
        }
    }

    public synchronized void removeRedId(String menuId) {
        mRedIds.remove(menuId);
    }

    public synchronized Set<String> getRedIds() {
        return new LinkedHashSet<String>(mRedIds);
    }
}
