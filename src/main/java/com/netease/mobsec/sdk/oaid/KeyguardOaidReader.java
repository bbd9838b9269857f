/*
 * Reads an identifier by reflectively calling a method named obtainOaid on the platform
 * KeyguardManager, and returns null when the service, the method or the call is unavailable.
 */
package com.netease.mobsec.sdk.oaid;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;

public class KeyguardOaidReader {

    public static String readKeyguardOaid(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null) {
                return null;
            }
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones; NoSuchMethodException is caught and gives null.
            Method method = keyguardManager.getClass().getDeclaredMethod("obtainOaid");
            method.setAccessible(true);
            // A non-String result throws ClassCastException, also caught.
            return (String) method.invoke(keyguardManager);
        } catch (Exception e) {
            return null;
        }
    }

}
