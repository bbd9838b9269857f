package com.netease.gl.glidentify.http;

/**
 * The identify servers: production, or test when set to debug. Their addresses are settings
 * (-Dglidentify.server, -Dglidentify.testServer).
 */
public class HttpConstant {
    /**
     * volatile, so a setDebug on one thread is seen by the next call on any other.
     */
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static String getUrlLog() {
        // The property is read on every call, so a change to it or to debug applies to the next
        // URL.
        String server = sDebug ? System.getProperty("glidentify.testServer", "https://identify-test.example")
                : System.getProperty("glidentify.server", "https://identify.example");
        return server + "/log";
    }
}
