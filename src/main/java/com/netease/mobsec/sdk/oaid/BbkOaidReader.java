package com.netease.mobsec.sdk.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class BbkOaidReader {

    /**
     * EEBBK devices keep the OAID in the global settings under "oaid"; null when it is missing or
     * not a 36-character id.
     */
    public static String readBbkOaid(Context context) {
        try {
            String oaid = Settings.Global.getString(context.getContentResolver(), "oaid");
            // Only the length is checked: 36 characters, as in a hyphenated UUID.
            if (TextUtils.isEmpty(oaid) || oaid.length() != 36) {
                return null;
            }
            return oaid;
        } catch (Exception e) {
            return null;
        }
    }

}
