/*
 * Creates TLS sockets for HttpsURLConnection requests aimed at an address instead of a name. It
 * sends the Host header's value as SNI and checks the certificate against it. HostOverride
 * installs one factory per connection. When the connection layers TLS over its plain socket,
 * createSocket reads the connection's host property and opens a new TLS socket to the same address
 * and port. It then sets SNI, completes the handshake and verifies the host name before returning
 * the socket.
 */
package com.netease.mpay.ps.aas.http;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.netease.mpay.ps.aas.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SniSocketFactory extends SSLSocketFactory {
    /**
     * Source of the "host" request property used for SNI and for verification.
     */
    private HttpsURLConnection connection;

    public SniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket socket, String originalName, int port, boolean autoClose) throws IOException {
        // Falls back to the name the connection passed in when no host property was set.
        String host = connection.getRequestProperty("host");
        if (host == null) {
            host = originalName;
        }

        Logger.log("customized createSocket of host: " + host);

        // Only the remote address is taken from the plain socket. The TLS socket below opens a new
        // connection to that address.
        InetAddress address = socket.getInetAddress();
        if (autoClose) {
            // We don't need the plain socket anymore.
            socket.close();
        }

        // 3000 ms is the handshake timeout of the platform factory.
        SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(3000);

        SSLSocket ssl = (SSLSocket) factory.createSocket(address, port);
        // Every protocol the socket supports is enabled, not only the default set.
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // setHostname on SSLCertificateSocketFactory exists from API 17. Older versions try the
        // socket's own setHostname by reflection, and if that fails the handshake goes ahead
        // without SNI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.log("Setting SNI hostname");
            factory.setHostname(ssl, host);
        } else {
            Logger.log("No documented SNI support on Android <4.2, trying with reflection");
            try {
                java.lang.reflect.Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ssl, host);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Force completion of the SSL handshake before returning the socket
        final SSLSession sslSessions = ssl.getSession();
        final HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        // A failed check throws, so the connection never receives a socket whose certificate does
        // not match host.
        if (!hv.verify(host, sslSessions)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return ssl;
    }

    @Override
    public Socket createSocket() {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i) {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) {
        return null;
    }
}
