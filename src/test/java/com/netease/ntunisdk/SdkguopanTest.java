/*
 * Runs the Sdkguopan channel plug-in under Robolectric against GPApiFactory, reading each callback
 * from SdkMgr.heard as text such as "loginDone guopan 0". Init needs APPID and APP_KEY and reports
 * through the inits list; with SPLASH on, the result arrives only after a splash dialog has shown
 * for two seconds of looper time. loggedIn() turns the splash off, inits, logs in and clears
 * heard, so assertions see only the step under test. Dialog tests click buttons on the newest
 * AlertDialog, then drain the main looper.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.flamingo.sdk.access.GPApiFactory;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The main channel plug-in as the framework stand-in joins it, against the channel SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkguopanTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> inits = new ArrayList<>();
    private Sdkguopan guopan;

    @Before
    public void setUp() {
        SdkMgr.heard.clear();
        guopan = new Sdkguopan(activity);
    }

    private void idle() {
        // Runs main-looper tasks already due; delayed ones such as the splash timer need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init(String appKey) {
        guopan.setPropStr("APPID", "1001");
        guopan.setPropStr("APP_KEY", appKey);
        guopan.init(inits::add);
        idle();
    }

    private void loggedIn() {
        guopan.setPropInt("SPLASH", 0);
        init("k");
        guopan.login();
        // Clears what login sent so tests see only later messages.
        SdkMgr.heard.clear();
    }

    private void tap(int button) {
        // Clicks the button on the newest AlertDialog; idle then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String last() {
        return SdkMgr.heard.get(SdkMgr.heard.size() - 1);
    }

    @Test
    public void initShowsTheSplashThenFinishes() {
        init("k");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(inits.isEmpty());
        // After two seconds of looper time the splash closes and init reports 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[0]", inits.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initWithoutSplashOrWithoutKey() {
        guopan.setPropInt("SPLASH", 0);
        init("k");
        assertEquals("[0]", inits.toString());
        // A second init with an empty APP_KEY reports 1, after which login fails with code 10 and
        // leaves no uid.
        init("");
        assertEquals("[0, 1]", inits.toString());
        guopan.login();
        assertEquals("loginDone guopan 10", last());
        assertFalse(guopan.hasLogin());
        assertEquals("", guopan.getLoginUid());
    }

    @Test
    public void loginSendsTheRealnameStatusThenLoginDone() {
        loggedIn();
        // reLogin sends the real-name status before loginDone.
        guopan.extendFunc("{\"channel\":\"guopan\",\"methodId\":\"reLogin\"}");
        assertEquals("[extendFuncCall {\"methodId\":\"getRealnameStatus\",\"status\":0}, loginDone guopan 0]",
                SdkMgr.heard.toString());
        assertTrue(guopan.hasLogin());
        // UIN and the session come from the GPApi login values.
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), guopan.getPropStr("UIN"));
        assertEquals(GPApiFactory.getGPApi().getLoginToken(), guopan.getLoginSession());
    }

    @Test
    public void orderIsUnpaid() {
        loggedIn();
        OrderInfo order = new OrderInfo();
        order.setOrderId("o-1");
        guopan.checkOrder(order);
        // checkOrder sets status 3 and sends checkOrderDone with the order's string form.
        assertEquals(3, order.getOrderStatus());
        assertEquals("checkOrderDone guopan " + order, last());
    }

    @Test
    public void playerInfoUploadSucceedsForAKnownStageOnly() {
        loggedIn();
        guopan.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
        guopan.upLoadUserInfo();
        guopan.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_DANCE");
        guopan.upLoadUserInfo();
        List<String> finished = new ArrayList<>();
        // Upload results are only logged, so the test collects onUploadFinish lines: the known
        // stage gives 0, the unknown one 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK guopan")) {
            if (item.msg.startsWith("onUploadFinish")) {
                finished.add(item.msg);
            }
        }
        assertEquals("[onUploadFinish : 0, onUploadFinish : 1]", finished.toString());
    }

    @Test
    public void logoutResetsAndTellsThePlugins() {
        loggedIn();
        guopan.setPropStr("USERINFO_UID", "r1");
        guopan.logout();
        // Logout tells plug-ins the role quit before logoutDone, empties USERINFO_UID and sets the
        // session to not_login.
        assertEquals("[ntExtendFunc {\"methodId\":\"unisdkChannelAASRoleQuit\",\"code\":0,\"step\":\"logoutDone\"}, logoutDone guopan 0]",
                SdkMgr.heard.toString());
        assertFalse(guopan.hasLogin());
        assertEquals("", guopan.getPropStr("USERINFO_UID"));
        assertEquals("not_login", guopan.getLoginSession());
    }

    @Test
    public void channelSwitchLogsOutThenInAgain() {
        loggedIn();
        String before = guopan.getLoginUid();
        // A channel-side switch yields logoutDone at index 1 and ends with a loginDone under a new
        // uid.
        GPApiFactory.playerSwitchAccount();
        assertEquals("logoutDone guopan 0", SdkMgr.heard.get(1));
        assertEquals("loginDone guopan 0", last());
        assertFalse(before.equals(guopan.getLoginUid()));
        // A channel-side logout also ends in logoutDone.
        GPApiFactory.playerLogout();
        assertEquals("logoutDone guopan 0", last());
    }

    @Test
    public void exitViewConfirmIsExitDone() {
        loggedIn();
        assertTrue(guopan.openExitView());
        // The negative button closes the exit view without any callback; the positive one sends
        // exitDone.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SdkMgr.heard.isEmpty());
        guopan.openExitView();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[exitDone guopan]", SdkMgr.heard.toString());
        guopan.exit();
    }

    @Test
    public void realnameDialogAnswersTheCallerOrTheAntiAddictionPlugin() {
        loggedIn();
        guopan.extendFunc("{\"methodId\":\"showRealnameDialog\"}");
        // Negative answers result 0; neutral answers 1 and sets REAL_NAME_VERIFIED to 1.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("extendFuncCall {\"methodId\":\"showRealnameDialog\",\"result\":0}", last());
        guopan.extendFunc("{\"methodId\":\"showRealnameDialog\"}");
        tap(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("extendFuncCall {\"methodId\":\"showRealnameDialog\",\"result\":1}", last());
        assertEquals(1, guopan.getPropInt("REAL_NAME_VERIFIED", -1));

        // With the unisdkChannelAAS flag the answer goes as ntExtendFunc to unisdkChannelAAS with
        // sourceMethodId; positive gives 2.
        guopan.extendFunc("{\"methodId\":\"showRealnameDialog\",\"unisdkChannelAAS\":true}");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ntExtendFunc {\"methodId\":\"unisdkChannelAAS\",\"unisdkChannelAAS\":true,\"result\":2,"
                + "\"sourceMethodId\":\"showRealnameDialog\"}", last());

        guopan.logout();
        // Once logged out no dialog is shown and the call answers result 0 at once.
        guopan.extendFunc("{\"methodId\":\"showRealnameDialog\"}");
        assertEquals("extendFuncCall {\"methodId\":\"showRealnameDialog\",\"result\":0}", last());
    }

    @Test
    public void extendFuncAnswersOnlyItsOwnChannel() {
        // Another channel, no channel, broken JSON and closeGameTool send nothing; an unknown
        // method for this channel answers respCode 1.
        guopan.extendFunc("{\"channel\":\"other\",\"methodId\":\"nope\"}");
        guopan.extendFunc("{\"methodId\":\"nope\"}");
        guopan.extendFunc("{\"channel\":\"guopan\",");
        guopan.extendFunc("{\"channel\":\"guopan\",\"methodId\":\"closeGameTool\"}");
        assertTrue(SdkMgr.heard.isEmpty());
        guopan.extendFunc("{\"channel\":\"guopan\",\"methodId\":\"nope\"}");
        assertEquals("extendFuncCall {\"channel\":\"guopan\",\"methodId\":\"nope\",\"respCode\":1,\"respMsg\":\"methodId not exist\"}", last());
    }
}
