/*
 * Runs PermissionManager's flows against a set-up Client and answers each system permission
 * request the way Android returns it to the activity: as an activity result carrying the
 * permission names and grant results. The manager reports back through callbacks that append to
 * the results list. Its dialogs are driven by clicking their buttons and then draining the main
 * looper. The tests expect request code 7777 from request and 8888 from startReqPermission. They
 * also follow location updates to the engine and a request that starts in G37Misc.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.netease.neox.NativeInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission flows, answered the way the launcher activity hands results on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private Client client;
    /**
     * Callbacks append text here, so its toString shows both which callbacks ran and in what
     * order.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        NativeInterface.heard.clear();
        client = Robolectric.buildActivity(Client.class).setup().get();
    }

    /** Answers the pending system request as the player would, the way Android hands it back. */
    private ShadowActivity.PermissionsRequest answer(boolean grant, boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(client).getLastRequestedPermission();
        // Only the first requested permission is answered, with a single result.
        String permission = request.requestedPermissions[0];
        // A grant is recorded in the shadow so later permission checks see it. A denial sets
        // whether a rationale would still be shown, and the manager uses that to choose between
        // retrying and sending the player to settings.
        if (grant) {
            shadowOf(client.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(client.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // The answer goes in through the activity-result path with the names and results extras,
        // not through a direct call to the manager.
        shadowOf(client).receiveResult(shadowOf(client).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Dialogs and callbacks posted in reply run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Clicks one button of the newest alert dialog, then runs whatever the click posted.
     */
    private AlertDialog tap(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * String.valueOf turns a null message into "null" instead of failing.
     */
    private String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void locationGrantTellsTheCallerAndStartsUpdates() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // A permission not yet held makes request return false and start a system request with
        // code 7777. Granting it calls back with true.
        assertTrue(!PermissionManager.request(client, granted -> results.add("fine " + granted), fine));
        assertEquals(7777, answer(true, false).requestCode);
        assertEquals("[fine true]", results.toString());

        // After the grant, location updates are running, and a simulated fix reaches the engine as
        // "latitude,longitude".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) client.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NativeOnAnyCallBack on_location_changed 31.25,121.5", NativeInterface.heard.get(0));

        // Once the permission is held, request returns true.
        assertTrue(PermissionManager.request(client, granted -> results.add("again"), fine));
    }

    @Test
    public void deniedRequestTellsTheCaller() {
        // A denial reports false to the callback, even though the system could still ask again.
        PermissionManager.request(client, granted -> results.add("audio " + granted), Manifest.permission.RECORD_AUDIO);
        answer(false, true);
        assertEquals("[audio false]", results.toString());
    }

    @Test
    public void explainedRequestRetriesThenSendsToSettings() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionManager.startReqPermission(client, storage, (p, granted) -> results.add(p + " " + granted));
        shadowOf(Looper.getMainLooper()).idle();
        // The first dialog shows the storage message with each "@#" replaced by a line break.
        assertEquals(client.getString(R.string.neox_permission_deny_msg_write_external).replace("@#", "\n"), message());
        // Its positive button makes the real system request, with code 8888.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(8888, answer(false, true).requestCode);

        // Denied while the system may still ask: the retry dialog asks again.
        assertEquals(client.getString(R.string.neox_permission_tip_msg_write_external), message());
        assertEquals(client.getString(R.string.neox_resettings),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The old request object is kept so the test can show the retry issued a new one.
        ShadowActivity.PermissionsRequest first = shadowOf(client).getLastRequestedPermission();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(first != shadowOf(client).getLastRequestedPermission());

        // Denied for good: the dialog sends the player to the app's settings.
        answer(false, false);
        assertEquals(client.getString(R.string.neox_settings),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(client.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Neither dialog nor the settings jump calls the callback, which waits for an actual
        // result.
        assertTrue(results.isEmpty());
        // An interrupted request comes back empty and changes nothing.
        PermissionManager.onRequestPermissionsResult(8888, new String[0], new int[0]);
        assertTrue(results.isEmpty());

        // A granted result for 8888 reaches the callback stored by startReqPermission, with the
        // permission name and true.
        PermissionManager.onRequestPermissionsResult(8888, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[" + storage + " true]", results.toString());
    }

    @Test
    public void requestFromTheEngineExplainsFirst() {
        G37Misc misc = new G37Misc(client);
        // The engine's request returns false at once and first shows a dialog titled with the deny
        // title. No system request is made until its positive button is clicked.
        assertEquals(false, misc.requestPermissionNew(Manifest.permission.CAMERA));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(client.getString(R.string.neox_permission_deny_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(client).getLastRequestedPermission());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(client).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void denyDialogsOpenSettingsOrAskAgain() {
        // For CAMERA the dialog's positive button opens the app details settings.
        PermissionManager.showDialog(client, Manifest.permission.CAMERA);
        assertEquals(client.getString(R.string.neox_permission_deny_msg_camera), message());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(client.getApplication()).getNextStartedActivity().getAction());

        // For storage the message contains a line break, and the positive button asks the system
        // again with request code 0 instead of 7777 or 8888.
        PermissionManager.showDialog(client, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(message().contains("\n"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shadowOf(client).getLastRequestedPermission().requestCode);
    }
}
