/*
 * Starts the app's launcher activity inside a Robolectric test run from main, then reads commands
 * from standard input, one per line. These commands cover reflective construction, method and
 * field access on named objects, calls from a separate engine thread, and device actions such as
 * taps, Back, location fixes, broadcasts and permission answers. After every command, settle
 * drains the main looper and prints the activities and services started, the activities finished,
 * and any notifications and toasts, keeping a stack of open activities. Overloads are chosen by
 * best, which scores them with fit and builds the values with convert.
 */
package com.netease.neox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.yokaikoya.Client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the native engine (not here): starts the launcher activity under Robolectric and
 * reads, one a line from standard input, the calls the engine would make over JNI, plus what a
 * person does on the device. See the README for the commands.
 */
public class EngineConsole {
    private final Map<String, Object> objects = new HashMap<>();
    /** The activities on screen, top last: controllers of the app's own, intents of outside apps. */
    private final Deque<Object> stack = new ArrayDeque<>();
    /** Requests for a result that wait for the player's answer, newest first. */
    private final Deque<ShadowActivity.IntentForResult> pending = new ArrayDeque<>();
    private Activity client;
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "engine"));
    private int toasts;
    private int notifications;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Robolectric run the console lives in. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            new EngineConsole().loop(new BufferedReader(new InputStreamReader(System.in)));
        }
    }

    void loop(BufferedReader in) throws Exception {
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
        stack.push(controller);
        client = controller.get();
        objects.put("client", client);
        bindable();
        System.out.println("client started; type engine calls, one a line");
        settle();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(tokens(line));
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            try {
                settle();
            } catch (Throwable t) {
                System.out.println("threw: " + t);
            }
        }
    }

    private void run(List<String> t) throws Exception {
        String cmd = t.get(0);
        List<String> rest = t.subList(1, t.size());
        switch (cmd) {
            case "new": {
                Class<?> klass = Class.forName(rest.get(1));
                List<String> args = rest.subList(2, rest.size());
                Executable c = best(Arrays.asList(klass.getDeclaredConstructors()), args);
                if (c == null) {
                    throw new IllegalArgumentException("no constructor of " + klass.getName() + " takes " + args);
                }
                c.setAccessible(true);
                objects.put(rest.get(0), invoke(c, null, convert(c, args)));
                System.out.println(rest.get(0) + " = new " + klass.getSimpleName());
                return;
            }
            case "call": {
                Object target = objects.get(rest.get(0));
                if (target == null) {
                    throw new IllegalArgumentException("nothing named " + rest.get(0));
                }
                call(target.getClass(), target, rest.get(1), rest.subList(2, rest.size()));
                return;
            }
            case "static":
                call(Class.forName(rest.get(0)), null, rest.get(1), rest.subList(2, rest.size()));
                return;
            case "set": {
                Object target = objects.get(rest.get(0));
                Field field = (target != null ? target.getClass() : Class.forName(rest.get(0))).getField(rest.get(1));
                field.set(target, convert(rest.get(2), field.getType()));
                System.out.println(rest.get(0) + "." + rest.get(1) + " = " + show(field.get(target)));
                return;
            }
            case "thread": {
                // The engine calls the Java side from its game thread; the main looper runs meanwhile.
                Future<?> done = engineThread.submit(() -> {
                    run(rest);
                    return null;
                });
                while (!done.isDone()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                try {
                    done.get();
                } catch (ExecutionException e) {
                    throw (Exception) e.getCause();
                }
                return;
            }
            case "install": {
                PackageInfo app = new PackageInfo();
                app.packageName = rest.get(0);
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = app.packageName;
                app.applicationInfo.metaData = new Bundle();
                List<String> activities = new ArrayList<>(Arrays.asList(app.packageName + ".Launcher"));
                for (String pair : rest.subList(1, rest.size())) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].equals("cert")) {
                        app.signatures = new Signature[] {new Signature(kv[1])};
                    } else if (kv[0].equals("activity")) {
                        activities.add(kv[1]);
                    } else if (kv[0].startsWith("meta.")) {
                        put(app.applicationInfo.metaData, kv[0].substring(5), kv[1]);
                    }
                }
                ShadowPackageManager packages = shadowOf(client.getPackageManager());
                packages.installPackage(app);
                for (String name : activities) {
                    packages.addActivityIfNotPresent(new ComponentName(app.packageName, name)).exported = true;
                }
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                packages.addIntentFilterForActivity(new ComponentName(app.packageName, activities.get(0)), launcher);
                System.out.println("installed: " + app.packageName);
                return;
            }
            case "wait": {
                // Waiting sleeps in real time and moves the main looper's clock on in 100 ms
                // steps, so "wait 0.25" runs three steps (0, 100, 200), or 300 ms in all.
                long ms = (long) (Double.parseDouble(rest.get(0)) * 1000);
                for (long done = 0; done < ms; done += 100) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                return;
            }
            case "tap": {
                String text = String.join(" ", rest);
                View view = find(topWindow(), text);
                if (view == null) {
                    throw new IllegalArgumentException("nothing shows \"" + text + "\"");
                }
                // A picture on a button is tapped through the button around it.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
            case "back": {
                if (stack.peek() instanceof Intent) {
                    System.out.println("back from: " + stack.pop());
                    resumeTop();
                    return;
                }
                View root = topWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
            case "screen":
                print(topWindow(), "");
                return;
            case "location": {
                // GPS reports about once a second: the fix comes a second on, stamped with that time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(rest.get(0)));
                fix.setLongitude(Double.parseDouble(rest.get(1)));
                // Accuracy is always 10 metres here, whereas a real GPS fix reports a varying
                // accuracy.
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                LocationManager manager = (LocationManager) client.getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(manager).simulateLocation(fix);
                return;
            }
            case "open": {
                Bundle extras = new Bundle();
                for (String pair : rest.subList(1, rest.size())) {
                    String[] kv = pair.split("=", 2);
                    put(extras, kv[0], kv[1]);
                }
                client.startActivity(new Intent().setClassName(client, rest.get(0)).putExtras(extras));
                return;
            }
            case "broadcast": {
                Intent intent = new Intent(rest.get(0)).setPackage(client.getPackageName());
                for (String pair : rest.subList(1, rest.size())) {
                    String[] kv = pair.split("=", 2);
                    intent.putExtra(kv[0], kv[1]);
                }
                client.sendBroadcast(intent);
                return;
            }
            case "allow":
            case "deny":
                answer(cmd.equals("allow"), rest.contains("always"));
                return;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    /** Binding one of the app's own services creates it and hands on its binder, as the system does. */
    private void bindable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo info : own.services == null ? new ServiceInfo[0] : own.services) {
            ComponentName name = new ComponentName(app, info.name);
            // The service is created only when the client first asks this binder for an interface,
            // not at bind time as on a device.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, new Binder() {
                private IBinder bound;

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    if (bound == null) {
                        try {
                            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
                            bound = service.onBind(new Intent().setComponent(name));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                        System.out.println("service bound: " + info.name);
                    }
                    return bound == null ? null : bound.queryLocalInterface(descriptor);
                }
            });
        }
    }

    private void call(Class<?> klass, Object target, String name, List<String> args) throws Exception {
        List<Executable> named = new ArrayList<>();
        for (Class<?> k = klass; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && !m.isBridge()) {
                    named.add(m);
                }
            }
        }
        Method m = (Method) best(named, args);
        if (m == null) {
            throw new IllegalArgumentException("no method " + name + " of " + klass.getName() + " takes " + args);
        }
        m.setAccessible(true);
        Object result = invoke(m, target, convert(m, args));
        if (m.getReturnType() != void.class) {
            System.out.println("=> " + show(result));
        }
    }

    /** The candidate whose parameters the arguments fit best (the first of equals), or null when none fits. */
    private Executable best(List<Executable> candidates, List<String> args) {
        Executable best = null;
        int bestFit = -1;
        for (Executable e : candidates) {
            Class<?>[] types = e.getParameterTypes();
            if (types.length != args.size() || convert(e, args) == null) {
                continue;
            }
            int fit = 0;
            for (int i = 0; i < types.length; i++) {
                fit += fit(args.get(i), types[i]);
            }
            if (fit > bestFit) {
                best = e;
                bestFit = fit;
            }
        }
        return best;
    }

    /** How well a fitting argument fits: its own class or kind 3, a supertype 2, a printing object 1. */
    private int fit(String arg, Class<?> type) {
        if (arg.startsWith("@")) {
            return objects.get(arg.substring(1)) != null && objects.get(arg.substring(1)).getClass() == type ? 3 : 2;
        }
        if (type == Object.class || type == CharSequence.class || arg.equals("null")) {
            return 2;
        }
        return printable(type) && type != String.class ? 1 : 3;
    }

    /** Interfaces of the app and its SDKs get printing objects; the JDK's and Android's do not. */
    private static boolean printable(Class<?> type) {
        return type.isInterface() && !type.getName().startsWith("java") && !type.getName().startsWith("android");
    }

    private static Object invoke(Executable e, Object target, Object[] values) throws Exception {
        try {
            return e instanceof Method ? ((Method) e).invoke(target, values) : ((Constructor<?>) e).newInstance(values);
        } catch (InvocationTargetException ex) {
            System.out.println("threw: " + ex.getCause());
            return null;
        }
    }

    /** The typed arguments as the parameters' types, or null when they do not fit. */
    private Object[] convert(Executable e, List<String> args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
        } catch (IllegalArgumentException ex) {
            return null;
        }
        return values;
    }

    private Object convert(String s, Class<?> type) {
        if (s.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (s.startsWith("@")) {
            Object o = objects.get(s.substring(1));
            if (type.isInstance(o)) {
                return o;
            }
            throw new IllegalArgumentException(s);
        }
        if (type == String.class || type == CharSequence.class || type == Object.class) {
            return s;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.decode(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.decode(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (s.equals("true") || s.equals("false")) {
                return Boolean.parseBoolean(s);
            }
            throw new IllegalArgumentException(s);
        }
        if (type.isEnum()) {
            return enumConstant(type, s);
        }
        if (printable(type)) {
            Object proxy = printer(s, type);
            objects.put(s, proxy);
            return proxy;
        }
        throw new IllegalArgumentException(s);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** Puts a whole number as an int, other text as text. */
    private static void put(Bundle bundle, String key, String value) {
        if (value.matches("-?\\d+")) {
            bundle.putInt(key, Integer.parseInt(value));
        } else {
            bundle.putString(key, value);
        }
    }

    /** An object of the interface that prints each call made on it. */
    private static Object printer(String name, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return name;
                }
            }
            List<String> shown = new ArrayList<>();
            for (Object a : args == null ? new Object[0] : args) {
                shown.add(show(a));
            }
            System.out.println(name + "." + m.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> r = m.getReturnType();
            // A printing object answers every call with false, zero or null rather than with
            // anything a real implementation would return.
            return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private static String show(Object o) {
        if (o != null && o.getClass().isArray()) {
            return Arrays.deepToString(new Object[] {o}).replaceAll("^\\[|\\]$", "");
        }
        return String.valueOf(o);
    }

    /** Answers the pending request for a result: a permission request, a consent screen. */
    private void answer(boolean allow, boolean always) {
        // Unlike Android's permission dialog, the console gives the answer: allowing grants every
        // asked permission at once, and denying with "always" turns the rationale flag off, as a
        // "don't ask again" choice does on a device.
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity shadow = shadowOf(topActivity());
        if (pending.isEmpty()) {
            throw new IllegalStateException("nothing is asking");
        }
        ShadowActivity.IntentForResult asking = pending.pop();
        String[] permissions = asking.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        ComponentName wallpaper = asking.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        if (allow && wallpaper != null) {
            // The player picks the offered live wallpaper, and the system runs it.
            shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
            WallpaperManager.getInstance(app).setWallpaperComponent(wallpaper);
            shadowOf(app).denyPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        }
        if (permissions == null) {
            shadow.receiveResult(asking.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
            return;
        }
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(permissions[i]);
            } else {
                shadowOf(app).denyPermissions(permissions[i]);
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], !always);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        shadow.receiveResult(asking.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Runs what is due on the main looper; opens the activities the app starts (its own ones for
     * real, outside ones as an entry that Back leaves), closes the finished ones, prints toasts.
     */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult asking = shadowOf(topActivity()).peekNextStartedActivityForResult();
            if (asking != null && asking.intent.filterEquals(started)) {
                shadowOf(topActivity()).getNextStartedActivityForResult();
                if (asking.requestCode >= 0) {
                    pending.push(asking);
                    System.out.println("asks: " + started);
                    continue;
                }
            }
            ResolveInfo own = app.getPackageManager().resolveActivity(started, 0);
            if (stack.peek() instanceof ActivityController) {
                ((ActivityController<?>) stack.peek()).pause().stop();
            }
            if (own != null && app.getPackageName().equals(own.activityInfo.packageName)) {
                Class<? extends Activity> klass = Class.forName(own.activityInfo.name).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(klass, started).setup());
                System.out.println("activity opened: " + klass.getSimpleName());
            } else {
                // An activity of another package is not run, unlike on a device; only its intent
                // sits on the stack until Back pops it.
                stack.push(started);
                System.out.println("activity started: " + started);
                Bundle extras = started.getExtras();
                for (String key : extras == null ? new ArrayList<String>() : new ArrayList<>(extras.keySet())) {
                    System.out.println("  " + key + "=" + show(extras.get(key)));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo own = app.getPackageManager().resolveService(started, 0);
            if (own != null && app.getPackageName().equals(own.serviceInfo.packageName)) {
                ServiceController<?> service = services.get(own.serviceInfo.name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(own.serviceInfo.name).asSubclass(Service.class), started).create();
                    services.put(own.serviceInfo.name, service);
                }
                // Every start passes flags 0 and start id 1, whereas Android gives each start of a
                // service a new, rising id.
                service.withIntent(started).startCommand(0, 1);
                System.out.println("service started: " + own.serviceInfo.name);
            }
        }
        while ((started = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(started.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped: " + started.getComponent().getClassName());
            }
        }
        while (stack.size() > 1 && stack.peek() instanceof ActivityController
                && ((ActivityController<?>) stack.peek()).get().isFinishing()) {
            ActivityController<?> done = (ActivityController<?>) stack.pop();
            done.pause().stop().destroy();
            System.out.println("activity closed: " + done.get().getClass().getSimpleName());
            resumeTop();
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId() + ")");
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                System.out.println("toast:");
                print(ShadowToast.getLatestToast().getView(), "  ");
            } else {
                System.out.println("toast: " + text);
            }
        }
    }

    private void resumeTop() throws Exception {
        if (stack.peek() instanceof ActivityController) {
            ((ActivityController<?>) stack.peek()).restart().resume().topActivityResumed(true);
        }
        settle();
    }

    /** The app's own activity on top, or under the outside apps on top. */
    private Activity topActivity() {
        for (Object o : stack) {
            if (o instanceof ActivityController) {
                return ((ActivityController<?>) o).get();
            }
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    private View topWindow() throws Exception {
        if (stack.peek() instanceof Intent) {
            throw new IllegalStateException("an outside app shows " + stack.peek() + "; back leaves it");
        }
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown()) {
                return roots.get(i);
            }
        }
        throw new IllegalStateException("no window shows");
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))
                || text.equals(String.valueOf(v.getContentDescription())) || text.equals(picture(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println(indent + "WebView: " + ((WebView) v).getUrl());
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + v.getContentDescription());
        } else if (picture(v) != null && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + picture(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    /** The picture a view shows, as "@drawable/NAME", when it comes from an app resource. */
    private static String picture(View v) {
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        if (id <= 0) {
            return null;
        }
        try {
            return "@drawable/" + v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Splits on blanks; 'single quotes' keep blanks inside one argument. */
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                if (cur == null) {
                    cur = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (cur != null) {
                    out.add(cur.toString());
                    cur = null;
                }
            } else {
                if (cur == null) {
                    cur = new StringBuilder();
                }
                cur.append(c);
            }
        }
        if (cur != null) {
            out.add(cur.toString());
        }
        return out;
    }
}
