/*
 * Resolves the device's OAID by running the first matching branch of a fixed chain of
 * manufacturer, brand, product or system-property checks, gated by SDK level. Each branch uses one
 * route: binding a vendor service through OaidServiceConnection and calling the stub from
 * takeBinder(), querying a content provider or Settings.Global, reflecting on a system class, or
 * handing off to OaidFetcher, OpenIdServiceManager or one of the reader classes. Exceptions are
 * swallowed and the method falls through to a null result. The private predicates below feed the
 * chain and share getProperty for the system-property lookup.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class OaidHelper {
    /**
     * Both flags are fixed once at class initialisation; most branches need Q, while only the
     * property-gated provider branch and the isXiaomi() branch accept P.
     */
    private final static boolean isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private final static boolean isP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Only the first matching branch runs and no fallback to a later branch happens. A device
     * matching two predicates, for example isLenovo() and a later brand check, always takes the
     * earlier one. A device matching none returns null.
     */
    public static String getOaid(Context context) {
        // The check runs before any branch, so even the non-binding routes refuse the main thread.
        // The binding routes wait for a binder from a connection whose callbacks bindService
        // delivers on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("can not run in main thread");
        }

        // Upper-casing lets every literal comparison below ignore case, so a raw value like
        // "samsung" becomes "SAMSUNG".
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if ("ASUS".equals(manufacturer) && isQ) {
            // 华硕 Android Q 以上系统
            // 使用 aidl 方式获取
            try {
                // getPackageInfo throws when the service package is absent; the outer catch then
                // skips binding and the method ends at the final null.
                context.getPackageManager().getPackageInfo(
                        "com.asus.msa.SupplementaryDID", 0);

                Intent intent = new Intent();
                ComponentName cm = new ComponentName("com.asus.msa.SupplementaryDID",
                        "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
                intent.setAction("com.asus.msa.action.ACCESS_DID");
                intent.setComponent(cm);

                OaidServiceConnection connection = new OaidServiceConnection();
                // When bindService returns false nothing was bound, so unbindService is skipped
                // and the branch falls through to null.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder taker = connection.takeBinder();
                        // The remote call completes before the finally block unbinds, so the
                        // returned string is already in hand when the connection is released.
                        return IAsusDidService.AsusDidServiceStub.asInterface(taker).getAsusOaid();
                    } catch (Exception ignore) {
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Exception ignore) {
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else if (OaidHelper.isHuawei()) {
            // Stays null unless both settings values are present, which sends control to
            // OaidFetcher.fetchOaid below.
            OaidFetcher.OaidResult result = null;
            // Settings.Global is read only from N upward; older devices go straight to
            // OaidFetcher.fetchOaid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    String oaid = android.provider.Settings.Global.getString(context.getContentResolver(), "pps_oaid");
                    String track = android.provider.Settings.Global.getString(context.getContentResolver(), "pps_track_limit");
                    // Both values must be non-empty; parseBoolean yields true only for "true" in
                    // any case, so "1" becomes false.
                    if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(track)) {
                        // pps_oaid 与 pps_track_limit 都存在时直接使用，同时在线程池中执行后台任务
                        OaidFetcher.executor.execute(new OaidTask(context));
                        result = new OaidFetcher.OaidResult(oaid, Boolean.parseBoolean(track));
                    }
                } catch (Throwable ignore) {
                }
            }
            if (result == null) {
                // Reached when a setting was empty, the SDK is below N, or reading the settings
                // threw.
                result = OaidFetcher.fetchOaid(context);
            }
            // Only the identifier is returned; the parsed limit flag is dropped here.
            return (result != null) ? result.oaid : null;
        } else if (OaidHelper.isLenovo() && isQ) {
            // 联想 Android Q 以上系统
            // 使用 aidl 方式获取
            try {
                context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0);

                Intent intent = new Intent();
                intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");

                OaidServiceConnection connection = new OaidServiceConnection();
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder taker = connection.takeBinder();
                        return IZuiDeviceIdService.ZuiDeviceIdServiceStub.asInterface(taker).getZuiOaid();
                    } catch (Exception ignore) {
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Exception ignore) {
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else if ("MEIZU".equals(manufacturer) && isQ) {
            // 魅族 Android Q 以上系统
            // 通过 content provider 获取
            try {
                // A missing provider package returns null at once instead of falling through,
                // which gives the same result as the final return.
                context.getPackageManager().getPackageInfo("com.meizu.flyme.openidsdk", 0);
            } catch (Exception ignore) {
                return null;
            }
            try {
                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                // "oaid" is passed as the only selection argument with a null selection string, so
                // the provider sees just the argument.
                Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);

                // The cursor is closed on both paths; an empty cursor fails moveToFirst and is
                // closed without reading.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    // getColumnIndex gives -1 for a missing "value" column, which is mapped to a
                    // null id.
                    String oaid = index >= 0 ? cursor.getString(index) : null;
                    cursor.close();

                    // An empty string counts as absent and the branch falls through to null.
                    if (!TextUtils.isEmpty(oaid)) {
                        return oaid;
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignore) {
            }
        } else if ("NUBIA".equals(manufacturer) && isQ) {
            // 努比亚 Android Q 以上系统
            // 通过 content provider 获取
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
                // Any exception from acquiring or calling the client lands in the catch below and
                // the branch yields null.
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                Bundle b = client.call("getOAID", null, null);
                // ContentProviderClient.close() exists only from N; older releases need release().
                // The client is freed before the bundle is inspected.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }

                // A null bundle is turned into an IOException so the shared catch handles it like
                // any other failure.
                if (b == null) {
                    throw new IOException("get oaid failed");
                } else {
                    // Only code 0 is accepted; a bundle without "code" defaults to -1 and is
                    // rejected, and the "id" read may still be null.
                    if (b.getInt("code", -1) == 0) {
                        return b.getString("id");
                    }
                }
            } catch (Exception ignore) {
            }
        } else if (OaidHelper.isOppo() && isQ) {
            // OPPO / 一加 / realme Android Q 以上系统
            // 通过 OpenID 服务获取
            return OpenIdServiceManager.getSingleton().getServiceIdAmongOppo(context);
        } else if ("SAMSUNG".equals(manufacturer) && isQ) {
            // 三星 Android Q 以上系统
            // 使用 aidl 方式获取
            try {
                context.getPackageManager().getPackageInfo(
                        "com.samsung.android.deviceidservice", 0);

                Intent intent = new Intent();
                intent.setClassName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService");

                OaidServiceConnection connection = new OaidServiceConnection();
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder taker = connection.takeBinder();
                        return ISamsungDeviceIdService.SamsungDeviceIdServiceStub.asInterface(taker).getSamsungOaid();
                    } catch (Exception ignore) {
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Exception ignore) {
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else if ("VIVO".equals(manufacturer) && isP) {
            // VIVO Android P 以上手机
            // 系统属性开启时通过 content provider 获取
            String OFF = "0", ON = "1";
            // Stays "0" if the reflective read fails, which disables the provider query below.
            String supported = OFF;
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class, String.class);
                // SystemProperties.get is static, so the receiver passed to invoke is ignored; "0"
                // is the default when the property is unset.
                supported = (String) method.invoke(clazz, "persist.sys.identifierid.supported", OFF);
            } catch (Exception ignore) {
            }

            // Only the exact string "1" enables the query; any other value skips to the final
            // null.
            if (ON.equals(supported)) {
                try {
                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("value");
                        // A missing "value" column gives index -1 and a null id.
                        String oaid = index >= 0 ? cursor.getString(index) : null;
                        cursor.close();

                        // Equivalent to a non-empty check; an empty value falls through to null.
                        if (oaid != null && oaid.length() > 0) {
                            return oaid;
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {
                }
            }
        } else if (isXiaomi() && isP) {
            // 小米 Android P 以上手机
            // 通过反射调用系统的 IdProviderImpl
            try {
                Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
                // newInstance needs an accessible no-argument constructor; any reflection failure
                // is caught and the branch yields null.
                Object idProvider = clazz.newInstance();
                Method method = clazz.getMethod("getOAID", Context.class);
                return (String) method.invoke(idProvider, context);
            } catch (Exception ignore) {
            }
        } else if ("ZTE".equals(manufacturer) && isQ) {
            // 中兴 Android Q 以上系统
            // 先通过系统类反射获取，结果无效时使用 mdid.msa 服务
            String oaid = null;
            try {
                Class<?> ZteDeviceIdentifyManager = Class.forName(
                        "android.app.ZteDeviceIdentifyManager");
                // Constructor and getOAID are looked up as declared members and made accessible,
                // so non-public members can still be called.
                Constructor constructor = ZteDeviceIdentifyManager.getDeclaredConstructor(
                        new Class[]{Context.class});
                constructor.setAccessible(true);
                Method method = ZteDeviceIdentifyManager.getDeclaredMethod("getOAID",
                        new Class[]{Context.class});
                method.setAccessible(true);
                Object InstantiateClass = constructor.newInstance(new Object[]{context});
                oaid = (String) method.invoke(InstantiateClass, new Object[]{context});
            } catch (Exception ignore) {
            }

            // A value shorter than 32 characters, or null, is treated as invalid; for example a
            // 16-character result falls through to the service route.
            if (oaid != null && oaid.length() >= 32) {
                return oaid;
            }

            // Set only when the package lookup and startService both succeed; otherwise the bind
            // step is skipped.
            boolean bindServiceSuccess = false;
            try {
                context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
                Intent intent = new Intent();
                intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                intent.setAction("com.bun.msa.action.start.service");
                intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                intent.putExtra("com.bun.msa.param.runinset", true);
                // The keep-alive service is started first; the identifier is then bound from a
                // different service in the same package.
                context.startService(intent);
                bindServiceSuccess = true;
            } catch (Exception ignore) {
            }

            if (bindServiceSuccess) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                    intent.setAction("com.bun.msa.action.bindto.service");
                    intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());

                    OaidServiceConnection connection = new OaidServiceConnection();
                    // Same bind, take, call and unbind sequence as the other binding branches,
                    // using the generic supplier stub.
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        try {
                            IBinder taker = connection.takeBinder();
                            return IGenericIdSupplier.GenericIdSupplierStub.asInterface(taker).getGenericSupplierId();
                        } catch (Exception ignore) {
                        } finally {
                            try {
                                context.unbindService(connection);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        } else if (("FREEMEOS".equals(manufacturer) || OaidHelper.isFreeMeOS()) && isQ) {
            // FreemeOS Android Q 以上系统
            // 使用 aidl 方式获取
            try {
                context.getPackageManager().getPackageInfo("com.android.creator", 0);
                // The action alone would make an implicit intent; setPackage makes it explicit,
                // which bindService requires from Lollipop on.
                Intent intent = new Intent("android.service.action.msa");
                intent.setPackage("com.android.creator");

                OaidServiceConnection connection = new OaidServiceConnection();
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder taker = connection.takeBinder();
                        return IIdsSupplier.IdsSupplierStub.asInterface(taker).getIdsSupplierId();
                    } catch (Exception ignore) {
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Exception ignore) {
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else if (OaidHelper.isSmartisan() && isQ) {
            // 锤子 Android Q 以上系统
            return SettingsOaidReader.readSettingsOaid(context);
        } else if (OaidHelper.isBBK() && isQ) {
            return BbkOaidReader.readBbkOaid(context);
        } else if ("COOLPAD".equals(manufacturer) && isQ) {
            return CoolpadOaidReader.readCoolpadOaid(context);
        } else if ("PRIZE".equals(manufacturer) && isQ) {
            return KeyguardOaidReader.readKeyguardOaid(context);
        }
        // Reached when no predicate matched or when a matched branch that does not return directly
        // failed.
        return null;
    }

    /**
     * Returns "unknown" for an unset property, and null for an empty key or a failed reflective
     * call.
     */
    private static String getProperty(String key) {
        String value = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class, String.class);
                value = (String) method.invoke(clazz, key, "unknown");
            } catch (Exception ignore) {
            }
        }

        return value;
    }

    private static boolean isBBK() {
        // Matches on either manufacturer or brand, so a device with only one of them set to the
        // value still qualifies.
        return "EEBBK".equals(Build.MANUFACTURER.toUpperCase())
                || "EEBBK".equals(Build.BRAND.toUpperCase());
    }

    private static boolean isFreeMeOS() {
        String prop = getProperty("ro.build.freeme.label");
        // The "unknown" default from getProperty never equals the label, and the isEmpty check
        // covers the null case.
        return !TextUtils.isEmpty(prop) && "FREEMEOS".equalsIgnoreCase(prop);
    }

    private static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        // Two manufacturer values or one brand value qualify; any one is enough.
        return "HUAWEI".equals(manufacturer)
                || "HONOR".equals(manufacturer)
                || "华为".equals(Build.BRAND.toUpperCase());
    }

    private static boolean isLenovo() {
        // Two manufacturer strings are accepted, plus a brand string, any one sufficing.
        return "LENOVO".equals(Build.MANUFACTURER.toUpperCase())
                || "MOTOROLA".equals(Build.MANUFACTURER.toUpperCase())
                || "ZUK".equals(Build.BRAND.toUpperCase());
    }

    private static boolean isOppo() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String product = Build.PRODUCT.toUpperCase();
        // The product prefix also qualifies, catching devices whose manufacturer string differs
        // but whose product name begins with the prefix.
        return "OPPO".equals(manufacturer) || "ONEPLUS".equals(manufacturer) || "REALME".equals(manufacturer) || product.startsWith("ONEPLUS");
    }

    private static boolean isSmartisan() {
        // Brand and manufacturer are checked against different strings; either match qualifies.
        return "SMARTISAN".equals(Build.BRAND.toUpperCase())
                || "DELTAINNO".equals(Build.MANUFACTURER.toUpperCase());
    }

    private static boolean isXiaomi() {
        // Three manufacturer strings or one brand string qualify; the result is combined with isP
        // in getOaid.
        return "XIAOMI".equals(Build.MANUFACTURER.toUpperCase())
                || "BLACKSHARK".equals(Build.MANUFACTURER.toUpperCase())
                || "REDMI".equals(Build.MANUFACTURER.toUpperCase())
                || "MEITU".equals(Build.BRAND.toUpperCase());
    }
}
