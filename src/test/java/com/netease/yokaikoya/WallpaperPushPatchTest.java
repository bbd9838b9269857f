/*
 * Exercises four features that Client wires together. The first is choosing the live wallpaper
 * through the system chooser and reporting the outcome to the engine. The second is the wallpaper
 * engine playing the saved video. The third is push broadcasts that set up a notification channel
 * and post messages. The fourth is HookClassLoaderHelper moving downloaded native libraries into
 * the app's own files when Client starts. Engine callbacks are read from the static
 * NativeInterface.heard list, which setUp clears. The video path is passed through the
 * g37_live_wall preferences, which the chooser flow writes and the wallpaper service reads.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neox.NativeInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The live wallpaper, push messages and the engine hot patch, as Client joins them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPushPatchTest {
    /**
     * The same application the Client activities run in, so preferences and granted permissions
     * set through it are the ones they see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NativeInterface.heard.clear();
    }

    /**
     * Starts the chooser for a fixed video path and returns the component it offered. With pick,
     * that component is set as the wallpaper, which needs the granted permission, and the result
     * is OK; without pick the result is CANCELED.
     */
    private ComponentName chooseWallpaper(Client client, boolean pick) {
        new G37VideoWallPaperManager().setToWallPaper(client, "/sdcard/video.mp4");
        ShadowActivity.IntentForResult chooser = shadowOf(client).getNextStartedActivityForResult();
        ComponentName offered = chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        if (pick) {
            shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
            WallpaperManager.getInstance(app).setWallpaperComponent(offered);
        }
        shadowOf(client).receiveResult(chooser.intent, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return offered;
    }

    @Test
    public void wallpaperChangeIsReportedBothWays() {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        // The first choice offers G37LiveWallPaperService. Picking it reports 1 and shows the
        // success toast.
        assertEquals(G37LiveWallPaperService.class.getName(), chooseWallpaper(client, true).getClassName());
        assertEquals("NativeOnAnyCallBack G37CreateLivePhoto 1", NativeInterface.heard.get(0));
        assertEquals(client.getString(R.string.g37_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        // The next offer is the second service, and a cancel reports 0.
        assertEquals(G37LiveWallPaperService2.class.getName(), chooseWallpaper(client, false).getClassName());
        assertEquals("NativeOnAnyCallBack G37CreateLivePhoto 0", NativeInterface.heard.get(1));
        // After the cancel the other service is offered again, and picking it is a change.
        assertEquals(G37LiveWallPaperService2.class.getName(), chooseWallpaper(client, true).getClassName());
        assertEquals("NativeOnAnyCallBack G37CreateLivePhoto 1", NativeInterface.heard.get(2));
        // The chosen path stays saved in the preferences that the wallpaper service reads.
        assertEquals("/sdcard/video.mp4", client.getSharedPreferences("g37_live_wall", 0).getString("path", null));
    }

    @Test
    public void wallpaperPlaysTheSavedVideoLooped() {
        // The path is saved before the service exists. The media info registers a 5000 ms source,
        // so the shadow player can prepare that path.
        app.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE).edit().putString("path", "/sdcard/video.mp4").commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/video.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Captures each player as it is created, because the engine's own player is not reachable
        // from the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.setupService(G37LiveWallPaperService2.class).onCreateEngine();
        // Creating the surface starts looped playback, and the test then shows that hiding the
        // wallpaper pauses it.
        engine.onSurfaceCreated(new TestHolder());
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
    }

    @Test
    public void pushMakesTheChannelAndShowsMessagesInFront() {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first device id creates no channel. The second creates the channel in its group, and
        // the MESSAGE broadcast then posts a notification with that title and the
        // ic_alarm_on_black_24dp icon.
        client.sendBroadcast(new Intent("com.netease.pushclient.NEW_DEVID").setPackage(app.getPackageName()).putExtra("devid", "huawei-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getNotificationChannel(client.getString(R.string.nxngpush_oppo_channel_id)));
        client.sendBroadcast(new Intent("com.netease.pushclient.NEW_DEVID").setPackage(app.getPackageName()).putExtra("devid", "oppo-1"));
        client.sendBroadcast(new Intent("com.netease.pushclient.MESSAGE").setPackage(app.getPackageName())
                .putExtra("title", "Event").putExtra("msg", "The festival starts"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(client.getString(R.string.nxngpush_oppo_group_id),
                manager.getNotificationChannel(client.getString(R.string.nxngpush_oppo_channel_id)).getGroup());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(client.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", app.getPackageName()),
                shown.getSmallIcon().getResId());
    }

    @Test
    public void downloadedLibrariesArePutInPlaceAtTheStart() throws Exception {
        // Three files are placed where downloads land. Only the two .so files are expected to
        // move.
        File downloads = new File(app.getExternalFilesDir(null), "neox_lib_new");
        downloads.mkdirs();
        for (String name : new String[] {"libclient.so", "libfmod.so", "readme.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(downloads, name))) {
                out.write(name.getBytes());
            }
        }
        // Building Client runs the install. The .so files end up in files/neox_lib_new and are
        // removed from the downloads, while readme.txt is not copied.
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        File patch = new File(client.getFilesDir(), "neox_lib_new");
        assertTrue(new File(patch, "libclient.so").isFile());
        assertTrue(new File(patch, "libfmod.so").isFile());
        assertFalse(new File(patch, "readme.txt").exists());
        assertFalse(new File(downloads, "libclient.so").exists());
        // The loader preferences record that the class loader change did not take, and
        // m_need_use_new_so stays false.
        SharedPreferences prefs = client.getSharedPreferences("neox_native_lib_loader", 0);
        assertFalse(prefs.getBoolean("isClassLoaderHacked", true));
        // Robolectric's class loader is no platform one: the hack's failure is recorded.
        assertTrue(prefs.getString("msg", ""), prefs.getString("msg", "").startsWith("neox_native_lib_loader_false\njava.lang.NoSuchFieldException"));
        assertFalse(HookClassLoaderHelper.m_need_use_new_so);

        // After a failed load was noted, the next start clears the patch folder.
        prefs.edit().putString("lastMsg", "crash").commit();
        // With lastMsg set, the patch folder is emptied but left in place.
        new HookClassLoaderHelper().installDownloadedSo(client, app.getExternalFilesDir(null).getPath());
        assertNotNull(patch.list());
        assertEquals(0, patch.list().length);

        // A copy that fails leaves no library in its place and keeps the download.
        prefs.edit().remove("lastMsg").commit();
        // A directory standing where libclient.so would be copied makes that copy fail.
        new File(patch, "libclient.so/in-the-way").mkdirs();
        // An empty download with the same name is created to try again.
        new FileOutputStream(new File(downloads, "libclient.so")).close();
        new HookClassLoaderHelper().installDownloadedSo(client, app.getExternalFilesDir(null).getPath());
        assertTrue(new File(downloads, "libclient.so").exists());
    }

    /** A surface holder for a wallpaper engine outside a real window. */
    private static class TestHolder implements SurfaceHolder {
        /**
         * getSurface returns this one Surface. The canvas methods return null, the frame is an
         * empty Rect and the setters do nothing.
         */
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }
    }
}
