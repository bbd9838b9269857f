/*
 * Drives GmBridge the way the game would, with a set-up plain Activity as the host. Each test
 * makes a bridge call, lets queued work run, and then checks one of three things: the intent of
 * the page that started, the float button views added to the activity's content view, or the
 * callbacks recorded in the heard list. The token request callback only records "doRequest". A
 * test therefore plays the server's part by calling setGenTokenResponse itself. GmSettings flags
 * are static and pick which page variant opens, so tearDown resets them before the bridge is
 * destroyed.
 */
package com.netease.unisdk.gmbridge5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;
import com.netease.unisdk.gmbridge5.aidl.GMBridgeService;
import com.netease.unisdk.gmbridge5.data.I18nInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's calls on GmBridge, with its pages, float button and IPC. */
@RunWith(RobolectricTestRunner.class)
public class GmBridgeTest {
    /**
     * Token response with two menus. The refer of each menu ("help", "report") is what a chosen
     * menu puts into the page URL's refer parameter.
     */
    private static final String TOKEN = "{\"token\":\"t1\",\"url\":\"http://127.0.0.1:9/gm\",\"menus\":"
            + "[{\"menu_id\":\"m1\",\"name\":\"Help\",\"refer\":\"help\"},{\"menu_id\":\"m2\",\"name\":\"Report\",\"refer\":\"report\"}]}";
    /**
     * This is a field initializer, and JUnit makes a new test instance for each test method, so
     * each test gets its own activity, already taken through setup.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks are recorded in call order. Tests compare its toString, so "[doRequest]" means
     * exactly one token request and nothing else.
     */
    private final List<String> heard = new ArrayList<>();
    private GmBridge bridge;

    @Before
    public void setUp() {
        bridge = new GmBridge(game);
        // The request is only recorded. Nothing answers it until a test calls setGenTokenResponse.
        bridge.setTokenRequest(() -> heard.add("doRequest"));
    }

    @After
    public void tearDown() {
        // These fields are static and outlive the test instance. Without the reset, a later test
        // would open the Ex2 or Ex3 variant instead of GMWebviewActivity.
        GmSettings.THEME_TRANSLUCENT = 0;
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = 0;
        bridge.destroy();
    }

    /**
     * Alternates a 20 ms real sleep with draining the main looper, ten times, so work that arrives
     * only after real time has passed (about 200 ms in all) still runs before the next assertion.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Pops the next activity start the application recorded. It returns null when none is left,
     * which is how a test shows that no page opened.
     */
    private Intent opened() {
        return shadowOf(game.getApplication()).getNextStartedActivity();
    }

    /**
     * Relies on the float button being the last child added to the content view. Inside it, child
     * 0 is the menu list and child 1 holds the clickable button (child 0) and the red dot (child
     * 1).
     */
    private ViewGroup floatButton() {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void pageOpensInTheChosenVariant() throws Exception {
        // With both flags at 0 the plain GMWebviewActivity opens, and the URL is passed unchanged
        // in the GM_WEBVIEW_URL extra.
        bridge.openGMPage("http://127.0.0.1:9/faq");
        Intent intent = opened();
        assertEquals(GMWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/faq", intent.getStringExtra("GM_WEBVIEW_URL"));
        // THEME_TRANSLUCENT = 1 alone switches the target to the Ex2 variant.
        GmSettings.THEME_TRANSLUCENT = 1;
        bridge.openGMPage("http://127.0.0.1:9/faq");
        assertEquals(GMWebviewActivityEx2.class.getName(), opened().getComponent().getClassName());
        // Adding GM_WEBVIEW_SINGLE_PROCESS = 1 on top of the translucent flag picks Ex3. Debug and
        // language are set and settled first, and both then appear in that intent.
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = 1;
        bridge.setDebug(true);
        bridge.setLanguage("zh");
        settle();
        bridge.openGMPage("http://127.0.0.1:9/faq");
        intent = opened();
        assertEquals(GMWebviewActivityEx3.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("NGLOG_ISDEBUG", false));
        assertEquals("zh", ((I18nInfo) intent.getSerializableExtra("GM_I18N_INFO")).language);
        // Opening the Ex3 page also binds exactly one service connection.
        assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void pageWaitsForTheTokenThenOpens() throws Exception {
        // A bare refer such as "faq" needs a token first. The bridge asks for one, shows a waiting
        // dialog and opens nothing until the response comes.
        bridge.setRoleId("r1");
        bridge.openGMPage("faq");
        settle();
        assertEquals("[doRequest]", heard.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(opened());
        // The response builds the URL from three parts: its token "t1", the role id set earlier,
        // and the text passed to openGMPage as refer. The waiting dialog then closes.
        bridge.setGenTokenResponse(TOKEN);
        settle();
        Uri url = Uri.parse(opened().getStringExtra("GM_WEBVIEW_URL"));
        assertEquals("t1", url.getQueryParameter("token"));
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals("faq", url.getQueryParameter("refer"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void floatButtonAsksForMenusAndOpensOne() throws Exception {
        bridge.setFloatBtnVisible(true);
        settle();
        // Clicking the button before any menus are known asks for a token, and the menus arrive
        // with the response.
        ViewGroup button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        ((ViewGroup) button.getChildAt(1)).getChildAt(0).performClick();
        settle();
        assertEquals("[doRequest]", heard.toString());
        bridge.setGenTokenResponse(TOKEN);
        settle();
        // The token's menus fill the list in the order they come, so child 1 is "Report". Clicking
        // it opens a page with refer "report".
        LinearLayout menu = (LinearLayout) button.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Report", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        settle();
        assertEquals("report", Uri.parse(opened().getStringExtra("GM_WEBVIEW_URL")).getQueryParameter("refer"));

        // Pause hides the button and resume shows it again, but resume shows it only while it is
        // meant to be visible. After setFloatBtnVisible(false), resume leaves it GONE.
        bridge.sdkOnPause();
        assertEquals(View.GONE, button.getVisibility());
        bridge.sdkOnResume();
        assertEquals(View.VISIBLE, button.getVisibility());
        bridge.setFloatBtnVisible(false);
        settle();
        bridge.sdkOnResume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void messagesShowRedDots() throws Exception {
        // Sends three messages: one with a single menu_id, one with a msgs array of two entries,
        // and one that is not JSON. The malformed message does not stop the others, and the dot
        // ends up VISIBLE with the text "2".
        bridge.receiveMessage("{\"menu_id\":\"m1\"}");
        bridge.receiveMessage("{\"msgs\":[{\"menu_id\":\"m2\"},{\"menu_id\":\"m1\"}]}");
        bridge.receiveMessage("not json");
        settle();
        TextView dot = (TextView) ((ViewGroup) floatButton().getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("2", dot.getText().toString());
    }

    @Test
    public void pageUsesLanguageAndTellsItsClose() throws Exception {
        // Both settings are made before the page opens. The page built from the captured intent
        // then labels its close button in the zh text and loads the URL into its WebView.
        bridge.setLanguage("zh");
        bridge.setWebCloseListener(() -> heard.add("closed"));
        settle();
        bridge.openGMPage("http://127.0.0.1:9/faq");
        ActivityController<GMWebviewActivity> page = Robolectric.buildActivity(GMWebviewActivity.class, opened()).setup();
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("关闭", ((Button) layout.getChildAt(0)).getText().toString());
        assertEquals("http://127.0.0.1:9/faq", shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
        // Destroying the bridge finishes the open page. The close listener fires, and the static
        // instance is cleared, only once the page itself goes through destroy.
        bridge.destroy();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[closed]", heard.toString());
        assertNull(GMWebviewActivity.getInstance());
    }

    @Test
    public void destroyReachesThePageInItsOwnProcess() throws Exception {
        // The service binding is routed to a real GMBridgeService binder, so a "destroy" sent
        // through the bridge's IPC manager reaches the Ex3 page, which then finishes.
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = 1;
        GMBridgeService service = Robolectric.setupService(GMBridgeService.class);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, GMBridgeService.class), service.onBind(null));
        bridge.openGMPage("http://127.0.0.1:9/faq");
        settle();
        ActivityController<GMWebviewActivityEx3> page = Robolectric.buildActivity(GMWebviewActivityEx3.class, opened()).setup();
        bridge.getIPCManager().send("destroy");
        settle();
        assertTrue(page.get().isFinishing());
    }
}
