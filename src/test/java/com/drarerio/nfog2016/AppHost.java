package com.drarerio.nfog2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The host's part for tests and the start: runs the server stand-in and starts each activity that the
 * running one asks for, as Android would, while the main looper and the app's threads go on.
 */
public final class AppHost {

    public static final File SERVER_DATA = new File("target/stub-data");

    private AppHost() {
    }

    public static void startServer() throws Exception {
        StubServer.start(SERVER_DATA);
    }

    /** Launches the app from its launcher and follows it to the home screen. */
    public static Activity launch() {
        Robolectric.buildActivity(ConferenceNFOG2016.class).setup();
        return follow(com.aldadex.general.ConferenceHomeActivity.class, 30000);
    }

    /** Starts the activities asked for until one of the given class is shown; returns it. */
    public static <T extends Activity> T follow(Class<T> wanted, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Activity shown = next(1000);
            if (wanted.isInstance(shown)) {
                return wanted.cast(shown);
            }
        }
        throw new AssertionError("not shown: " + wanted.getSimpleName());
    }

    /** Waits up to timeoutMs for an activity to be asked for, starts it and returns it (null if none). */
    public static Activity next(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            idle(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(20);
        }
    }

    /**
     * Runs each service the app asked to start, as Android would: creates it and hands it its intent (an
     * IntentService handles it at once, on this thread). Returns how many ran.
     */
    public static int runServices() {
        int count = 0;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; count++) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                android.app.Service service = Robolectric.buildService(type, intent).create().get();
                if (service instanceof android.app.IntentService) {
                    java.lang.reflect.Method handle = android.app.IntentService.class
                            .getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    service.onStartCommand(intent, 0, count + 1);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new AssertionError(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    /**
     * Gives the search field the searchable info of the activity's "android.app.searchable" meta-data, as the
     * system's SearchManager does (Robolectric's gives none), so that submitting a query starts the search.
     */
    public static void makeSearchable(android.support.v7.widget.SearchView view, Activity activity) {
        try {
            android.os.Bundle meta = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            java.lang.reflect.Method parse = android.app.SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                    android.content.Context.class, org.xmlpull.v1.XmlPullParser.class, android.content.ComponentName.class);
            parse.setAccessible(true);
            view.setSearchableInfo((android.app.SearchableInfo) parse.invoke(null, activity,
                    activity.getResources().getXml(meta.getInt("android.app.searchable")), activity.getComponentName()));
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The child of the list (a ViewGroup) that shows the text in one of its TextViews. */
    public static android.view.View withText(android.view.View list, String text) {
        android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (find(group.getChildAt(i), android.widget.TextView.class, text) != null) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first view of the type in the tree (with the text, unless text is null); null if none. */
    public static <T> T find(android.view.View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
