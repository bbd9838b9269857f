/*
 * Lazily creates one shared DnsManager that holds a SystemDnsStrategy. The static getter hands
 * that same NetworkTask to every caller. It also declares the streaming callback contract and a
 * holder for the status code and body bytes.
 */
package com.netease.mpay.ps.aas.http;

public class DnsManager {

    private static DnsManager instance = null;
    private NetworkTask strategy;

    private DnsManager() {
        strategy = new SystemDnsStrategy();
    }

    /**
     * Synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized NetworkTask getStrategy() {
        if (instance == null) {
            instance = new DnsManager();
        }
        return instance.strategy;
    }

    public interface Callback {
        void onStart();
        void onError(int code, String error);
        boolean isDone();
        void onRead();
        void onLine(int code, String line);
        void onFinish();
    }

    public static final class HttpResponse {
        public byte[] body;
        public int code;
    }
}
