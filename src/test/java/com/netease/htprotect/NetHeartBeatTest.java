/*
 * Checks that heartbeat info reaches receivers added to NetHeartBeat once HTProtect.init has a
 * non-empty key. Re-initialising with an empty key halts delivery, and a later init with a key
 * plus a new receiver resumes it. Receivers append to synchronized lists because they may be
 * called off the test thread. The test polls those lists rather than waiting on a signal.
 */
package com.netease.htprotect;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The heartbeat relay over the anti-cheat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetHeartBeatTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Polls up to 100 times at 100 ms, so it waits about ten seconds at most. On timeout it
     * returns quietly and the caller's assertion reports the shortfall.
     */
    private static void waitFor(List<String> heard, int count) throws Exception {
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void heartbeatsReachReceiversUntilStoppedThenRestart() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        HTProtect.init(activity, "key-1", "guopan", 1);
        HTProtect.setRoleInfo("r1", "Abe", "acc", "s1", 0, "{}");
        NetHeartBeat.addInfoReceiver((type, info) -> heard.add(type + " " + info));
        waitFor(heard, 2);
        // The first message must be type 2, with a numeric sequence and the role id given to
        // setRoleInfo.
        assertTrue(heard.toString(), heard.get(0).matches("2 seq=\\d+;role=r1"));

        // The native side stops: the relay ends, and a new receiver starts it again.
        HTProtect.init(activity, "", "guopan", 1);
        // The 2.5 s pause lets any beat already in flight land before the count is taken. The next
        // 1.5 s with no growth shows that delivery stopped.
        Thread.sleep(2500);
        int stopped = heard.size();
        Thread.sleep(1500);
        assertTrue(heard.size() == stopped);
        HTProtect.init(activity, "key-1", "guopan", 1);
        List<String> later = Collections.synchronizedList(new ArrayList<>());
        NetHeartBeat.addInfoReceiver((type, info) -> later.add(type + " " + info));
        waitFor(later, 1);
        assertTrue(later.toString(), !later.isEmpty());
        // Ends with an empty key so the relay does not keep running into later tests.
        HTProtect.init(activity, "", "guopan", 1);
    }
}
