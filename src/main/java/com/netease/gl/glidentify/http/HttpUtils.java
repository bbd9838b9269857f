/*
 * Sends JSON bodies by HTTPS POST off the main thread and hands the reply text back through a
 * callback. Every postHttps and postHttpsStrict overload ends in the four-argument postHttps,
 * which starts an HttpTask. The task's background step runs postHttpsInternal, which checks the
 * URI, sets headers through setHeader, writes the body and reads the reply with is2String;
 * onPostExecute then passes the string, or null, to the callback. The headers read the device id
 * and SDK token from GLIdentifyProfile, so GLIdentifyProfile.init and setSDKToken should run
 * before any request. transform turns a reply string into a GLResult by running a Processor on its
 * "result" field.
 */
package com.netease.gl.glidentify.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.Stack;
import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "http";

    /**
     * Receives the trimmed reply body, or null when the URI is empty or malformed, the request
     * throws, or the status check rejects the reply.
     */
    public interface HttpCallback {
        void onResult(String result);
    }

    public interface Processor<T> {
        T handle(String ext);
    }

    /**
     * A null map, or one that map2Json turns into null, sends an empty body, and postHttpsInternal
     * then writes nothing.
     */
    public static void postHttps(String uri, Map<String, Object> params, HttpCallback httpCallback) {
        String param = new String();
        if (params != null) {
            JSONObject jsonObject = JsonOrgUtils.map2Json(params);
            if (jsonObject != null) {
                param = jsonObject.toString();
            }
        }
        postHttps(uri, param, httpCallback);
    }

    /**
     * Passes false as the last flag, so postHttpsInternal returns the body of any status it can
     * read, not only 200 replies.
     */
    public static void postHttpsStrict(String uri, Map<String, Object> params, HttpCallback httpCallback) {
        postHttps(uri, JsonOrgUtils.map2Json(params).toString(), httpCallback, false);
    }

    public static void postHttpsStrict(String uri, String param, HttpCallback httpCallback) {
        postHttps(uri, param, httpCallback, false);
    }

    public static void postHttps(String uri, String param, HttpCallback httpCallback) {
        postHttps(uri, param, httpCallback, true);
    }

    /**
     * allowUnSucCode becomes HttpTask.ignoreCode, and true makes non-200 replies produce null.
     * AsyncTask.execute must be called on the main thread.
     */
    public static void postHttps(String uri, String param, HttpCallback httpCallback, boolean allowUnSucCode) {

        HttpTask task = new HttpTask(uri, param, httpCallback, allowUnSucCode);
        task.execute();
    }

    /**
     * Runs one request: doInBackground runs on a worker thread and onPostExecute on the main
     * thread, so the callback may touch the UI. An instance can be executed only once.
     */
    public static class HttpTask extends AsyncTask<Void, Void, String> {

        String url;
        String param;
        HttpCallback httpCallback;
        boolean ignoreCode = true;

        public HttpTask(String url, String param, HttpCallback httpCallback) {
            this(url, param, httpCallback, true);
        }

        public HttpTask(String url, String param, HttpCallback httpCallback, boolean ignoreCode) {
            this.url = url;
            this.param = param;
            this.httpCallback = httpCallback;
            this.ignoreCode = ignoreCode;
        }

        @Override
        protected String doInBackground(Void... params) {
            return postHttpsInternal(url, param, ignoreCode);
        }

        @Override
        protected void onPostExecute(String s) {

            // With a null callback the request is still sent, but the result is dropped.
            if (httpCallback != null) {
                httpCallback.onResult(s);
            }

        }
    }



    private static String postHttpsInternal(String uri, String param, boolean ignoreCode) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (!verifyURL(uri)) {
            return null;
        }
        HttpsURLConnection connection = null;
        String result = null;
        try {
            URL url = new URL(uri);
            DLog.d(TAG, " url : " + uri);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Timeouts and headers must be set before connect(), because request properties can't
            // be changed once the connection is open.
            setHeader(connection);

            connection.connect();
            // An empty body is not written at all, so the POST goes out with no content.
            if (!TextUtils.isEmpty(param)) {
                DLog.d(TAG, " param : " + param);
                BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(connection.getOutputStream(),
                                "UTF-8"));
                out.write(param);
                out.close();
            }

            // getResponseCode reads the status. For 4xx and 5xx replies getInputStream throws, so
            // those end in the catch with null whatever the flag is.
            DLog.d(TAG, " response code : " + connection.getResponseCode() + " msg : " + connection.getResponseMessage());
            result = is2String(connection.getInputStream());
            DLog.d(TAG, " result : " + result);
            // when the flag is set, only a 200 response is accepted
            if (ignoreCode && connection.getResponseCode() != 200) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, e.toString());
            return null;
        } finally {
            // Runs on every path, including the early return after the status check, so the
            // connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator and the result is
     * trimmed: "a\r\nb \n" becomes "ab". Returns null if reading throws, and the reader is closed
     * either way.
     */
    public static String is2String(InputStream is) {

        BufferedReader reader = null;
        String result = null;
        try {

            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder buffer = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString().trim();
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the same constant string when init never stored a context or when the lookup throws.
     */
    public static String getAndroidID() {
        Context context = GLIdentifyProfile.getContext();
        if (context == null) {
            return "0000000000";
        }
        try {
            return Stack.secureGetString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, "fail to get android id");
        }
        return "0000000000";
    }

    /**
     * Sets 15 s connect and 30 s read timeouts and the fixed client headers. Cer-Token is added
     * only when an SDK token has been set, and its value is masked in the log. HashMap has no
     * fixed order, so the headers may be logged in any order.
     */
    private static void setHeader(HttpsURLConnection connection) {
        if (connection == null) {
            return;
        }
        connection.setConnectTimeout(CONNECT_TIME_OUT_DEFAULT);
        connection.setReadTimeout(READ_TIME_OUT_DEFAULT);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        headers.put("Cer-ClientType", "50");
        headers.put("Cer-Device", getAndroidID());
        if (!TextUtils.isEmpty(GLIdentifyProfile.getSDKToken())) {
            headers.put("Cer-Token", GLIdentifyProfile.getSDKToken());
        }

        headers.put("Cer-Version", "1.4.4");
        DLog.d(TAG, " header :");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
            String logValue = "Cer-Token".equals(entry.getKey()) ? "***" : entry.getValue();
            DLog.d(TAG, " " + entry.getKey() + " : " + logValue);
        }
    }

    /**
     * Only checks that java.net.URL can parse the string with a known protocol; it neither
     * connects nor requires https.
     */
    public static boolean verifyURL(String url) {
        boolean result = false;
        if (url == null) {
            return result;
        }
        try {
            new URL(url);
            result = true;
        } catch (MalformedURLException e) {

        }
        return result;
    }

    private static final int CONNECT_TIME_OUT_DEFAULT = 15000;
    private static final int READ_TIME_OUT_DEFAULT = 30000;

    /**
     * If the reply fails to parse, or GLProtoResult reports it as unsuccessful, the result carries
     * only the status. If there is a non-null "result" string and a processor, the processor's
     * output is attached. If the processor throws, the exception is caught and the status-only
     * result is returned.
     */
    public static <T> GLResult<T> transform(String ext, Processor<T> processor) {
        JSONObject jsonObject = JsonOrgUtils.createJsonObject(ext);
        GLProtoResult protoResult = new GLProtoResult(jsonObject);
        if (!protoResult.isSuccess() || jsonObject == null) {
            return new GLResult<>(protoResult);
        }
        try {
            if (jsonObject.has("result")) {
                if (processor != null) {
                    String resultString = JsonOrgUtils.getString(jsonObject, "result");
                    if (resultString != null) {
                        return new GLResult<>(protoResult, processor.handle(resultString));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GLResult<>(protoResult);

    }
}
