/*
 * Base class for typed API calls: subclasses supply the body text and turn response bytes into T.
 * This class joins the base URL and path and checks status codes. parseResponse parses only 200 or
 * 201 replies. Any other status, and any ClassCastException or NullPointerException from the
 * parser, becomes NetworkException code 2 with a localized message.
 */
package com.netease.mpay.ps.aas.request;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.ps.antiaddiction.R;
import com.netease.mpay.ps.aas.http.DnsManager;
import com.netease.mpay.ps.aas.http.QueryParam;
import com.netease.mpay.ps.aas.http.NetUtils;
import com.netease.mpay.ps.aas.http.NetworkException;
import com.netease.mpay.ps.aas.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Request<T> {
    protected String path;

    protected int method;
    protected String baseUrl;

    public Request(int method, String baseUrl, String path) {
        this.method = method;
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }else {
            this.baseUrl = baseUrl;
        }
        this.path = path;
    }

    protected static int getInt(JSONObject object, String propertyName) {
        // -1 is returned when the key is missing or the object is null.
        return getInt(object, propertyName, -1);
    }

    protected static int getInt(JSONObject object, String propertyName, int defaultValue) {
        return object != null ? object.optInt(propertyName, defaultValue) : defaultValue;
    }

    @Nullable
    protected static String getString(JSONObject object, String propertyName) {
        // Passing null as the fallback makes a missing key yield null rather than an empty string.
        return object != null ? object.optString(propertyName, null) : null;
    }

    public T parseResponse(Activity activity, DnsManager.HttpResponse resp) throws NetworkException {
        try {
            // A parser failure is logged and then falls through to the same error thrown for a bad
            // status.
            if (HttpURLConnection.HTTP_OK == resp.code || HttpURLConnection.HTTP_CREATED == resp.code) {
                return parseBody(activity, resp.body);
            }
        } catch (ClassCastException | NullPointerException e) {
            Logger.logException(e);
        }
        throw new NetworkException(2,
                activity.getString(R.string.netease_mpay_ps_aas__net_err_default));
    }

    public abstract T parseBody(Context context, byte[] body);

    /**
     * Returns the joined URL. In method 0 it may append a query string, using "&" when the URL
     * already has "?".
     */
    public String getRequestUrl() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            // method 0 is a GET request, whose parameters go into the query string
            if (method == 0) {
                StringBuilder sb = new StringBuilder(url);
                ArrayList<QueryParam> nameValuePairs = new ArrayList<>();
                if (nameValuePairs.size() > 0) {
                    sb.append(url.contains("?") ? "&" : "?");
                    sb.append(NetUtils.buildQuery(nameValuePairs));
                }
                url = sb.toString();
            }
        }
        return url;
    }

    public abstract String getBody(Context context);

    /**
     * 0 for GET, 1 for POST.
     */
    public int getMethod() {
        return method;
    }

    public String getUrl(){
        if (TextUtils.isEmpty(baseUrl)) {
            return path;
        } else {
            if (TextUtils.isEmpty(path)) {
                return baseUrl;
            } else {
                return new StringBuilder().append(baseUrl).append(path.startsWith("/") ? "" : "/").append(path).toString();
            }
        }
    }

}
