/*
 * Makes one blocking HTTP GET with 3-second connect and read timeouts, reads the whole body
 * through NetUtils.readAll and takes the first address in it. The connection is disconnected in
 * finally. Any exception is logged and turned into "".
 */
package com.netease.mpay.ps.aas.http;

import android.text.TextUtils;

import com.netease.mpay.ps.aas.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP-DNS: asks the DNS server at dnsServerIp for a host's address
 * (GET http://{server}/d?dn={host}&id={id}[&key={key}], answered "ip;ip..."). Returns the first
 * address, or "" when there is none or the server cannot be asked.
 */
public class DnsResolver {
    public String resolve(String dnsServerIp, String id, String key, String host) {
        // Without a server or a host there is nothing to ask, so no request is made.
        if (TextUtils.isEmpty(dnsServerIp) || TextUtils.isEmpty(host)) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            String url = "http://" + dnsServerIp + "/d?dn=" + URLEncoder.encode(host, "UTF-8") + "&id=" + URLEncoder.encode(id, "UTF-8")
                    + (TextUtils.isEmpty(key) ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != 200) {
                return "";
            }
            InputStream in = connection.getInputStream();
            String answer = new String(NetUtils.readAll(in), "UTF-8").trim();
            in.close();
            String ip = answer.split("[;,\\s]")[0];
            Logger.log("http dns " + host + " -> " + ip);
            return ip;
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
