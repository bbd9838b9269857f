/*
 * Sends one blocking POST with a JSON body and 10-second connect and read timeouts, then reads the
 * whole reply as UTF-8 text. The connection is released in finally in every case.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The LBS server call: POSTs the JSON with the token in X-LBS-TOKEN.
 */
public class HttpReqUtil {
    private static final String TAG = "UniSDK HttpReqUtil";

    /**
     * Answers the server's text, error answers included, or null when the server cannot be
     * reached.
     */
    public static String doHttpReq(String url, String token, String jsonBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-LBS-TOKEN", token);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(jsonBody.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a 500 answer still returns
            // its body; when that stream is null the loop is skipped and "" is returned.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "doHttpReq " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
