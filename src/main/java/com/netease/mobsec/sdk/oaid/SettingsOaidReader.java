/*
 * Reads a value named oaid through Stack.secureGetString from the content resolver and returns it
 * only when it is exactly 36 characters long; otherwise, or on any exception, it returns null.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.Stack;

public class SettingsOaidReader {

    public static String readSettingsOaid(Context context) {
        try {
            String oaid = Stack.secureGetString(
                    context.getContentResolver(),
                    "oaid");
            // Length is checked exactly, e.g. a 35- or 37-character value gives null, as does an
            // empty or null one.
            if (TextUtils.isEmpty(oaid) || oaid.length() != 36 || "".equals(oaid)) {
                return null;
            }
            return oaid;
        } catch (Exception e) {
            return null;
        }
    }

}
