/*
 * Robolectric tests for the identify helpers. Each test starts a separate JVM running the server
 * class from target/classes, and its first output line gives the HTTPS base URL. The tests cover
 * test-server selection, HTTPS posts and their headers, response envelope parsing, log posting,
 * preview size choice and bit rate.
 */
package com.netease.gl.glidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.GLGetPreviewParaUtil;
import com.netease.gl.glidentify.video.GLVideoQuality;
import com.netease.gl.glidentify.video.cameraview.Size;
import com.netease.gl.glidentify.video.utils.DLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The identify helpers, the HTTPS ones against the identify stand-in started here. */
@RunWith(RobolectricTestRunner.class)
public class GlIdentifyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Process server;
    private BufferedReader serverOut;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes",
                "standin.IdentifyServer").redirectErrorStream(true).start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = serverOut.readLine();
        base = line.substring(line.indexOf("https://"));
        GLIdentifyProfile.init(activity);
    }

    @After
    public void tearDown() {
        // The process is killed after each test, so every test gets a fresh server.
        server.destroy();
    }

    private List<String> post(String path, String body, boolean strict) throws Exception {
        List<String> answers = new ArrayList<>();
        if (strict) {
            HttpUtils.postHttpsStrict(base + path, body, answers::add);
        } else {
            HttpUtils.postHttps(base + path, body, answers::add);
        }
        // Polls up to 250 × 20 ms, about 5 s, idling the main looper so callbacks posted there can
        // deliver the answer.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }

    @Test
    public void onlyIstestOneTakesTheTestServer() {
        IdentifyData data = new IdentifyData();
        data.ext = new HashMap<>();
        // The Integer 1 selects the test URL, while the String "1" set below does not.
        data.ext.put("istest", 1);
        GLIdentifyProfile.setIdentifyData(data);
        assertTrue(HttpConstant.getUrlLog().startsWith("https://identify-test.example"));
        data.ext.put("istest", "1");
        GLIdentifyProfile.setIdentifyData(data);
        assertFalse(HttpConstant.getUrlLog().startsWith("https://identify-test.example"));
    }

    @Test
    public void postsReachTheServerWithTheClientHeaders() throws Exception {
        GLIdentifyProfile.setSDKToken("sdk-token");
        // The server echoes the device id back, so a known ANDROID_ID lets the header be checked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String answer = post("/identify/face", "{\"a\":1}", false).get(0);
        JSONObject result = new JSONObject(answer).getJSONObject("result");
        assertEquals("/identify/face", result.getString("path"));
        assertEquals("a1b2c3", result.getString("device"));
        assertEquals(1, result.getJSONObject("request").getInt("a"));

        // A strict post to a path the server does not know yields a null answer.
        assertNull(post("/unknown", "{}", true).get(0));
        List<String> none = new ArrayList<>();
        // An empty URL also gives the callback null, so a shorter wait of 50 × 20 ms is enough.
        HttpUtils.postHttpsStrict("", "{}", none::add);
        for (int i = 0; i < 50 && none.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(none.get(0));
    }

    @Test
    public void envelopeGivesThePayloadOnlyOnSuccess() {
        // The function gets the result JSON as a string: {"n":7} has 7 characters, so data is 7.
        GLResult<Integer> ok = HttpUtils.transform("{\"code\":200,\"result\":{\"n\":7}}", s -> s.length());
        assertTrue(ok.protoResult.isSuccess());
        assertEquals(Integer.valueOf(7), ok.data);
        // Code 403 is not a success, so data stays null even with a result present.
        GLResult<Integer> refused = HttpUtils.transform("{\"code\":403,\"msg\":\"no\",\"result\":{}}", s -> 1);
        assertFalse(refused.protoResult.isSuccess());
        assertNull(refused.data);
        // Invalid JSON, a missing result, and a function that throws all leave data null.
        assertNull(HttpUtils.transform("not json", s -> 1).data);
        assertNull(HttpUtils.transform("{\"code\":200}", s -> 1).data);
        assertNull(HttpUtils.transform("{\"code\":200,\"result\":1}", s -> {
            throw new IllegalStateException();
        }).data);
    }

    @Test
    public void logPostsReachTheLogEndpoint() throws Exception {
        // The property points log posts at the test server; it is cleared before the asserts run.
        System.setProperty("glidentify.server", base);
        IdentifyData data = new IdentifyData();
        data.account = "acc";
        GLIdentifyProfile.setIdentifyData(data);
        Map<String, Object> fields = new HashMap<>();
        fields.put("step", "start");
        DLog.postLog("identify_start", fields);
        DLog.postLog("page_view", "home", null, null);
        List<String> logs = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Reads server output until two "log " lines arrive or 10 s pass; checking ready() first
        // keeps readLine from blocking while the looper still needs idling.
        while (logs.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!serverOut.ready()) {
                Thread.sleep(20);
                continue;
            }
            String line = serverOut.readLine();
            if (line.startsWith("log ")) {
                logs.add(line);
            }
        }
        System.clearProperty("glidentify.server");
        assertEquals(2, logs.size());
        // substring(4) drops the "log " prefix, and the "data" field holds a further JSON string.
        JSONObject first = new JSONObject(logs.get(0).substring(4));
        JSONObject common = new JSONObject(first.getString("data"));
        assertEquals("acc", common.getString("account_id"));
        assertEquals("start", common.getString("step"));
        assertEquals("1", common.getString("source"));
        assertEquals("home", new JSONObject(new JSONObject(logs.get(1).substring(4)).getString("data")).getString("page_key"));
    }

    @Test
    public void previewSizes() {
        List<Size> sizes = Arrays.asList(new Size(480, 640), new Size(720, 1280), new Size(1080, 1920), new Size(720, 960));
        // HIGH picks 720x1280 from the four sizes, and LOW finds no match.
        assertEquals("720x1280", GLGetPreviewParaUtil.getPreviewSize(GLVideoQuality.HIGH, sizes).toString());
        assertNull(GLGetPreviewParaUtil.getPreviewSize(GLVideoQuality.LOW, sizes));
        // With the screen set to 1920 by 1080, the closest stream size has width 1080.
        ScreenUtil.screenMax = 1920;
        ScreenUtil.screenMin = 1080;
        assertEquals(1080, GLGetPreviewParaUtil.getStreamSizeApproachScreen(sizes).getWidth());
        // 720x1280 is 921600 pixels and gets 4147200, which is 4.5 per pixel; null gets 4608000.
        assertEquals(4147200, GLGetPreviewParaUtil.getVideoBitRate(new Size(720, 1280)));
        assertEquals(4608000, GLGetPreviewParaUtil.getVideoBitRate(null));
    }
}
