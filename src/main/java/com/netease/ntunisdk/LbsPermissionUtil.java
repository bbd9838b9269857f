/*
 * Records which channel asked for each permission request code, then asks Android for the
 * permissions on the UI thread. When the tip setting is 1 and the tip text is not empty, the
 * game's tip dialog is shown first. When the activity passes the answer on, that code's entry is
 * taken out and the SDK's extend function gets a requestPermission message naming the channel.
 * Answers for codes not recorded here are ignored.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the player for the location permissions, first with the game's tip when it gave one, and
 * tells the asking plug-in when the answer came (through ntExtendFunc "requestPermission").
 */
public class LbsPermissionUtil {
    /**
     * Maps each request code to the channel that asked for it. A second request with the same code
     * replaces the first channel.
     */
    private static final Map<Integer, String> sPending = new HashMap<>();

    public static void toReqPermissionWithPermissionKit(String channel, final Activity activity, final int requestCode,
                                                        final String[] permissions) throws JSONException {
        synchronized (sPending) {
            sPending.put(requestCode, channel);
        }
        final String tips = SdkMgr.getInst().getPropStr("UNISDK_LBS_PERMISSION_TIPS");
        final boolean showTips = SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0) == 1 && !tips.isEmpty();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a tip, the system dialog comes up at once. The tip dialog cannot be
                // cancelled, so the player must tap OK to reach the system dialog.
                if (!showTips) {
                    activity.requestPermissions(permissions, requestCode);
                    return;
                }
                new AlertDialog.Builder(activity).setMessage(tips).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.requestPermissions(permissions, requestCode);
                            }
                        }).show();
            }
        });
    }

    /**
     * The player's answer, as the activity hears it.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String channel;
        synchronized (sPending) {
            // The entry is removed rather than read, so each answer is reported at most once.
            channel = sPending.remove(requestCode);
        }
        if (channel == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The message carries only the method id, the channel and the request code.
            json.put("methodId", "requestPermission");
            json.put("channel", channel);
            json.put("requestCode", requestCode);
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
