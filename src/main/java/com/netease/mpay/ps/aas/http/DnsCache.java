/*
 * Keeps one process-wide map from host name to resolved IP address, and uses it to send requests
 * straight to a cached IP. init loads the stored records through DnsRecordStore. updateRecord
 * first refreshes the anycast DNS server, then resolves the host with DnsResolver and stores the
 * result. resolveUrl and getRecord only read the map. Both return null until init has loaded a
 * store or updateRecord has created one. All callers share the singleton's serverIp and cache, so
 * a change made by one caller is seen by every other.
 */
package com.netease.mpay.ps.aas.http;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;

public class DnsCache {

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still get a
     * single instance.
     */
    private static DnsCache instance;
    /**
     * Server address passed to DnsResolver; after loadServerIp it is the empty string rather than
     * null.
     */
    private String serverIp;
    /**
     * Stays null until init loads it or a successful updateRecord creates an empty store.
     */
    private DnsRecordStore cache = null;
    private boolean initialized = false;

    private DnsCache() {}

    protected static DnsCache getInstance() {
        synchronized (DnsCache.class) {
            if (instance == null) {
                instance = new DnsCache();
            }
        }
        return instance;
    }

    /**
     * Reads the saved anycast address and turns a missing value into "" so later emptiness checks
     * behave the same.
     */
    private void loadServerIp(Context context) {
        this.serverIp = AnycastResolver.AnycastCache.readAddress(context);
        if (TextUtils.isEmpty(this.serverIp)) {
            this.serverIp = "";
        }
    }

    private boolean isHttps(String protocol) {
        return !TextUtils.isEmpty(protocol) && NetUtils.toLowerCase(protocol.trim()).startsWith("https");
    }

    @Nullable
    protected DnsRecord getRecord(String url) {
        String host = NetUtils.getHost(url);
        if(!TextUtils.isEmpty(host) && cache!=null && cache.entries!=null) {
            return cache.entries.get(host);
        }
        return null;
    }

    /**
     * The server address is reloaded on every call, but the store is loaded only on the first one.
     */
    protected void init(Context context) {
        loadServerIp(context);
        if (!initialized && cache == null) {
            cache = DnsRecordStore.load(context);
            initialized = true;
        }
    }

    /**
     * Writes the store back only when a record was actually removed, and returns whether one was.
     */
    protected boolean removeRecord(Context context, String url) {
        if (context == null || cache == null || cache.entries == null) {
            return false;
        }

        String host = NetUtils.getHost(url);
        DnsRecord record = cache.entries.remove(host);
        if (record != null) {
            cache.save(context);
            return true;
        }

        return false;
    }

    /**
     * Each call refreshes the DNS server over the network before resolving. A failed lookup leaves
     * any existing record untouched. A success stores a persistent record, saves it only when the
     * host is new or its IP changed, and returns true.
     */
    @Nullable
    protected boolean updateRecord(Context context, String url, boolean used) {
        String host = NetUtils.getHost(url);
        if(TextUtils.isEmpty(host)) {
            return false;
        }

        if(TextUtils.isEmpty(serverIp)) {
            loadServerIp(context);
        }

        updateDnsServer(context);

        String ip = new DnsResolver().resolve(serverIp, "mpay", "", host);
        if (!TextUtils.isEmpty(ip)) {
            if(cache == null) {
                cache = new DnsRecordStore();
            }

            DnsRecord old = cache.entries.get(host);
            DnsRecord rec = new DnsRecord(ip).setPersistent(true).setUsed(used);
            cache.entries.put(host, rec);
            if(old == null || !TextUtils.equals(old.ip, rec.ip)) {
                cache.save(context);
            }
        }
        return !TextUtils.isEmpty(ip);
    }

    @Nullable
    protected HostOverride resolveUrl(String url) {
        try {
            boolean https = isHttps(url);
            String host = NetUtils.getHost(url);

            if (!TextUtils.isEmpty(host)) {
                DnsRecord rec = cache != null && cache.entries != null ? cache.entries.get(host) : null;
                if(rec!=null && !TextUtils.isEmpty(rec.ip)) {
                    String ipUrl = url.replaceFirst(host, rec.ip);
                    return new HostOverride(https, ipUrl, host, rec.ip);
                }
            }
        } catch (NullPointerException ex) {
            Logger.logError(ex);
        }
        return null;
    }

    /**
     * When the fetch returns nothing, the previous server is kept; a new one is both used and
     * saved.
     */
    public void updateDnsServer(Context context) {
        String host = new AnycastResolver().fetchRandomHost("https://dns.update.example/hdserver");
        if (!TextUtils.isEmpty(host)) {
            this.serverIp = host;
            AnycastResolver.AnycastCache.saveAddress(context, this.serverIp);
            Logger.logDebug("======>>> updated anycast dns server : " + host);
        }
    }

    /**
     * Flips used from false to true in memory only, since nothing is saved here; it returns true
     * only when that flip happens.
     */
    protected boolean markUsed(Context context, String url) {
        if(context!=null && cache!=null) {
            String host = NetUtils.getHost(url);
            DnsRecord rec = cache.entries.get(host);
            if(rec!=null && !rec.used && !TextUtils.isEmpty(rec.ip)) {
                rec.used = true;
                cache.entries.put(host, rec);
                return true;
            }
        }
        return false;
    }

}
