/*
 * Process-wide singleton that obtains an identifier from a remote OpenID service.
 * getServiceIdAmongOppo binds OpenIdConnection and waits under lock until onServiceConnected sets
 * openIdService and notifies. It then hashes this app's first signing certificate with SHA-1 and
 * sends the hex hash with the package name and id type. Binding is released and openIdService
 * cleared in finally, so each call binds afresh, while oaid and cachedId keep the last answer.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.security.MessageDigest;

public class OpenIdServiceManager {

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, on the first getSingleton
     * call, and class initialization makes that creation thread-safe.
     */
    public static class OpenIdServiceHolder {

        public static final OpenIdServiceManager INSTANCE = new OpenIdServiceManager();

    }

    /**
     * Written by the connection callback and read by the calling thread; the lock's monitor gives
     * the handoff its visibility.
     */
    public IOpenIdService openIdService = null;

    public String oaid = null;

    public String cachedId = null;

    public final Object lock = new Object();

    public ServiceConnection connection = new OpenIdConnection();

    public static OpenIdServiceManager getSingleton() {
        return OpenIdServiceHolder.INSTANCE;
    }

    /**
     * The OAID ("OUID") of this app from the HeyTap OpenID service, or null when the service is
     * missing or does not answer within three seconds. Blocks, so not for the main thread.
     */
    public synchronized String getServiceIdAmongOppo(Context context) {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        try {
            // Binding and the null check happen inside the lock, so onServiceConnected cannot
            // notify between the check and wait: its own synchronized block waits until wait
            // releases the lock.
            synchronized (lock) {
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return null;
                }
                if (openIdService == null) {
                    // Waits at most 3000 ms; wait can also return spuriously, and in every case
                    // openIdService is checked again below.
                    lock.wait(3000);
                }
            }
            if (openIdService == null) {
                return null;
            }
            String pkgName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            StringBuilder sha1 = new StringBuilder();
            // Only the first signature is hashed; each byte becomes two lowercase hex digits, e.g.
            // -1 gives ff and 10 gives 0a, so a 20-byte digest yields 40 characters.
            for (byte b : MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray())) {
                sha1.append(String.format("%02x", b));
            }
            // Arguments go in the order package name, signature hash, id type, matching the
            // proxy's write order.
            oaid = openIdService.getOpenId(pkgName, sha1.toString(), "OUID");
            cachedId = oaid;
            return oaid;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Also runs when bindService returned false; unbinding a connection that is not
                // bound throws IllegalArgumentException, which is ignored.
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
            // Cleared so the next call waits for a fresh connection instead of reusing a proxy
            // whose binding was just released.
            openIdService = null;
        }
    }

    public class OpenIdConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IOpenIdService connected;
            if (service == null) {
                connected = null;
            } else {
                // A same-process object is used directly; a remote binder gets the marshalling
                // proxy.
                IInterface localInterface = service.queryLocalInterface("com.heytap.openid.IOpenID");
                connected = (localInterface instanceof IOpenIdService)
                        ? (IOpenIdService) localInterface
                        : new IOpenIdService.OpenIdServiceStub.OpenIdServiceProxy(service);
            }
            openIdService = connected;
            synchronized (lock) {
                // Wakes the caller waiting in getServiceIdAmongOppo; notify must be called while
                // holding the lock's monitor.
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so a stale proxy is not used if the caller checks later.
            openIdService = null;
        }

    }

}
