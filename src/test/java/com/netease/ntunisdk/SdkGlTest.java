/*
 * Exercises SdkGl and the GL open API under Robolectric by installing a GL package into the shadow
 * package manager with a signature, a launcher activity and a godlike_open_sdk_version meta-data
 * level. Shares are checked through the Intent the activity starts, failures through shareFinished
 * entries in SdkMgr.heard. The GL package must carry the certificate from godlikeshare.properties,
 * and sharing also fails at level 0; the level decides whether images go as content URIs or file
 * paths. Each test starts with heard cleared and a new SdkGl whose APPID is gl-app-1.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.godlikeshare.CheckSumUtil;
import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.IGodLikeOpenApi;
import com.netease.godlikeshare.SendMessageToGL;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing to the GL app through SdkGl, with a GL package installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class SdkGlTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects init result codes; a successful init leaves [0].
     */
    private final List<Integer> inits = new ArrayList<>();
    private SdkGl gl;

    @Before
    public void setUp() {
        SdkMgr.heard.clear();
        gl = new SdkGl(activity);
        gl.setPropStr("APPID", "gl-app-1");
    }

    /** Installs com.netease.gl, signed with the configured certificate or with another one. */
    private void installGl(boolean signedAsConfigured, int sdkLevel) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/godlikeshare.properties")) {
            settings.load(in);
        }
        String certificate = settings.getProperty("gl.certificate");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.netease.gl";
        // Replacing 'a' with 'b' gives a signature that differs from the configured one.
        info.signatures = new Signature[] {new Signature(signedAsConfigured ? certificate : certificate.replace('a', 'b'))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.netease.gl";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("godlike_open_sdk_version", sdkLevel);
        // Installing again under the same package name replaces the earlier info, which is how
        // tests switch signature or level mid-test.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.netease.gl", "com.netease.gl.Main");
        // A launcher activity with a MAIN/LAUNCHER filter lets openGLAPP resolve and start the
        // package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private ShareInfo share(String type, int channel) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setShareChannel(channel);
        info.setTitle("Yokai");
        info.setText("Come and play");
        return info;
    }

    private Intent sent() {
        // Pops the next started Intent, or null when none was started, so each call consumes one
        // share.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void initAndFixedLogin() {
        // Before init and with no GL installed there is no platform.
        assertFalse(gl.hasPlatform("GodLike"));
        gl.init(inits::add);
        assertEquals("[0]", inits.toString());
        assertEquals(1, gl.getPropInt("FEATURE_HAS_SHARE", 0));
        gl.login();
        // Login needs no GL: it answers at once with code 0 and the fixed uid GlsdkUid.
        assertEquals("[loginDone glsdk 0]", SdkMgr.heard.toString());
        assertEquals("GlsdkUid", gl.getLoginUid());
    }

    @Test
    public void platformOnlyWithTheTrustedGlApp() throws Exception {
        gl.init(inits::add);
        assertFalse(gl.hasPlatform("GodLike"));
        installGl(false, 5);
        assertFalse(gl.hasPlatform("GodLike"));
        installGl(true, 5);
        assertTrue(gl.hasPlatform("GodLike"));
        assertFalse(gl.hasPlatform("Other"));
        // The supported level is read from the installed package's meta-data.
        assertEquals(5, GLAPIFactory.createGLAPI("gl-app-1", activity).getGLAppSupportAPI());
    }

    @Test
    public void textGoesToTheGlEntryWithChecksum() throws Exception {
        installGl(true, 5);
        gl.init(inits::add);
        gl.share(share("TYPE_TEXT_ONLY", 124));
        Intent intent = sent();
        assertEquals(new ComponentName("com.netease.gl", "com.netease.gl.open.GLEntryActivity"), intent.getComponent());
        // Channel 124 gives scene 0; text-only gives type 1.
        assertEquals(0, intent.getIntExtra(SendMessageToGL.SCENE_FIELD, -1));
        assertEquals(1, intent.getIntExtra(SendMessageToGL.TYPE_FIELD, -1));
        assertEquals("Come and play", intent.getStringExtra("_glmessage_text"));
        assertEquals(5, intent.getIntExtra("_glmessage_sdkVersion", 0));
        // The checksum covers the send-request URL with the app id, level 5 and the game's package
        // name.
        assertArrayEquals(CheckSumUtil.getCheckSum("gl://sendreq?appid=gl-app-1", 5, activity.getPackageName()),
                intent.getByteArrayExtra("_glmmessage_checksum"));
        assertTrue(SdkMgr.heard.isEmpty());
    }

    @Test
    public void imagesGoAsUrisOrPathsByTheGlLevel() throws Exception {
        // A real 2x2 PNG file so the image path exists when shared.
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        installGl(true, 5);
        gl.init(inits::add);
        ShareInfo info = share("TYPE_IMAGE", 125);
        // Two paths joined by ';' make two images.
        info.setImage(png.getPath() + ";" + png.getPath());
        gl.share(info);
        Intent intent = sent();
        // Channel 125 gives scene 1.
        assertEquals(1, intent.getIntExtra(SendMessageToGL.SCENE_FIELD, -1));
        assertEquals(2, intent.getIntExtra("_glmessage_post_images_uri_size", 0));
        // At level 5 each image goes as a content URI under the app's files path.
        assertEquals("content://com.netease.yokaikoya.glshare/files/shot.png", intent.getStringExtra("_glmessage_post_images_uri_0"));

        // Level 4 sends file paths instead; index 1 is the second of the two.
        installGl(true, 4);
        gl.share(info);
        assertEquals(png.getPath(), sent().getStringExtra("_glmessage_post_images_path_1"));

        // With no path but a bitmap, the image goes as data, one entry.
        info.setImage("");
        info.setShareBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        gl.share(info);
        assertEquals(1, sent().getIntExtra("_glmessage_post_images_data_size", 0));
    }

    @Test
    public void musicVideoAndLinkCarryTheirUrls() throws Exception {
        installGl(true, 5);
        gl.init(inits::add);
        ShareInfo music = share("TYPE_MUSIC", 124);
        music.setMusicUrl("https://music.example/song.mp3");
        gl.share(music);
        Intent intent = sent();
        // Music is type 5 and carries the title; link below is type 4.
        assertEquals(5, intent.getIntExtra(SendMessageToGL.TYPE_FIELD, -1));
        assertEquals("Yokai", intent.getStringExtra("_glmessage_post_title"));
        ShareInfo video = share("TYPE_VIDEO", 124);
        video.setVideoUrl("https://video.example/clip.mp4");
        gl.share(video);
        assertEquals("https://video.example/clip.mp4", sent().getStringExtra("_glmessage_post_videoUrl"));
        ShareInfo link = share("TYPE_LINK", 124);
        link.setLink("https://game.example");
        gl.share(link);
        assertEquals(4, sent().getIntExtra(SendMessageToGL.TYPE_FIELD, -1));
    }

    @Test
    public void sharesFailWithoutATrustedCurrentGl() throws Exception {
        gl.init(inits::add);
        // Four failures follow: null info, no GL, wrong signature, level 0; each reports
        // shareFinished false and none starts an activity.
        gl.share(null);
        gl.share(share("TYPE_TEXT_ONLY", 124));
        installGl(false, 5);
        gl.share(share("TYPE_TEXT_ONLY", 124));
        installGl(true, 0);
        gl.share(share("TYPE_TEXT_ONLY", 124));
        assertEquals(4, SdkMgr.heard.stream().filter("shareFinished glsdk false"::equals).count());
        assertNull(sent());
        // An unknown type builds no message, and nothing is sent.
        installGl(true, 5);
        // An unknown type sends nothing and, unlike the cases above, is not counted.
        gl.share(share("TYPE_OTHER", 124));
        assertNull(sent());
        // Channel 7 gives an empty special channel.
        assertEquals("", gl.specialShareChannel(share("TYPE_TEXT_ONLY", 7)));
    }

    @Test
    public void glAnswerReachesTheHandlerOnlyWhenChecked() throws Exception {
        installGl(true, 5);
        // The API is built directly, without SdkGl, to test reply handling alone.
        IGodLikeOpenApi api = GLAPIFactory.createGLAPI("gl-app-1", activity);
        List<SendMessageToGL.Resp> answers = new ArrayList<>();
        Intent reply = new Intent()
                .putExtra("_glmessage_content", "gl://resp")
                .putExtra("_glmessage_sdkVersion", 5)
                .putExtra("_glmessage_app_package", "com.netease.gl")
                .putExtra("_godlikeapi_command_type", 1)
                .putExtra(SendMessageToGL.ERRCODE_FIELD, 0);
        // A checksum over a different content URL is rejected and the handler is not called.
        reply.putExtra("_glmmessage_checksum", CheckSumUtil.getCheckSum("gl://other", 5, "com.netease.gl"));
        assertFalse(api.handleIntent(reply, answers::add));
        reply.putExtra("_glmmessage_checksum", CheckSumUtil.getCheckSum("gl://resp", 5, "com.netease.gl"));
        assertTrue(api.handleIntent(reply, answers::add));
        assertEquals(0, answers.get(0).errCode);
        // The same valid reply is rejected once the installed GL carries another signature, so
        // answers keeps one entry.
        installGl(false, 5);
        assertFalse(api.handleIntent(reply, answers::add));
        assertEquals(1, answers.size());
    }

    @Test
    public void openGlLaunchesIt() throws Exception {
        IGodLikeOpenApi api = GLAPIFactory.createGLAPI("gl-app-1", activity);
        // With no GL installed there is nothing to launch.
        assertFalse(api.openGLAPP());
        installGl(true, 5);
        assertTrue(api.openGLAPP());
        assertEquals("com.netease.gl", sent().getComponent().getPackageName());
    }
}
