/*
 * Holds the settings for one HTTP call: a method code, URL, optional headers and body, timeouts, a
 * stream config and an optional host-to-IP override. The fluent setters return the same object so
 * calls can be chained. buildRequest turns the stored body into either POST bytes or a GET query
 * string, which the network strategy then sends.
 */
package com.netease.mpay.ps.aas.http;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class HttpRequest {

    protected HashMap<String, String> headers;
    protected int method;
    protected int connectTimeout;
    protected int readTimeout;
    protected String url;

    protected String body;
    protected StreamConfig stream;
    protected DnsOverride dnsOverride;
    protected boolean dnsEnabled;

    /**
     * headers and body may be null. The defaults are a 10 s connect timeout and a 15 s read
     * timeout, DNS lookup enabled, streaming off and no override.
     */
    public HttpRequest(int method, String url, @Nullable HashMap<String, String> headers, @Nullable String body) {
        this.url = url;
        this.body = body;
        this.dnsEnabled = true;
        this.method = method;
        this.headers = headers;
        this.connectTimeout = 10 * 1000;
        this.readTimeout = 15 * 1000;
        this.stream = new StreamConfig();
        this.dnsOverride = null;
    }

    protected RequestData buildRequest() throws UnsupportedEncodingException {
        RequestData requestData = new RequestData();
        requestData.url = this.url;
        // Stays null for GET, for an empty POST body and for any other method code, and
        // SystemDnsStrategy writes output only when it is non-null.
        requestData.body = null;

        // method 1 is POST, method 0 is GET
        if (1 == this.method) {
            if (!TextUtils.isEmpty(this.body)) {
                requestData.body = this.body.getBytes("UTF-8");
            }
        } else if (0 == this.method && !TextUtils.isEmpty(this.body)) {
            StringBuffer sb = new StringBuffer();
            sb.append(requestData.url).append(url.contains("?") ? "&" : "?").append(this.body);
            requestData.url = sb.toString();
        }
        return requestData;

    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest setDnsOverride(DnsOverride dnsOverride) {
        this.dnsOverride = dnsOverride;
        return this;
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public enum NetworkType {
        DefaultNetwork, MobileNetwork
    }

    /**
     * Pins host to a fixed ip for one request, and sticky is passed on to the HostOverride that
     * the strategy builds from it.
     */
    protected static class DnsOverride {
        boolean sticky;
        String host;
        String ip;

        public DnsOverride(String host, String ip, boolean sticky) {
            this.host = host;
            this.ip = ip;
            this.sticky = sticky;
        }

    }

    /**
     * Non-static inner class, so each instance belongs to its HttpRequest, and it starts disabled
     * with no callback.
     */
    protected class StreamConfig {
        boolean enabled = false;
        DnsManager.Callback callback = null;
        
        StreamConfig() {
        }
    }

    public class RequestData {
        public byte[] body;
        public String url;
    }
}
