/*
 * Checks G37Misc, the object the engine calls into, with a set-up Client activity as its context.
 * NativeInterface.heard collects the text of each callback sent back to the engine, and most tests
 * read its last entry. Because that list is static, setUp empties it before each test. Each test
 * covers one area: screen recording through the consent activity and a foreground service, NFC
 * reader mode, package and system facts, camera sizes, notification permission, settings intents,
 * gallery inserts, a token read from another provider, and JSON-driven init calls. The results of
 * those calls show up as printed text, static fields or engine callbacks.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Size;

import com.netease.htprotect.HTProtect;
import com.netease.neox.NativeInterface;
import com.netease.testing.OneRowProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The engine's calls into G37Misc, with the launcher activity as its context. */
@RunWith(RobolectricTestRunner.class)
public class G37MiscTest {
    private Client client;
    private G37Misc misc;

    @Before
    public void setUp() {
        // heard is static, so entries from an earlier test would otherwise still be there.
        NativeInterface.heard.clear();
        client = Robolectric.buildActivity(Client.class).setup().get();
        misc = new G37Misc(client);
    }

    /**
     * Throws an index error if nothing was heard. Tests call it only after a callback is expected.
     */
    private String lastHeard() {
        return NativeInterface.heard.get(NativeInterface.heard.size() - 1);
    }

    @Test
    public void screenRecordingStartsAfterConsentAndStops() {
        // The first start returns 0 and asks the player for consent. A second start while that
        // request is pending returns -1.
        assertEquals(0, misc.startScreenRecording(720, 1280, 30, 1, 4000000, -1, client.getFilesDir() + "/rec.mp4"));
        assertEquals(-1, misc.startScreenRecording(720, 1280, 30, 1, 4000000, -1, "again.mp4"));
        ShadowActivity shadow = shadowOf(client);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // The system runs the foreground service the app started.
        Intent started = shadowOf(client.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        // Once the command is processed, the service runs in the foreground with the media
        // projection type, and isScreenRecording reads 1.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
        assertEquals(1, misc.isScreenRecording());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.get().getForegroundServiceType());
        // Stopping asks the system to stop the service. The flag goes back to 0 only after the
        // service is destroyed.
        misc.stopScreenRecording();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(client.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(0, misc.isScreenRecording());
    }

    @Test
    public void screenRecordingRefusedStaysOff() {
        // Refused consent starts no service and leaves recording off. A new start is then accepted
        // with 0 again, so the refusal leaves nothing pending.
        misc.startScreenRecording(720, 1280, 30, 1, 4000000, -1, "x.mp4");
        ShadowActivity shadow = shadowOf(client);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(client.getApplication()).getNextStartedService());
        assertEquals(0, misc.isScreenRecording());
        assertEquals(0, misc.startScreenRecording(720, 1280, 30, 1, 4000000, -1, "x.mp4"));
    }

    @Test
    public void nfcOffAnswersMinusOneAndATagIsReported() {
        // NFC hardware and the feature are present but the adapter is disabled. A scan then
        // reports -1 to on_nfc_readed straight away.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(client.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        misc.nfcStartScan();
        assertEquals("NativeCallGameCallback on_nfc_readed -1", lastHeard());

        // With the adapter enabled, the scan switches it to reader mode, and a discovered tag is
        // delivered to the same callback.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(client));
        nfc.setEnabled(true);
        misc.nfcStartScan();
        assertTrue(nfc.isInReaderMode());
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        // A tag without NDEF reaches the game as the failure's text.
        assertTrue(lastHeard(), lastHeard().startsWith("NativeCallGameCallback on_nfc_readed java.lang."));
    }

    @Test
    public void deviceFacts() {
        // These values come from the test package and Robolectric's SDK level 35. An unknown
        // sysinfo key and the IMSI both come back as empty strings, and a null argument to the
        // install check gives false.
        assertEquals("1", misc.getVersionCode());
        assertEquals("1.0", misc.getVersionName());
        assertEquals("35", misc.getSysInfo("SystemVersion"));
        assertEquals("", misc.getSysInfo("Other"));
        assertEquals("", misc.getIMSI());
        assertFalse(misc.isHasInstallPermissionWithO(null));
    }

    @Test
    public void cameraSizesNeedPermissionAndABackCamera() {
        // Returns null in three cases: without the camera permission, with it but no cameras, and
        // while the back camera has no stream configuration map. Only a back camera's output sizes
        // give a result, as {width, height}, so the single 1280x720 size becomes {1280, 720}.
        assertNull(misc.getSupportCameraSize());
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNull(misc.getSupportCameraSize());

        // A front camera is registered alongside the back one, so the result depends on
        // LENS_FACING and not on there being only one camera.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager manager = (CameraManager) client.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("1", front);
        shadowOf(manager).addCamera("0", back);
        assertNull(misc.getSupportCameraSize());
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).build());
        assertArrayEquals(new int[] {1280, 720}, misc.getSupportCameraSize());
    }

    @Test
    public void notificationPermissionFollowsTheSwitch() {
        // G37_NOTICE reads 1 while notifications are enabled and 0 once they are switched off.
        // CAMERA is never granted in this test, so that check is false.
        assertEquals(1, misc.getPermission("G37_NOTICE"));
        shadowOf((NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(0, misc.getPermission("G37_NOTICE"));
        assertFalse(misc.CheckSelfPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void settingsPages() {
        // 1 opens this package's app details page, and 0 opens its notification settings with the
        // package name as an extra.
        misc.openAppSetting(1);
        Intent details = shadowOf(client.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + client.getPackageName(), details.getDataString());
        misc.openAppSetting(0);
        Intent notice = shadowOf(client.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notice.getAction());
        assertEquals(client.getPackageName(), notice.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        // A real 4x4 PNG is written first, so the call has an actual image file to read.
        File png = new File(client.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        misc.saveImageToAlbum(png.getPath());
        ShadowContentResolver resolver = shadowOf(client.getContentResolver());
        // Only the first insert is checked. It targets external images, and its display name is
        // "yys_" followed by 14 digits.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertTrue(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("yys_\\d{14}"));
    }

    @Test
    public void tokenIsReadFromAnotherAppsProvider() {
        // The provider registered under that authority returns one row. The named column's value
        // comes back, while a missing column or an unregistered authority gives "" instead of
        // throwing.
        ShadowContentResolver.registerProviderInternal("godlike.example", new OneRowProvider("token", "t-42"));
        assertEquals("t-42", misc.getAndroidGodlikeToken("content://godlike.example/token", "token"));
        assertEquals("", misc.getAndroidGodlikeToken("content://godlike.example/token", "missing"));
        assertEquals("", misc.getAndroidGodlikeToken("content://nobody.example/token", "token"));
    }

    @Test
    public void antiCheatGetsTheKeyAndTheRoleFromItsJson() {
        // The first argument ends up as the protection library's app key.
        misc.nep_init("key-1", "guopan");
        assertEquals("key-1", HTProtect.sAppKey);
        // System.out is swapped so the printed role line can be captured. The finally block puts
        // the console back even if a call throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            misc.nep_setRoleInfo("{\"roleId\":\"r7\",\"roleName\":\"Aki\",\"roleAccount\":\"acc\",\"roleServer\":\"s1\",\"gameJson\":\"{}\"}");
            misc.nep_setRoleInfo("not json");
        } finally {
            System.setOut(console);
        }
        // Exactly one line is printed, so the malformed call prints nothing. The JSON carries no
        // serverId, and the line shows 0 for it.
        assertEquals("HTProtect.setRoleInfo roleId=r7 roleName=Aki roleAccount=acc roleServer=s1 serverId=0 gameJson={}",
                printed.toString().trim());
        assertEquals("r7", HTProtect.sRoleId);
    }

    @Test
    public void riskTokenReachesTheEngine() {
        // Malformed JSON sends nothing to the engine. Valid JSON reports 200, with the nested
        // extra JSON appearing as a Java Map prints it.
        misc.yidun_cheat_init("not json");
        assertTrue(NativeInterface.heard.isEmpty());
        misc.yidun_cheat_init("{\"productNum\":\"YD1\",\"channel\":\"c\",\"extra\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        assertTrue(lastHeard(), lastHeard().startsWith("NativeOnAnyCallBack yidun_cheat_init 200,"));
        assertTrue(lastHeard(), lastHeard().contains("{k=v}"));
        misc.yidun_cheat_token("{}");
        // The token reply is 200 followed by the productNum from init, a hyphen and more non-space
        // text.
        assertTrue(lastHeard(), lastHeard().matches("NativeOnAnyCallBack yidun_cheat_token 200,YD1-\\S+"));
    }
}
