/*
 * Drives SdkAmapLocation through extendFunc with JSON requests and reads its output from
 * SdkMgr.heard. Each line there starts with its kind: "extendFuncCall " for answers, "ntExtendFunc
 * " for requests sent to the game. setUp points the plug-in at a local LBS server, sets game id
 * and uin, and expects init to report code 0; tearDown exits the plug-in and stops the server.
 * located() grants location permissions and feeds a GPS fix to the shadow LocationManager.
 * answer() waits for a method's reply and parses it.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.yokaikoya.Client;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LbsServer;

/** The location plug-in as the framework stand-in joins it, against the LBS server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkAmapLocationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LbsServer server = new LbsServer();
    private SdkAmapLocation amap;

    @Before
    public void setUp() throws Exception {
        // SdkMgr.heard is static, so it is cleared to drop lines left by earlier tests.
        SdkMgr.heard.clear();
        server.token = "tok-1";
        amap = new SdkAmapLocation(activity);
        amap.setPropStr("UNISDK_LBS_URL", "http://127.0.0.1:" + server.start(0) + "/");
        amap.setPropStr("JF_GAMEID", "g37");
        amap.setPropStr("UIN", "u1");
        // The callback asserts that init reports code 0.
        amap.init(code -> assertEquals(0, code));
    }

    @After
    public void tearDown() {
        amap.exit();
        server.stop();
    }

    private void located(double lat, double lon) {
        // Permissions are granted before the fix is simulated, so the plug-in may read the
        // platform location.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        // A timestamp of now keeps the fix current.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Asks twice, as a game does while the fix is late: the Amap library has no servers here and
     * answers only its first request, so the second call is answered from the platform's fix.
     */
    private void ask(String json) throws Exception {
        amap.extendFunc(json);
        Thread.sleep(100);
        amap.extendFunc(json);
    }

    private JSONObject answer(String methodId) throws Exception {
        // Matches the quoted methodId inside a line, so answers to other methods are ignored.
        BooleanSupplier done = () -> SdkMgr.heard.stream().anyMatch(s -> s.contains("\"methodId\":\"" + methodId + "\""));
        // Up to 300 rounds of 20 ms real time and 100 ms looper time. If no answer came,
        // findFirst().get() throws NoSuchElementException.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String line = SdkMgr.heard.stream().filter(s -> s.contains("\"methodId\":\"" + methodId + "\"")).findFirst().get();
        // Strips the "extendFuncCall " prefix to leave the JSON body.
        return new JSONObject(line.substring("extendFuncCall ".length()));
    }

    @Test
    public void authorizationFollowsThePermission() throws Exception {
        amap.extendFunc("{\"methodId\":\"lbsAuthorization\"}");
        // Without granted permissions isLBSAuthorization is 0; after located() grants them it
        // becomes 1.
        assertEquals(0, answer("lbsAuthorization").getInt("isLBSAuthorization"));
        SdkMgr.heard.clear();
        located(1, 1);
        amap.extendFunc("{\"methodId\":\"lbsAuthorization\"}");
        assertEquals(1, answer("lbsAuthorization").getInt("isLBSAuthorization"));
    }

    @Test
    public void locationAsksForThePermissionFirst() throws Exception {
        // Runs on a Client activity, unlike the plain Activity elsewhere. The tips text becomes
        // the message of an alert shown before the permission request.
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        SdkAmapLocation onClient = new SdkAmapLocation(client);
        onClient.init(null);
        onClient.extendFunc("{\"methodId\":\"getLocation\",\"tips\":\"Nearby players need your location.\"}");
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Nearby players need your location.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded request supplies the permission names to echo back. A new int array is all
        // zeros, which is PERMISSION_GRANTED for each name.
        ShadowActivity.PermissionsRequest request = shadowOf(client).getLastRequestedPermission();
        located(31.2304, 121.4737);
        // Delivers the result to the activity started for result, as the system's permission
        // screen would.
        shadowOf(client).receiveResult(shadowOf(client).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
        // The first line the game hears is a requestPermission call with channel amap_location.
        assertTrue(SdkMgr.heard.toString(), SdkMgr.heard.get(0).startsWith("ntExtendFunc {\"methodId\":\"requestPermission\",\"channel\":\"amap_location\""));
        // The game asks again while the fix is late (see ask).
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        onClient.extendFunc("{\"methodId\":\"getLocation\"}");
        JSONObject location = answer("getLocation").getJSONObject("location");
        // Latitude sits at the top level of location, and longitude sits under "android" as "log".
        assertEquals(31.2304, location.getDouble("lat"), 1e-9);
        assertEquals(121.4737, location.getJSONObject("android").getDouble("log"), 1e-9);
        onClient.exit();
    }

    @Test
    public void deniedOrNoFixAnswersWithoutLocation() throws Exception {
        amap.extendFunc("{\"methodId\":\"getLocation\"}");
        // Waits for the plug-in to request permission, since this test grants none.
        for (int i = 0; i < 100 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Answers the request through extendFunc with its request code and no grant. getLocation
        // then replies with respCode 1000 and no location.
        amap.extendFunc("{\"methodId\":\"requestPermission\",\"channel\":\"amap_location\",\"requestCode\":"
                + shadowOf(activity).getLastRequestedPermission().requestCode + "}");
        JSONObject denied = answer("getLocation");
        assertEquals(1000, denied.getInt("respCode"));
        assertTrue(!denied.has("location"));
        amap.extendFunc("{\"methodId\":\"unknown\"}");
        amap.extendFunc("not json");
        Thread.sleep(200);
        // The unknown method and the malformed JSON add nothing, so the denied answer stays the
        // only line.
        assertEquals(1, SdkMgr.heard.size());
    }

    @Test
    public void callsBeforeInitAreIgnored() throws Exception {
        SdkAmapLocation fresh = new SdkAmapLocation(activity);
        // Without init, this call produces no output at all.
        fresh.extendFunc("{\"methodId\":\"lbsAuthorization\"}");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SdkMgr.heard.isEmpty());
    }

    @Test
    public void nearbyPlayersWithDistances() throws Exception {
        located(31.2304, 121.4737);
        // The first player finds nobody nearby.
        ask("{\"methodId\":\"getNearby\",\"token\":\"tok-1\"}");
        assertEquals(0, answer("getNearby").getJSONArray("results").length());
        SdkMgr.heard.clear();

        // Changing UIN through SdkMgr makes the same plug-in ask as a second player.
        SdkMgr.getInst().setPropStr("UIN", "u2");
        // This fix is 0.01° of latitude north of the first. At about 111 km per degree that is
        // about 1110 m, asserted within ±10.
        located(31.2404, 121.4737);
        ask("{\"methodId\":\"getNearby\",\"token\":\"tok-1\"}");
        JSONObject other = answer("getNearby").getJSONArray("results").getJSONObject(0);
        assertEquals("u1/", other.getString("player"));
        assertEquals(1110, other.getDouble("distance"), 10);
    }

    @Test
    public void nearbyFailuresAreAnswered() throws Exception {
        located(31.2304, 121.4737);
        ask("{\"methodId\":\"getNearby\",\"token\":\"bad\"}");
        // A wrong token comes back with the server's code 401.
        assertEquals(401, answer("getNearby").getInt("code"));
        SdkMgr.heard.clear();
        server.stop();
        // With the server stopped, the answer holds only methodId and channel.
        ask("{\"methodId\":\"getNearby\",\"token\":\"tok-1\"}");
        JSONObject down = answer("getNearby");
        assertEquals("{\"methodId\":\"getNearby\",\"channel\":\"amap_location\"}", down.toString());
        // Started again before tearDown calls stop on it.
        server.start(0);
    }

    @Test
    public void requestInfoCarriesAWellFormedUrl() throws Exception {
        located(31.2304, 121.4737);
        ask("{\"methodId\":\"getNearbyReqInfo\"}");
        String url = answer("getNearbyReqInfo").getString("reqUrl");
        // The neighbor URL carries the fix's lat and log and the JF_GAMEID value.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/v1/neighbor\\?lat=31\\.2304&log=121\\.4737&gameid=g37"));
        ask("{\"methodId\":\"getReqInfo\",\"distance\":500,\"limit\":20}");
        url = answer("getReqInfo").getString("reqUrl");
        // getReqInfo puts the request's distance and limit ahead of the same lat, log and gameid.
        assertTrue(url, url.endsWith("/v1/xxxxxx?distance=500&limit=20&lat=31.2304&log=121.4737&gameid=g37"));
    }

    @Test
    public void otherLbsMethodsGoToTheServer() throws Exception {
        located(31.2304, 121.4737);
        // A method tagged "lbs" is sent to the server, whose answer echoes the method name and the
        // fields it received.
        ask("{\"methodId\":\"sayHello\",\"tag\":\"lbs\",\"token\":\"tok-1\",\"text\":\"hi\"}");
        JSONObject answer = answer("sayHello");
        assertEquals("sayHello", answer.getString("method"));
        assertEquals("hi", answer.getJSONObject("received").getString("text"));
    }
}
