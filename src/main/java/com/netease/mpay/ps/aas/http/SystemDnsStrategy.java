/*
 * Runs HTTP requests over HttpURLConnection and can route a host to a cached or manually given IP.
 * setUrl refreshes the shared DnsCache in the background, and checkUrl moves a URL's cache record
 * forward one step per call. openResponse builds, sends and opens the reply, consulting that cache
 * only for records checkUrl has marked used. release unregisters and clears the connectivity
 * callback held in the fields.
 */
package com.netease.mpay.ps.aas.http;

import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;
import com.netease.mpay.ps.aas.util.ThreadPools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemDnsStrategy extends NetworkTask {

    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    @Override
    protected void release() {
        // unregisterNetworkCallback exists only from API 21, so older devices just clear the
        // fields, and a thrown exception is logged so that both fields are still reset.
        if (connectivityManager != null && networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
        connectivityManager = null;
        networkCallback = null;
    }

    @Override
    protected void setUrl(final String url) {
        // init runs before every lookup so the cache has a context. A persistent record skips the
        // refresh, while a missing or non-persistent one is refreshed on a pool thread so setUrl
        // does not block.
        DnsCache.getInstance().init(appContext);
        DnsRecord dnsRecord = DnsCache.getInstance().getRecord(url);
        if (dnsRecord == null || !dnsRecord.persistent) {
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    DnsCache.getInstance().updateRecord(appContext, url, false);
                }
            });
        }
    }

    @Override
    public boolean checkUrl(String url) {

        Logger.debug("switchDnsMode " + url);

        // A used record is removed, a record that has an ip but is not yet used is marked used,
        // and anything else triggers a lookup on the calling thread; the cache's boolean is
        // returned.
        DnsRecord dnsRecord = DnsCache.getInstance().getRecord(url);
        if (dnsRecord != null && dnsRecord.used) {
            return DnsCache.getInstance().removeRecord(appContext, url);
        } else if (dnsRecord != null && !TextUtils.isEmpty(dnsRecord.ip)) {
            return DnsCache.getInstance().markUsed(appContext, url);
        } else {
            return DnsCache.getInstance().updateRecord(appContext, url, true);
        }
    }

    @Override
    protected Response openResponse(HttpRequest request) throws IOException {
        HttpRequest.RequestData requestData = request.buildRequest();

        // An explicit DnsOverride wins. The cache is checked only when DNS is enabled, keyed on
        // request.url before any GET query is added, and only for a record already marked used.
        HostOverride dnsManualOverride = null;
        HttpRequest.DnsOverride dnsOverride = request.dnsOverride;
        if (dnsOverride != null) {
            dnsManualOverride = new HostOverride(dnsOverride.sticky, requestData.url, dnsOverride.host, dnsOverride.ip);
        } else if (request.dnsEnabled) {
            DnsRecord dnsRecord = DnsCache.getInstance().getRecord(request.url);
            if (dnsRecord != null && dnsRecord.used) {
                dnsManualOverride = DnsCache.getInstance().resolveUrl(requestData.url);
            }
        }

        String fetchUrl = requestData.url;
        if (dnsManualOverride != null) {
            // The override's address replaces the URL to open, and applyTo then adjusts the opened
            // connection for that override.
            fetchUrl = dnsManualOverride.address;
        }
        Logger.debug("\n\nfetch: " + fetchUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(fetchUrl).openConnection();
        if (dnsManualOverride != null) {
            dnsManualOverride.applyTo(connection);
        }
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        // Caching is off, so each call reaches the server.
        connection.setUseCaches(false);

        connection.setDoInput(true);

        // method 0 is GET, method 1 is POST
        if (0 == request.method) {
            connection.setRequestMethod("GET");
        } else if (1 == request.method) {
            connection.setRequestMethod("POST");
        }

        if (request.headers != null && request.headers.size() > 0) {
            for (String key : request.headers.keySet()) {
                // A header that the connection rejects is logged and skipped, so the remaining
                // headers are still added.
                try {
                    connection.addRequestProperty(key, request.headers.get(key));
                } catch (IllegalArgumentException e) {
                    Logger.logException(e);
                }
            }
        }

        if (requestData.body != null) {
            Logger.debug("\n\nfetch: post_data: " + new String(requestData.body));
            // setDoOutput must come before getOutputStream, and the stream is closed before the
            // response code is read.
            connection.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.write(requestData.body);
            writer.close();
        }

        Response response = new Response();
        response.code = connection.getResponseCode();
        response.message = connection.getResponseMessage();
        Logger.debug(String.format("fetch resp: code = %d, reason = %s", response.code, response.message));

        if (response.code == -1) {
            // -1 is returned by getResponseCode() if the response code could not be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException(
                    "Could not retrieve response code from HttpUrlConnection.");
        }

        response.headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // getHeaderField returns only the last value of a repeated header, so the map keeps
            // one value per name.
            response.headers.put(entry.getKey(), connection.getHeaderField(entry.getKey()));
        }

        String charset = null;
        String mimeType = null;
        try {
            // "text/html; charset=utf-8" gives mimeType "text/html" and charset "charset=utf-8",
            // with the prefix kept. A missing content type makes split throw, and the exception is
            // logged.
            String[] parts = connection.getContentType().split(";");
            if (parts.length > 0) {
                mimeType = parts[0].trim();
            }
            if (parts.length > 1) {
                charset = parts[1].trim();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // getInputStream throws for error statuses such as 404, so the error stream is
            // returned in its place, and it may be null.
            response.stream = connection.getInputStream();
        } catch (IOException e) {
            response.stream = connection.getErrorStream();
        }

        return response;

    }
}
