/*
 * Drives the child-protection login plug-in through its ntExtendFunc entry point under
 * Robolectric, with a local GuardianServer started on a free port before each test. Every outcome
 * is read from SdkMgr.heard, the shared list of messages the plug-in sends, whose last entry
 * carries the loginDoneCode: 0 when the login may go on, 1 when the page closes without an answer,
 * 10 on refusal or error. Tests clear heard between steps because last() only waits while the list
 * is empty.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.child.protecion.core.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GuardianServer;

/** The child-protection login plug-in as the framework stand-in joins it, against the guardian stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkChildProtectionTest {
    /**
     * Prefix of the loginPluginCallback message; tests append the expected code and the closing
     * brace, for example DONE + "0}".
     */
    private static final String DONE = "ntExtendFunc {\"methodId\":\"loginPluginCallback\",\"loginDoneCode\":";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GuardianServer guardian = new GuardianServer();
    private SdkChildProtection plugin;

    @Before
    public void setUp() throws Exception {
        SdkMgr.heard.clear();
        // Port 0 lets the server pick a free port and start returns it; the shared host is set
        // before the plug-in is created, so its guardian requests reach this server.
        Const.DEFAULT_HOST = "http://127.0.0.1:" + guardian.start(0);
        plugin = new SdkChildProtection(activity);
        plugin.setPropStr("JF_GAMEID", "g37");
        plugin.setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "{}");
        plugin.setPropStr("UIN", "u1");
        // The default login turns the guardian on and is Base64-encoded; the username kid is the
        // user that the guardian page URL names.
        login("{\"config_enable_guardian\":true,\"chl_sdk_json\":\"{}\",\"username\":\"kid\"}", true);
    }

    @After
    public void tearDown() {
        guardian.stop();
    }

    private void login(String json, boolean base64) {
        // NO_WRAP keeps the encoded value on one line with no trailing newline.
        plugin.setPropStr("UNISDK_LOGIN_JSON", base64 ? Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) : json);
    }

    private String last() throws Exception {
        // Polls at most 250 times at 20 ms, about 5 seconds, running main-looper tasks each round;
        // if nothing is heard, get(-1) throws.
        for (int i = 0; i < 250 && SdkMgr.heard.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return SdkMgr.heard.get(SdkMgr.heard.size() - 1);
    }

    private void loginPlugin(int code) {
        plugin.ntExtendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":" + code + "}");
        // Drops the first heard entry so that last() reports what follows the call.
        SdkMgr.heard.remove(0);
    }

    @Test
    public void checkOpensTheGuardianPageAndItsAnswerEndsTheLogin() throws Exception {
        loginPlugin(0);
        String open = last();
        assertTrue(open, open.startsWith("ntExtendFunc {\"methodId\":\"NGWebViewOpenURL\""));
        // The URL sits inside JSON, hence the escaped slash; game comes from JF_GAMEID and user
        // from the login JSON.
        assertTrue(open, open.contains("\\/guardian?game=g37&user=kid"));
        SdkMgr.heard.clear();
        // A status of 1 from the page followed by closeWebView ends the login with code 0.
        plugin.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"ChildProtectionVerify\",\"status\":1}}");
        plugin.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"closeWebView\"}}");
        assertEquals(DONE + "0}", SdkMgr.heard.get(SdkMgr.heard.size() - 1));
        // A later NGWebViewClose must grow heard by one entry only, so no second callback follows
        // the finished login.
        int heard = SdkMgr.heard.size();
        plugin.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        assertEquals(heard + 1, SdkMgr.heard.size());
    }

    @Test
    public void pageRefusalOrCloseWithoutAnswer() throws Exception {
        loginPlugin(0);
        last();
        // Status 0 then a close ends the login with code 10 and empties UIN.
        plugin.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"ChildProtectionVerify\",\"status\":0}}");
        plugin.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        assertEquals(DONE + "10}", SdkMgr.heard.get(SdkMgr.heard.size() - 1));
        assertEquals("", plugin.getPropStr("UIN"));

        SdkMgr.heard.clear();
        loginPlugin(0);
        last();
        // Closing with no answer at all gives code 1.
        plugin.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        assertEquals(DONE + "1}", SdkMgr.heard.get(SdkMgr.heard.size() - 1));
    }

    @Test
    public void noCheckNeeded() throws Exception {
        loginPlugin(7);
        assertEquals(DONE + "7}", last());
        SdkMgr.heard.clear();
        // Guardian off in the login JSON and by prop: done at once, plain JSON read too, and the
        // real-name message is not read.
        login("{\"chl_sdk_json\":\"{}\",\"username\":\"kid\"}", false);
        // This value fails the login when read (see errorsFailTheLogin), so code 0 here shows it
        // was skipped.
        plugin.setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "not json");
        loginPlugin(0);
        assertEquals(DONE + "0}", last());
        SdkMgr.heard.clear();
        // Guardian on by prop, but the age is known and the user's guardian is not asked.
        plugin.setPropInt("CHILD_PROTECTION_ENABLE", 1);
        // A known age range lets the login go on without asking the guardian.
        plugin.setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "{\"age_range_v2\":12}");
        loginPlugin(0);
        assertEquals(DONE + "0}", last());
        SdkMgr.heard.clear();
        // The service says no page is needed.
        guardian.approved.add("kid");
        plugin.setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "{}");
        loginPlugin(0);
        assertEquals(DONE + "0}", last());
    }

    @Test
    public void errorsFailTheLogin() throws Exception {
        // Each row is a prop and a value that must end the login with code 10.
        String[][] bad = {
                {"SAUTH_RESPONSE_REALNAME_MSG", "not json"},
                {"JF_GAMEID", ""},
                {"UNISDK_LOGIN_JSON", ""},
                {"UNISDK_JF_GAS3_URL", "https://gas3-test.example"},
        };
        for (String[] prop : bad) {
            // The old value is saved and put back after the check, so each row fails on its own
            // against the setUp values.
            String kept = plugin.getPropStr(prop[0]);
            plugin.setPropStr(prop[0], prop[1]);
            SdkMgr.heard.clear();
            loginPlugin(0);
            // The prop name is the assertion message, naming the row that failed.
            assertEquals(prop[0], DONE + "10}", last());
            plugin.setPropStr(prop[0], kept);
        }
    }
}
