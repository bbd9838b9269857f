/*
 * Persists a map from host name to IP in private shared preferences as one Base64-encoded string
 * of the form host:ip;host:ip. load builds a fresh store from that string and save writes the
 * current entries back. The expected order is to load once, edit entries, then save.
 */
package com.netease.mpay.ps.aas.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.ps.aas.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class DnsRecordStore {
    private static final String prefsName = NetUtils.encodeName("dns.cache");
    private static final String keyName = NetUtils.encodeName("dns.cache.key");

    /**
     * Keyed by host name. save writes only each record's ip, so load rebuilds every DnsRecord from
     * that single string.
     */
    protected HashMap<String, DnsRecord> entries = new HashMap<String, DnsRecord>();

    protected DnsRecordStore() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    protected static DnsRecordStore load(Context context) {
        String str = getPrefs(context).getString(keyName, "");

        DnsRecordStore cache = new DnsRecordStore();

        // When nothing has been saved yet, an empty store is returned, never null.
        if (TextUtils.isEmpty(str)) {
            return cache;
        } else {
            try {
                String[] entrieStrings = new String(Base64.decode(str, Base64.DEFAULT)).split(";");
                for (String entrystr : entrieStrings) {
                    // Each piece is split on ':' and only the first two parts are used. Pieces
                    // without a ':', including the empty piece left by an empty saved map, are
                    // skipped.
                    String[] elems = entrystr.trim().split(":");
                    if (elems.length > 1) {
                        cache.entries.put(elems[0].trim(), new DnsRecord(elems[1].trim()));
                    }
                }
            } catch (Exception e) {
                    // A decoding or parsing failure keeps any entries already read and still
                    // returns the store.
                    Logger.logException(e);
            }
        }
        return cache;

    }

    protected void save(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, DnsRecord> entry : entries.entrySet()) {
                String host = entry.getKey();
                DnsRecord record = entry.getValue();
                // Entries with an empty host, a null record or an empty ip are dropped, so every
                // written pair can be split back into a host and an ip by load.
                if (!TextUtils.isEmpty(host) && (null != record) && !TextUtils.isEmpty(record.ip)) {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(host);
                    sb.append(":");
                    sb.append(record.ip);
                }
            }

            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(keyName, Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT));
            // apply() writes asynchronously and exists from API 9. Older devices fall back to the
            // blocking commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
