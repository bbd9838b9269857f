/*
 * Binds to an identifier service in the package chosen by PackageResolver, through
 * OaidServiceConnection. It waits for the binder, calls getOaid and then isTrackLimited on an
 * IOpenDeviceIdService view of it, and packs the result into an OaidResult. Any failure after
 * binding leaves the result null. The connection is unbound whenever the bind succeeded.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class OaidFetcher {

    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            3,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(2048),
            new ThreadPoolExecutor.DiscardPolicy());

    public static class PackageResolver {

        /**
         * Checks candidates in order, returns the first one isPackageInstalled reports as present,
         * and otherwise returns the final fallback; each call queries the package manager again.
         */
        public static String resolvePackageName(Context context) {
            if (isPackageInstalled(context, "")) {
                return "";
            } else if (isPackageInstalled(context, "")) {
                return "";
            } else if (isPackageInstalled(context, "")) {
                return "";
            } else {
                return "";
            }
        }

        /**
         * Gives false, without querying, for an empty name or a null context; any exception from
         * the package manager, including NameNotFoundException, also gives false because
         * packageInfo stays null.
         */
        public static boolean isPackageInstalled(Context context, String pkg) {
            PackageInfo packageInfo = null;
            if (!TextUtils.isEmpty(pkg) && null != context) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (null != packageManager) {
                        // Only whether info comes back matters; the metadata itself is not read.
                        packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                    }
                } catch (Exception e) {
                }
            }

            return null != packageInfo;
        }

    }

    public static final class OaidResult {

        public final String oaid;

        public OaidResult(String oid, boolean limited) {
            this.oaid = oid;
        }

    }

    /**
     * Blocks with no timeout until the service connects, so it must run off the main thread, as
     * OaidTask allows.
     */
    public static OaidResult fetchOaid(Context context) {
        OaidResult oaidResult = null;
        // Only NameNotFoundException is caught by this try; any other exception thrown here or by
        // bindService reaches the caller.
        try {
            // Throws NameNotFoundException when the resolved package is missing, so no bind is
            // tried and null is returned.
            context.getPackageManager().getPackageInfo(PackageResolver.resolvePackageName(context),
                    PackageManager.GET_META_DATA);
            OaidServiceConnection conn = new OaidServiceConnection();
            Intent intent = new Intent("");
            // Restricting the intent to one package lets bindService accept an intent chosen by
            // action, since the platform rejects implicit service intents.
            intent.setPackage(PackageResolver.resolvePackageName(context));
            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    // Waits for onServiceConnected to deliver the binder through the connection's
                    // queue.
                    IBinder service = conn.takeBinder();
                    IOpenDeviceIdService proxy;
                    if (service == null) {
                        proxy = null;
                    } else {
                        IInterface localInterface = service.queryLocalInterface("");
                        // A same-process object is used directly; a remote binder gets the
                        // marshalling proxy.
                        proxy = (localInterface instanceof IOpenDeviceIdService)
                                ? (IOpenDeviceIdService) localInterface
                                : new IOpenDeviceIdService.OpenDeviceIdServiceStub.OpenDeviceIdServiceProxy(service);
                    }
                    // Java evaluates arguments left to right, so getOaid runs before
                    // isTrackLimited; a null proxy throws NullPointerException here, caught,
                    // leaving the result null.
                    oaidResult = new OaidResult(proxy.getOaid(), proxy.isTrackLimited());
                } catch (Exception e) {
                } finally {
                    try {
                        // Runs after success or failure of the calls; unbinding errors are
                        // ignored.
                        context.unbindService(conn);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Null when the package is missing, the bind fails or any call after binding throws.
        return oaidResult;
    }

}
