/*
 * Drives AASApi against a local play-time server. setUp starts the server and an activity, and
 * start() builds the API with a callback that records each call as a string in heard. until()
 * polls while advancing the main looper so callbacks, toasts and dialogs posted there run.
 * Assertions read heard and server.heard, the request lines the server saw in order, each starting
 * with its path. Server replies are shaped by fields such as allowanceSeconds and timingInterval,
 * or by answerNext for a one-off reply. tearDown destroys the activity, stops the server and
 * resets the singleton.
 */
package com.netease.mpay.ps.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.ps.aas.hw.GetPlayerDurationCallback;
import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.mpay.ps.aas.request.Response;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.netease.testing.FreshAas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlayTimeServer;

/** Play-time sessions through AASApi against the play-time server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AASApiTest {
    private final PlayTimeServer server = new PlayTimeServer();
    private final List<String> heard = new ArrayList<>();
    private ActivityController<Activity> controller;
    private String host;
    private AASApi api;

    @Before
    public void setUp() throws Exception {
        server.key = "log-key";
        // A one-second timing interval makes TIMING requests come fast enough for a test to see
        // several.
        server.timingInterval = 1;
        host = "http://127.0.0.1:" + server.start(0);
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    /** The SDK's engine is a singleton; each test is a new start of the app, with a new one. */
    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.stop();
        FreshAas.reset();
    }

    private AASApi start() {
        // Each callback becomes one space-separated line. For example, "left true 1 3600" means
        // needAAS true, real-name status 1 and 3600 seconds.
        api = new AASApi(controller.get(), "g37", "log-key", "guopan", "udid-1", host, new AASCallback() {
            @Override
            public void onAASLeftTime(boolean needAAS, int realNameStatus, long leftTimeSeconds) {
                heard.add("left " + needAAS + " " + realNameStatus + " " + leftTimeSeconds);
            }

            @Override
            public void onReachAASTimeout() {
                heard.add("timeout");
            }

            @Override
            public void onLogout(boolean needRealNameVerify) {
                heard.add("logout " + needRealNameVerify);
            }
        });
        return api;
    }

    private void until(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 20 ms sleep plus 20 ms of looper time, about ten seconds of wall
        // time. The failure message dumps both logs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out; heard " + heard + ", server " + server.heard, done.getAsBoolean());
    }

    private boolean serverHeard(String prefix) {
        // Streams under the lock on server.heard so appends made under that same lock cannot
        // interleave.
        synchronized (server.heard) {
            return server.heard.stream().anyMatch(s -> s.startsWith(prefix));
        }
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is dismissed, so tests can wait
        // for a dialog to appear.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).getText().toString();
    }

    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        // Idling runs whatever the click posted, such as the logout callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionEntersTimesAndQuits() throws Exception {
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> heard.contains("left true 1 3600"));
        // The next TIMING reports at least the interval the server asked for.
        until(() -> heard.contains("left true 1 3599"));
        // Request 1 is the first TIMING, after the enter at index 0. It carries online_time 1 and
        // the role_enter_sn "RE1" from the enter answer.
        assertTrue(server.heard.get(1), server.heard.get(1).startsWith("/client_timing ")
                && server.heard.get(1).contains("\"online_time\":1") && server.heard.get(1).contains("\"role_enter_sn\":\"RE1\""));
        api.roleQuit();
        until(() -> serverHeard("/client_quit"));
        // An explicit roleQuit closes the session with quit reason 6.
        assertTrue(server.heard.toString(), server.heard.get(server.heard.size() - 1).contains("\"quit_reason\":6"));
    }

    @Test
    public void leftTimeToastShowsTheServersTip() throws Exception {
        // 600 s shows in the toast's text as "10 min" (600 / 60).
        server.allowanceSeconds = 600;
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_left_time_less_than_15_minutes);
        assertEquals("Play time left today (10 min)", text.getText().toString());
    }

    @Test
    public void noTimeLeftQuitsAndShowsTheDialog() throws Exception {
        server.allowanceSeconds = 0;
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> dialogText() != null);
        assertEquals("Your play time is used up for today.", dialogText());
        until(() -> serverHeard("/client_quit"));
        // With no allowance, the second request is already the quit, with reason 2.
        assertTrue(server.heard.get(1).contains("\"quit_reason\":2"));
        confirmDialog();
        // Zero left time is reported twice before confirming the dialog produces logout with
        // false.
        assertEquals("[left true 1 0, left true 1 0, logout false]", heard.toString());
    }

    @Test
    public void timeoutWithoutAutoAlertWaitsForTheGame() throws Exception {
        server.allowanceSeconds = 2;
        // With the auto alert off, timeout only calls onReachAASTimeout. No dialog shows until
        // showAasTimeoutAlert is called.
        start().disableAutoTimeoutAlert(true);
        api.roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> heard.contains("timeout"));
        assertEquals(null, dialogText());
        api.showAasTimeoutAlert();
        until(() -> dialogText() != null);
        assertEquals("Your play time is used up for today.", dialogText());
    }

    @Test
    public void serverCodesReachTheirDialogs() throws Exception {
        start();
        // answerNext sets a one-off reply: HTTP 405, subcode 3, message "refused", which becomes
        // the dialog text.
        server.answerNext("/client_enter", 405, 3, "refused");
        api.roleEnter("sn-401", 42, "u42", "r1", 7);
        until(() -> "refused".equals(dialogText()));
        confirmDialog();
        // Subcode 15 with an empty message shows the external-error string instead, and confirming
        // it ends in logout false.
        server.answerNext("/client_enter", 405, 15, "");
        api.roleEnter("sn-100", 42, "u42", "r1", 7);
        until(() -> controller.get().getString(R.string.netease_mpay_ps_aas__external_error).equals(dialogText()));
        confirmDialog();
        assertEquals("logout false", heard.get(heard.size() - 1));

        // An adult (subcode 4) plays without limit.
        server.answerNext("/client_enter", 200, 4, "");
        api.roleEnter("sn-200", 43, "u43", "r2", 7);
        // Unlimited play is reported as needAAS false with Integer.MAX_VALUE seconds.
        until(() -> heard.contains("left false 1 " + Integer.MAX_VALUE));
    }

    @Test
    public void timingAnswersEndTheSession() throws Exception {
        // A TIMING reply of subcode 2, or HTTP 411, ends the session and shows the reply's
        // message.
        server.answerNext("/client_timing", 200, 2, "curfew");
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> "curfew".equals(dialogText()));
        confirmDialog();
        // A second roleEnter is needed because the earlier session was ended by the curfew reply.
        server.answerNext("/client_timing", 411, 1, "kicked");
        api.roleEnter("sn-2", 42, "u42", "r1", 7);
        until(() -> "kicked".equals(dialogText()));
    }

    @Test
    public void failuresRetryForTwoMinutesThenGiveUp() throws Exception {
        // The server holds a key the API does not use, so every request fails and the API keeps
        // retrying.
        server.key = "another-key";
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> serverHeard("/client_enter"));
        // Moves looper time past the two-minute window without waiting it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The task sleeps 10 s (real time) between tries before it sees the two minutes are over.
        for (int i = 0; i < 80 && dialogText() == null; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("heard " + heard + ", server " + server.heard,
                controller.get().getString(R.string.netease_mpay_ps_aas__internal_error), dialogText());
        // Giving up reports needAAS true, status 3 and zero seconds.
        assertEquals("left true 3 0", heard.get(heard.size() - 1));
    }

    @Test
    public void storedSessionIsClosedAfterARestart() throws Exception {
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> heard.contains("left true 1 3600"));
        // The open session's enter record is kept in the "psaas" preferences under "events", which
        // outlive the destroyed activity.
        String stored = controller.get().getSharedPreferences("psaas", 0).getString("events", "");
        assertTrue(stored, stored.contains("\"role_enter_sn\":\"RE1\""));
        controller.pause().stop().destroy();

        // The app starts again: the open session is closed as a QUIT (reason 1) before the new one.
        controller = Robolectric.buildActivity(Activity.class).setup();
        start().roleEnter("sn-2", 42, "u42", "r1", 7);
        until(() -> serverHeard("/client_quit"));
        // findFirst takes the earliest quit, which is the one closing the stored session.
        String quit = server.heard.stream().filter(s -> s.startsWith("/client_quit")).findFirst().get();
        assertTrue(quit, quit.contains("\"quit_reason\":1") && quit.contains("\"role_enter_sn\":\"RE1\""));
    }

    @Test
    public void huaweiAsksTheChannelForTheDuration() throws Exception {
        // The channel answers 1 and 20. The enter request and the callback both show 1200 seconds,
        // that is 20 × 60.
        start().setLoginChannelApi(new HWChannelApi() {
            @Override
            public void getPlayerDuration(String sn, int aid, String uin, String role, int hostId, GetPlayerDurationCallback cb) {
                cb.onSuccess(1, 20);
            }
        });
        api.roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> heard.contains("left true 1 1200"));
        assertTrue(server.heard.get(0), server.heard.get(0).startsWith("/client_enter_huawei ") && server.heard.get(0).contains("\"duration\":1200"));
    }

    @Test
    public void aMinuteInTheBackgroundQuitsAndComingBackEnters() throws Exception {
        // A 300 s interval keeps TIMING requests out of the log, leaving only enter, quit and
        // re-enter.
        server.timingInterval = 300;
        start().roleEnter("sn-1", 42, "u42", "r1", 7);
        until(() -> heard.contains("left true 1 3600"));
        controller.pause().stop();
        // Waits up to 140 × 500 ms, 70 s of real time, for the background quit, which carries
        // reason 7.
        for (int i = 0; i < 140 && !serverHeard("/client_quit"); i++) {
            Thread.sleep(500);
        }
        assertTrue(server.heard.toString(), server.heard.get(server.heard.size() - 1).contains("\"quit_reason\":7"));
        controller.restart().resume();
        // Exactly three requests: the enter, the background quit, and a new enter after resuming.
        until(() -> server.heard.size() == 3 && server.heard.get(2).startsWith("/client_enter "));
    }

    @Test
    public void realNameFromRm() {
        // Parallel arrays map each rm to its expected real-name type. Empty and "2" give 3; "0"
        // and "10" give 0; "11", "13" and "19" give 1; "14" gives 2; "15", "1" and "1x" give 4.
        String[] rms = {"", "0", "10", "11", "13", "19", "14", "15", "1", "1x", "2"};
        int[] types = {3, 0, 0, 1, 1, 1, 2, 4, 4, 4, 3};
        for (int i = 0; i < rms.length; i++) {
            Response r = new Response();
            r.parseRealNameType(rms[i]);
            assertEquals("rm " + rms[i], types[i], r.realNameType);
        }
    }
}
