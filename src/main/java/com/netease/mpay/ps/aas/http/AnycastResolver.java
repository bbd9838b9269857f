/*
 * Fetches a list of anycast host names over HTTP, picks one at random, and stores a chosen address
 * in private shared preferences. fetchRandomHost sends the request through the strategy from
 * DnsManager.getStrategy() and passes the response body to HostList. HostList Base64-decodes the
 * body, reads its "mainland" JSON array, and fetchRandomHost returns one entry at uniform random.
 * AnycastCache does not take part in the fetch: it saves and reads one Base64-encoded address
 * under preference names passed through NetUtils.encodeName.
 */
package com.netease.mpay.ps.aas.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.ps.aas.log.Logger;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnycastResolver {
    @Nullable
    protected String fetchRandomHost(String anycastUrl) {
        try{
            // Connect and read timeouts of 3000 ms each limit how long one fetch can block.
            DnsManager.HttpResponse response = DnsManager.getStrategy().execute(new HttpRequest(0, anycastUrl, null, null).setConnectTimeout(3000).setReadTimeout(3000));
            HostList hosts = new HostList(new String(response.body));
            // An empty "mainland" array gives null instead of an exception. JSON and network
            // failures are logged and also end in null.
            if (null != hosts.hosts && hosts.hosts.size() > 0) {
                return hosts.hosts.get(new Random().nextInt(hosts.hosts.size()));
            }

        }catch (JSONException|NetworkException e){
            Logger.logException(e);
        }
        return null;
    }

    private class HostList {
        ArrayList<String> hosts;

        HostList(String hostListString) throws JSONException {
            // The body must be Base64 of a JSON object such as {"mainland":["a","b"]}. A missing
            // key makes getJSONArray throw JSONException, which fetchRandomHost catches.
            String data = new String(Base64.decode(hostListString, Base64.DEFAULT));
            JSONObject jo = new JSONObject(data);

            JSONArray array = jo.getJSONArray("mainland");

            hosts = new ArrayList<String>();
            for (int i=0; i<array.length(); ++i) {
                hosts.add(array.getString(i));
            }
        }
    }

    static class AnycastCache {
        private static final String prefsName = NetUtils.encodeName("anycast.cache");
        private static final String keyName = NetUtils.encodeName("anycast.cache.key");

        static String readAddress(Context context)
        {
            // With an empty default, an address that was never saved reads back as null, not as an
            // empty string.
            String ret = getPrefs(context).getString(keyName, "");
            if (!TextUtils.isEmpty(ret)) {
                return new String(Base64.decode(ret, Base64.DEFAULT));
            } else {
                return null;
            }
        }

        static void saveAddress(Context context, String address) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            // The address is stored Base64-encoded, which matches the decode in readAddress.
            editor.putString(keyName, Base64.encodeToString(address.getBytes(),Base64.DEFAULT));
            editor.apply();
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }
}
