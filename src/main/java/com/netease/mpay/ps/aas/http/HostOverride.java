/*
 * Lets an HttpURLConnection whose URL points at a raw address still present the real host name to
 * the server. applyTo must run before the connection connects. It sets the Host header, and for
 * HTTPS it installs SniSocketFactory, which reads that same header for SNI. It also installs a
 * verifier that checks the certificate against host.
 */
package com.netease.mpay.ps.aas.http;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostOverride {
    public boolean secure;
    public String address;
    public String host;
    public String verifyHost;

    public HostOverride(boolean secure, String address, String host, String verifyHost) {
        this.secure = secure;
        this.address = address;
        this.host = host;
        this.verifyHost = verifyHost;
    }

    public void applyTo(HttpURLConnection connection) {
        connection.setRequestProperty("host", host);

        if (secure && (connection instanceof HttpsURLConnection)) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(new SniSocketFactory(https));

            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // When the name being verified equals verifyHost, usually the address in the
                    // URL, the certificate is checked against host instead. Any other name is
                    // verified normally.
                    if (TextUtils.equals(hostname, verifyHost)) {
                        return hv.verify(host, session);
                    } else {
                        return hv.verify(hostname, session);
                    }
                }
            });
        }
    }
}
