/*
 * Drives the Client activity under Robolectric. Each test opens the web dialog through
 * openWebView, finds the WebView and header buttons by walking the dialog's view tree, and then
 * acts through shadows, clicks or key events. Calls the code makes to the game engine are checked
 * as strings in NativeInterface.heard, a static list that setUp empties so that indexes count from
 * each test's own first call. Links, downloads and the file chooser are reached through the
 * clients the code installed on the shadowed WebView; the last tests cover the image download and
 * the separate NeoXWebViewActivity.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.netease.neox.NativeInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-game web dialog as Client opens it, and the stand-alone web activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewsTest {
    /**
     * Robolectric's WebView never fetches this page; the shadow only records the URL, so tests can
     * compare it and no server has to answer.
     */
    private static final String PAGE = "http://127.0.0.1:9/page.html";
    private Client client;

    @Before
    public void setUp() {
        NativeInterface.heard.clear();
        // setup() runs create, start and resume, so Client is showing before a test opens its
        // dialog on top of it.
        client = Robolectric.buildActivity(Client.class).setup().get();
    }

    private Dialog open(String url) {
        client.openWebView(url, 0, 60);
        // ShadowDialog gives the last dialog shown, so this works whether openWebView builds a new
        // dialog or shows a kept one again, as the delayed-removal test relies on.
        return ShadowDialog.getLatestDialog();
    }

    private static WebView webView(View root) {
        // Searches depth first and returns the first visible WebView; a hidden or gone WebView is
        // passed over, and null means none was found.
        if (root instanceof WebView && root.getVisibility() == View.VISIBLE) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The header button showing the picture of that drawable. */
    private static View button(View root, int drawable) {
        // A match is the view whose background was inflated from that drawable id; its parent is
        // returned, so the click goes to the view that holds the picture.
        if (root.getBackground() != null && shadowOf(root.getBackground()).getCreatedFromResId() == drawable) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void back(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // A down and then an up event go through the decor view, as a real key press would, so the
        // dialog's key handling sees the whole press.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void dialogOpensThePageAndItsButtonsWork() {
        Dialog dialog = open(PAGE);
        // Opening the page first asks the engine for a user agent, before any other call is heard.
        assertTrue(NativeInterface.heard.get(0).startsWith("NativeCallGameCallback on_get_android_webview_useragent "));
        View root = dialog.getWindow().getDecorView();
        ShadowWebView page = shadowOf(webView(root));
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The app tag is appended to the WebView's user agent.
        assertTrue(webView(root).getSettings().getUserAgentString().endsWith(" app/netease_yys"));
        button(root, R.drawable.neox_webview_btn_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());
        // The back button only calls goBack when the page has history, so the shadow is told it
        // has some.
        page.setCanGoBack(true);
        button(root, R.drawable.neox_webview_btn_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        button(root, R.drawable.neox_webview_btn_close).performClick();
        // Close reports on_close_webview with an empty argument, heard right after the user-agent
        // call, and dismisses the dialog.
        assertEquals("NativeCallGameCallback on_close_webview ", NativeInterface.heard.get(1));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void backGoesBackThenCloses() {
        Dialog dialog = open(PAGE);
        ShadowWebView page = shadowOf(webView(dialog.getWindow().getDecorView()));
        page.setCanGoBack(true);
        back(dialog);
        assertEquals(1, page.getGoBackInvocations());
        // With no history left the same key closes the dialog instead, and the close report is the
        // last call heard.
        page.setCanGoBack(false);
        back(dialog);
        assertTrue(!dialog.isShowing());
        assertEquals("NativeCallGameCallback on_close_webview ", NativeInterface.heard.get(NativeInterface.heard.size() - 1));
    }

    @Test
    public void engineRunsJavaScriptAndCanKeepTheDialogForALaterPage() {
        Dialog dialog = open(PAGE);
        client.executeWebViewJS("ready()", 0);
        // The script is handed to the page as a javascript: URL.
        assertEquals("javascript:ready()", shadowOf(webView(dialog.getWindow().getDecorView())).getLastEvaluatedJavascript());
        // With delayed removal on, back hides the dialog but keeps it, and the next open shows
        // that same Dialog with the new URL.
        client.setWebViewDelayRemove(true);
        back(dialog);
        assertEquals(dialog, open(PAGE + "?next"));
        client.setWebViewDelayRemove(false);
        back(dialog);
        // Once removal is off and the dialog is closed again, opening builds a new Dialog.
        assertTrue(dialog != open(PAGE));
    }

    @Test
    public void linksGoToTheGameOrOutsideApps() {
        WebView view = webView(open(PAGE).getWindow().getDecorView());
        // A yysp: link is kept from the WebView (true) and passed whole to the engine as
        // on_override_url.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "yysp://shop?id=1"));
        assertEquals("NativeCallGameCallback on_override_url yysp://shop?id=1", NativeInterface.heard.get(1));
        // A market: link also stays out of the WebView and starts an activity whose data is that
        // URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(client.getApplication()).getNextStartedActivity().getDataString());
        // Plain https links return false, so the WebView loads them itself.
        assertTrue(!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://game.example/next"));
        shadowOf(view).getDownloadListener().onDownloadStart("https://game.example/a.apk", "ua", "", "application/vnd.android.package-archive", 10);
        // An APK download is handed to another app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(client.getApplication()).getNextStartedActivity().getAction());
        // A download no installed app can open is dropped, in the dialog and in the activity.
        shadowOf(client.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // these calls pass only if the code skips that case; the activity below is only
        // constructed, not created.
        shadowOf(view).getDownloadListener().onDownloadStart("https://game.example/b.apk", "ua", "", "application/vnd.android.package-archive", 10);
        Robolectric.buildActivity(NeoXWebViewActivity.class).get().onDownloadStart("https://game.example/b.apk", "ua", "", "", 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void fileInputTakesGalleryPicksOrAScaledCapture() throws Exception {
        // This test runs in legacy graphics, where ShadowBitmapFactory size hints apply, instead
        // of the class's native mode.
        WebView view = webView(open(PAGE).getWindow().getDecorView());
        List<Uri[]> given = new ArrayList<>();
        ValueCallback<Uri[]> callback = given::add;
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(client).getNextStartedActivityForResult();
        // The chooser is started for a result under request code 2222, so its answer comes back to
        // Client under that code.
        assertEquals(2222, chooser.requestCode);
        // The first initial intent is the camera capture; its EXTRA_OUTPUT is a content URI from
        // the app's own provider.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.netease.yokaikoya.g37provider", output.getAuthority());

        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        picked.setClipData(clip);
        // receiveResult delivers the answer to Client as if the chooser had returned; both
        // ClipData items reach the page's callback as one array.
        shadowOf(client).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertEquals(2, given.get(0).length);

        // The camera writes the capture; it comes back scaled to at most 1024 px.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(client).getNextStartedActivityForResult();
        // The provider URI's last segment names the file under res/picked_img in the external
        // files folder; the test stands in for the camera by writing a 2000 by 1000 PNG there.
        File captured = new File(client.getExternalFilesDir(null), "res/picked_img/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(captured)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric's MediaStore reads no provider: it is told the size of the picture G37FileProvider serves.
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 2000, 1000);
        // RESULT_OK with no data is taken as the capture, and the page gets a file URI rather than
        // the content URI.
        shadowOf(client).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(captured), given.get(1)[0]);
        byte[] scaled = Files.readAllBytes(captured.toPath());
        // The width comes down from 2000 to 1024, and the scaled image is written back over the
        // captured file.
        assertEquals(1024, BitmapFactory.decodeByteArray(scaled, 0, scaled.length).getWidth());
    }

    @Test
    public void savedImageGoesToTheGallery() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served, as a 4 by 4 PNG; any other path, such as /missing.png, gets
        // HttpServer's 404.
        server.createContext("/img.png", ex -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] png = bytes.toByteArray();
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            open(PAGE);
            NeoXWebView web = new NeoXWebView(client, 800);
            // downloadNet returns true when the picture was fetched and saved, false otherwise,
            // and reports either result by a toast.
            assertTrue(web.downloadNet("http://127.0.0.1:" + server.getAddress().getPort() + "/img.png"));
            // The toast is posted to the main looper, so the looper is idled before its text is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertTrue(!web.downloadNet("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void keyboardReachesTheEngineUnlessThePageResizes() {
        open(PAGE);
        // While the dialog is open, the keyboard height goes to the engine; hiding sends an empty
        // argument.
        client.onVirtualKeyboardShown(500);
        assertEquals("NativeOnAnyCallBack webview_keyboard_show 500", NativeInterface.heard.get(1));
        client.onVirtualKeyboardHidden();
        assertEquals("NativeOnAnyCallBack webview_keyboard_hide ", NativeInterface.heard.get(2));
        // With update_input_webview_size=1 this stops: the count stays at 3, so neither the reopen
        // nor the next keyboard event reached the engine.
        client.openWebView(PAGE + "?update_input_webview_size=1", 0, 60);
        client.onVirtualKeyboardShown(500);
        assertEquals(3, NativeInterface.heard.size());
    }

    @Test
    public void activityOpensWithItsExtrasAndBackCloses() {
        // The activity takes its URL and orientation from intent extras; orientation 1 gives
        // sensor portrait.
        Intent intent = new Intent(client, NeoXWebViewActivity.class).putExtra("url", PAGE).putExtra("orientation", 1);
        ActivityController<NeoXWebViewActivity> controller = Robolectric.buildActivity(NeoXWebViewActivity.class, intent).setup();
        NeoXWebViewActivity activity = controller.get();
        WebView view = webView(activity.getWindow().getDecorView());
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(view).setCanGoBack(true);
        // onKeyDown is called directly: back goes back while there is history, otherwise the
        // activity finishes and reports the close to the engine.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals("NativeCallGameCallback on_close_webview ", NativeInterface.heard.get(NativeInterface.heard.size() - 1));
    }
}
