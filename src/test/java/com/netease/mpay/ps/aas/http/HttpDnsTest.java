/*
 * Starts a play-time server and an HTTP-DNS server on ephemeral ports and seeds the anycast cache
 * with the DNS server's address. AASApi is then built with a host name that only the DNS server
 * maps. The test waits for DnsCache to hold a record for the URL, drives roleEnter, and checks
 * both the left-time callback and that the record is marked used. The finally block stops both
 * servers and resets the SDK singleton so later tests start fresh.
 */
package com.netease.mpay.ps.aas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.ps.antiaddiction.AASApi;
import com.netease.mpay.ps.antiaddiction.AASCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.netease.testing.FreshAas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.HttpDnsServer;
import standin.PlayTimeServer;

/** A host the system cannot resolve is reached through the HTTP-DNS record after switchHost. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    @Test
    public void unresolvableHostIsReachedThroughHttpDns() throws Exception {
        PlayTimeServer server = new PlayTimeServer();
        server.key = "log-key";
        HttpDnsServer dns = new HttpDnsServer();
        dns.names.put("playtime.test", "127.0.0.1");
        // start(0) binds an ephemeral port and returns it. "playtime.test" is mapped only by the
        // DNS server, so the URL can resolve only through it.
        String url = "http://playtime.test:" + server.start(0);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Saved before AASApi is built, because the DNS record appears after construction alone,
        // with no other call.
        AnycastResolver.AnycastCache.saveAddress(controller.get(), "127.0.0.1:" + dns.start(0));
        List<Long> left = new ArrayList<>();
        try {
            AASApi api = new AASApi(controller.get(), "g37", "log-key", "guopan", "udid-1", url, new AASCallback() {
                @Override
                public void onAASLeftTime(boolean needAAS, int realNameStatus, long leftTimeSeconds) {
                    left.add(leftTimeSeconds);
                }

                @Override
                public void onReachAASTimeout() {
                }

                @Override
                public void onLogout(boolean needRealNameVerify) {
                }
            });
            // Polls up to 500 × 20 ms, about ten seconds, for the record.
            for (int i = 0; i < 500 && DnsCache.getInstance().getRecord(url) == null; i++) {
                Thread.sleep(20);
            }
            assertEquals("127.0.0.1", DnsCache.getInstance().getRecord(url).ip);

            api.roleEnter("sn-1", 42, "u42", "r1", 7);
            for (int i = 0; i < 500 && left.isEmpty(); i++) {
                Thread.sleep(20);
                // Advances the main looper each round so callbacks posted there reach the list.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // 3600 s is the allowance the server grants by default, the same value the AASApi
            // tests expect.
            assertEquals("[3600]", left.toString());
            // used is set once a request has actually gone through the recorded IP.
            assertTrue(DnsCache.getInstance().getRecord(url).used);
        } finally {
            controller.pause().stop().destroy();
            server.stop();
            dns.stop();
            FreshAas.reset();
        }
    }
}
