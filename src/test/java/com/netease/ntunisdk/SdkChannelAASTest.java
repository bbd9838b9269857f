/*
 * Runs SdkChannelAAS through its plug-in entry points against a local play-time server. setUp
 * starts the server and sets the properties the plug-in reads: game id, log key, server URL, login
 * sn, role uid, and a Base64 login JSON holding aid and sdkuid. Each test calls enter(), which
 * inits the plug-in and sends roleEnter through extendFunc, then waits with until() on
 * SdkMgr.heard or server.heard. tearDown destroys the activity, stops the server and resets the
 * SDK singleton.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.netease.mpay.ps.antiaddiction.R;
import com.netease.ntunisdk.base.SdkMgr;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.netease.testing.FreshAas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PlayTimeServer;

/** The anti-addiction plug-in as the framework stand-in joins it, against the play-time stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkChannelAASTest {
    private final PlayTimeServer server = new PlayTimeServer();
    private ActivityController<Activity> controller;
    private SdkChannelAAS aas;

    @Before
    public void setUp() throws Exception {
        // SdkMgr.heard is static and is cleared so each test starts with an empty log.
        SdkMgr.heard.clear();
        server.key = "log-key";
        int port = server.start(0);
        controller = Robolectric.buildActivity(Activity.class).setup();
        aas = new SdkChannelAAS(controller.get());
        aas.setPropStr("JF_GAMEID", "g37");
        aas.setPropStr("JF_LOG_KEY", "log-key");
        aas.setPropStr("UNISDK_JF_GAS3_URL", "http://127.0.0.1:" + port);
        aas.setPropStr("CLIENT_LOGIN_SN", "sn-1");
        aas.setPropStr("USERINFO_UID", "r1");
        // Encoded with NO_WRAP, so the value has no line breaks. The enter request later shows aid
        // as the number 42 and sdkuid "u42".
        aas.setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString("{\"aid\":\"42\",\"sdkuid\":\"u42\"}".getBytes(), Base64.NO_WRAP));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.stop();
        FreshAas.reset();
    }

    private void until(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 20 ms sleep plus 20 ms of looper time, about ten seconds; the
        // failure message dumps both logs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out; game heard " + SdkMgr.heard + ", server " + server.heard, done.getAsBoolean());
    }

    private long quits() {
        // Counts quit requests under the list's own lock.
        synchronized (server.heard) {
            return server.heard.stream().filter(s -> s.startsWith("/client_quit")).count();
        }
    }

    private void enter() throws Exception {
        // Here the init callback asserts code 2.
        aas.init(code -> assertEquals(2, code));
        aas.extendFunc("{\"methodId\":\"roleEnter\"}");
    }

    @Test
    public void roleEnterAndQuitThroughExtendFunc() throws Exception {
        enter();
        until(() -> SdkMgr.heard.contains("extendFuncCall {\"methodId\":\"aasLeftTime\",\"needAAS\":1,\"status\":1,\"leftTimeSeconds\":3600}"));
        assertTrue(server.heard.get(0).contains("\"aid\":42,\"sdkuid\":\"u42\""));
        // NEED_AAS is 1 after the enter answer marks the player as limited.
        assertEquals(1, aas.getPropInt("NEED_AAS", 0));

        // Of these two quit calls, only one reaches the server, so the count settles at 1.
        aas.extendFunc("{\"methodId\":\"unisdkChannelAASRoleQuit\",\"code\":5}");
        aas.extendFunc("{\"methodId\":\"unisdkChannelAASRoleQuit\",\"code\":0}");
        until(() -> quits() == 1);
        aas.extendFunc("{\"methodId\":\"roleEnter\"}");
        // A fresh roleEnter followed by roleQuit sends the second quit.
        aas.extendFunc("{\"methodId\":\"roleQuit\"}");
        until(() -> quits() == 2);
    }

    @Test
    public void timeoutWaitsForTheGameWhenAutoAlertIsOff() throws Exception {
        server.allowanceSeconds = 2;
        server.timingInterval = 1;
        // With the property at 1, the plug-in only tells the game didReachAasTimeout. The alert
        // waits for showAasTimeoutAlert.
        aas.setPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 1);
        enter();
        until(() -> SdkMgr.heard.contains("extendFuncCall {\"methodId\":\"didReachAasTimeout\"}"));
        aas.extendFunc("{\"methodId\":\"showAasTimeoutAlert\"}");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message);
        assertEquals("Your play time is used up for today.", message.getText().toString());
    }

    @Test
    public void guestIsAskedToBindWhenTimeRunsOut() throws Exception {
        server.allowanceSeconds = 0;
        // With both features on and no time left, the plug-in asks the guest to bind. Confirming
        // that prompt sends ntGuestBind and then logoutDone with code 0.
        aas.setFeature("INNER_MODE_AAS_AUTO_GUESTBIND", true);
        aas.setFeature("UNISDK_GUEST_LOGIN_STATE", true);
        enter();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(com.netease.yokaikoya.R.string.unisdk_alert_dialog_positive),
                bind.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> SdkMgr.heard.contains("logoutDone channel_aas 0"));
        assertTrue(SdkMgr.heard.contains("ntGuestBind channel_aas"));
    }

    @Test
    public void realnameLogoutAsksForARelogin() throws Exception {
        server.rm = "0";
        // A subcode 0 enter reply with a message leads, after its dialog is confirmed, to a
        // showRealnameDialog request with needRealNameVerify true.
        server.answerNext("/client_enter", 200, 0, "Please verify your real name.");
        enter();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.netease_mpay__alert_positive).performClick();
        until(() -> SdkMgr.heard.contains("ntExtendFunc {\"methodId\":\"showRealnameDialog\",\"unisdkChannelAAS\":true,\"needRealNameVerify\":true}"));
        // The game's unisdkChannelAAS reply brings up an alert, and confirming it logs out with
        // code 0.
        aas.extendFunc("{\"methodId\":\"unisdkChannelAAS\"}");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> SdkMgr.heard.contains("logoutDone channel_aas 0"));
    }
}
