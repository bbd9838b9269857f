/*
 * Asks a device-ID service in a fixed package for the identifier it holds for this app, and
 * returns null on any failure. It binds to the service's fixed component and waits for the binder
 * through OaidServiceConnection. The binder is then wrapped as an IDeviceIdManager, and
 * getIdForPackage is called with this app's package name. The connection is unbound after the call
 * whenever the bind succeeded.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public class CoolpadOaidReader {

    private static final String COOLPAD_SERVICE_PACKAGE = "com.coolpad.deviceidsupport";
    private static final String COOLPAD_SERVICE_CLASS =
            "com.coolpad.deviceidsupport.DeviceIdService";

    public static String readCoolpadOaid(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the service package is not
            // installed; the outer catch turns that into null before any bind is tried.
            context.getPackageManager().getPackageInfo(COOLPAD_SERVICE_PACKAGE, 0);

            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(COOLPAD_SERVICE_PACKAGE, COOLPAD_SERVICE_CLASS));
            OaidServiceConnection conn = new OaidServiceConnection();

            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    // Blocks with no timeout until onServiceConnected hands over the binder, so
                    // this must not run on the main thread, where that callback is delivered.
                    IBinder service = conn.takeBinder();
                    IDeviceIdManager deviceIdManager;
                    if (service == null) {
                        deviceIdManager = null;
                    } else {
                        IInterface localInterface = service.queryLocalInterface(
                                "com.coolpad.deviceidsupport.IDeviceIdManager");
                        // A binder in the same process is used directly; a remote one is wrapped
                        // in the proxy that marshals the call.
                        deviceIdManager = (localInterface instanceof IDeviceIdManager)
                                ? (IDeviceIdManager) localInterface
                                : new IDeviceIdManager.DeviceIdManagerStub.DeviceIdManagerProxy(service);
                    }
                    // With a null binder, deviceIdManager is null and this throws
                    // NullPointerException, caught below, so the method returns null.
                    return deviceIdManager.getIdForPackage(context.getPackageName());
                } catch (Exception e) {
                } finally {
                    try {
                        // Runs whether the call succeeded or threw; exceptions from unbinding are
                        // swallowed so they cannot replace the returned value.
                        context.unbindService(conn);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
