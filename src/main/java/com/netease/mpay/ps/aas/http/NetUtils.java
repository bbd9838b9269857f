/*
 * Static helpers for the HTTP layer. They derive preference names, build URL-encoded query
 * strings, check connectivity, read streams to the end, and take the host out of a URL.
 */
package com.netease.mpay.ps.aas.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.ps.aas.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class NetUtils {
    static String encodeName(String name) {
        if (null == name)
            return null;
        
        try {
            // URL_SAFE Base64 adds a trailing newline by default, so it is stripped. URLEncoder
            // then escapes any '=' padding, giving a string usable as a preference file or key
            // name.
            String value = Base64.encodeToString(name.getBytes(), Base64.URL_SAFE).replace("\n", "");
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback uses the platform-default URLEncoder.encode overload. The Base64 step
            // is the same.
            return URLEncoder.encode(Base64.encodeToString(name.getBytes(), Base64.URL_SAFE).replace("\n", ""));
        }
    }

    public static String buildQuery(ArrayList<QueryParam> params) {
        try {
            return buildQuery(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Null here signals that encoding failed. An empty list gives an empty string instead.
            return null;
        }
    }

    public static String buildQuery(ArrayList<QueryParam> params, String charset) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Pairs keep list order, and names and values are encoded separately so '&' or '=' inside
        // them cannot break the format. For example, name "a b" with a null value gives "a+b=",
        // and two params give "x=1&y=2".
        for (int i=0; i< params.size(); ++i) {
            QueryParam p = params.get(i);
            if (0 != i) {
                query.append("&");
            }
            query.append(URLEncoder.encode(p.getName(), charset));
            query.append("=");
            query.append(URLEncoder.encode(null != p.getValue() ? p.getValue() : "", charset));
        }

        return query.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = null;
            if (null != connManager) {
                networkinfo = connManager.getActiveNetworkInfo();
            }

            // Both an active network and a connected state are required. A null context or a
            // missing ConnectivityManager also gives false.
            return networkinfo != null && networkinfo.isAvailable()
                    && networkinfo.isConnected();

        }
        return false;
    }

    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Reads in 16 KiB chunks until read returns -1. The stream is left open for the caller to
        // close.
        byte[] data = new byte[16384];
        int count;
        while ((count = input.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, count);
        }

        buffer.flush();
        return buffer.toByteArray();
    }


    public static String getHost(String url) {
        String value = "";
        try {
            URL u = new URL(url);
            value = u.getHost();
        } catch (Exception e) {
            // A malformed URL is logged and the empty string is returned, so callers must test for
            // empty rather than null.
            Logger.logException(e);
        }

        return value;
    }


    // 将字符串按英文规则转换为小写
    public static String toLowerCase(String input) {
        // Null and empty input are returned unchanged.
        return (!TextUtils.isEmpty(input)) ? input.toLowerCase(Locale.ENGLISH) : input;
    }
}
