package com.netease.testing;

import com.netease.mpay.ps.antiaddiction.AASManager;

import java.lang.reflect.Field;

/** The anti-addiction engine is a process-wide singleton: a test that ends starts the next app with a new one. */
public final class FreshAas {
    private FreshAas() {
    }

    /**
     * Clears the private static sInstance so the next AASManager access builds a new one. If the
     * field is renamed, this throws NoSuchFieldException.
     */
    public static void reset() throws Exception {
        Field instance = AASManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
