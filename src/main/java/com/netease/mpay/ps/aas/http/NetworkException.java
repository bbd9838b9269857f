package com.netease.mpay.ps.aas.http;

/**
 * A failed request. Codes: 1 encoding, 2 bad answer, 3 IO, 4 protocol, 6 SSL, 8 SSL with a wrong
 * clock, 9 internal, 10 retry, 11 no network. Connection failures (3, 6, 10) are worth another
 * host.
 */
public class NetworkException extends Exception {
    private final int code;

    public NetworkException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getReason() {
        // E.g. code 3 with "timeout" reads "3: timeout".
        return code + ": " + getMessage();
    }

    public boolean isRetryable() {
        // Only 3, 6 and 10 qualify. 11, no network, is not retried.
        return code == 3 || code == 6 || code == 10;
    }
}
