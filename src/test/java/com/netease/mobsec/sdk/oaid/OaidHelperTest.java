/*
 * Exercises OaidHelper.getOaid across manufacturer routes, setting the manufacturer through
 * ShadowBuild. Each route is then given what it reads: a bound service, a content provider gated
 * by a system property, or Settings.Global values. Several tests first assert null before the
 * route's source exists, then assert the expected value once it does. Every call goes through
 * oaid(), which runs getOaid on a worker thread while the test thread drains the main looper.
 * Binding callbacks arrive on the main looper, and getOaid rejects being called from the main
 * thread.
 */
package com.netease.mobsec.sdk.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicReference;

import com.netease.testing.OneRowProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemProperties;

/** Each vendor's OAID route, with Robolectric standing in for the vendor's service, provider or settings. */
@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** getOaid as a caller runs it: off the main thread, while the main thread delivers the binding. */
    private String oaid() throws Exception {
        // The sentinel "unanswered" separates a worker that never finished from one that returned
        // null.
        AtomicReference<String> result = new AtomicReference<>("unanswered");
        Thread thread = new Thread(() -> result.set(OaidHelper.getOaid(activity)));
        thread.start();
        // Each round idles the main looper so queued bind callbacks run, then joins the worker for
        // 20 ms. The 250 rounds bound the join time to about five seconds.
        for (int i = 0; i < 250 && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(20);
        }
        return result.get();
    }

    /**
     * Makes the package appear installed and registers the binder that Robolectric hands back when
     * bindService targets pkg/cls.
     */
    private void vendorService(String pkg, String cls, IBinder binder) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(pkg, cls), binder);
    }

    /**
     * Called straight on the test thread, which is Robolectric's main thread, so getOaid throws.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesTheMainThread() {
        OaidHelper.getOaid(activity);
    }

    @Test
    public void samsungAnswersThroughItsService() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // Before the service is registered, this route yields null.
        assertNull(oaid());
        vendorService("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService",
                new ISamsungDeviceIdService.SamsungDeviceIdServiceStub() {
                    {
                        // attachInterface with the descriptor makes queryLocalInterface return
                        // this stub. The client then calls it in-process instead of through a
                        // transaction proxy.
                        attachInterface(this, "com.samsung.android.deviceidservice.IDeviceIdService");
                    }

                    @Override
                    public String getSamsungOaid() {
                        return "oaid-samsung";
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });
        assertEquals("oaid-samsung", oaid());
    }

    @Test
    public void motorolaTakesTheLenovoRoute() throws Exception {
        // The expected "oaid-zui" shows this manufacturer is served by the service registered
        // under the other package name.
        ShadowBuild.setManufacturer("motorola");
        vendorService("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
                new IZuiDeviceIdService.ZuiDeviceIdServiceStub() {
                    {
                        attachInterface(this, "com.zui.deviceidservice.IDeviceidInterface");
                    }

                    @Override
                    public String getZuiOaid() {
                        return "oaid-zui";
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });
        assertEquals("oaid-zui", oaid());
    }

    @Test
    public void oppoAnswersThroughOpenId() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        assertNull(oaid());
        // The app's own package gets a signature, and the service is registered, only after the
        // null check. The earlier call therefore ran with neither in place.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"),
                new IOpenIdService.OpenIdServiceStub() {
                    {
                        attachInterface(this, "com.heytap.openid.IOpenID");
                    }

                    @Override
                    public String getOpenId(String packageName, String id2, String id3) {
                        // Echoes its arguments so the assertion can show what getOaid sends:
                        // "OUID" as the third argument and the app's package name.
                        return id3 + "-for-" + packageName;
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });
        assertEquals("OUID-for-" + activity.getPackageName(), oaid());
    }

    @Test
    public void vivoReadsItsProviderWhenThePropertyIsOn() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        // The provider answers one row with column "value". It is registered before the property
        // is set, so the null that follows comes from the property alone.
        ShadowContentResolver.registerProviderInternal("com.vivo.vms.IdProvider", new OneRowProvider("value", "oaid-vivo"));
        assertNull(oaid());
        // With the property at "1", the same provider now answers.
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        assertEquals("oaid-vivo", oaid());
    }

    @Test
    public void settingsRoutes() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        // Both settings are written before the call, and the route returns the pps_oaid value.
        Settings.Global.putString(activity.getContentResolver(), "pps_oaid", "oaid-huawei");
        Settings.Global.putString(activity.getContentResolver(), "pps_track_limit", "false");
        assertEquals("oaid-huawei", oaid());
        // After switching manufacturer, the pps_oaid value still in Settings does not answer. This
        // route reads the "oaid" key instead, so it gives null until that key is written.
        ShadowBuild.setManufacturer("EEBBK");
        assertNull(oaid());
        Settings.Global.putString(activity.getContentResolver(), "oaid", "00000000-1111-2222-3333-444444444444");
        assertEquals("00000000-1111-2222-3333-444444444444", oaid());
    }
}
