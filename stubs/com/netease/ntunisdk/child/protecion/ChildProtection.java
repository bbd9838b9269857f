package com.netease.ntunisdk.child.protecion;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.ntunisdk.child.protecion.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the child-protection module (not here): asks the guardian service at
 * Const.DEFAULT_HOST (POST /check) whether the user needs the guardian page, and answers on the
 * main thread: onSuccess(0, page url) when needed, onSuccess(another code, "") when not, onError
 * when the service cannot be asked.
 */
public class ChildProtection {
    public void check(final String gameId, final String chlSdkJsonB64, final String userName, final CheckCallback callback) {
        Logger.d("check " + userName + " of game " + gameId + " at " + Const.DEFAULT_HOST);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(Const.DEFAULT_HOST + "/check").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String body = "game_id=" + URLEncoder.encode(gameId, "UTF-8") + "&chl_sdk_json=" + URLEncoder.encode(chlSdkJsonB64.trim(), "UTF-8")
                            + "&username=" + URLEncoder.encode(userName, "UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    if (conn.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            answer.write(buffer, 0, n);
                        }
                    }
                    String text = answer.toString("UTF-8");
                    Matcher code = Pattern.compile("\"code\"\\s*:\\s*(-?\\d+)").matcher(text);
                    Matcher url = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
                    if (!code.find()) {
                        throw new IllegalStateException("bad answer " + text);
                    }
                    final int c = Integer.parseInt(code.group(1));
                    final String u = url.find() ? url.group(1).replace("\\/", "/") : "";
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(c, u);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1, String.valueOf(e));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
