package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar (the push service of a device is not rebuilt here).
 * It keeps a registration id in the app's preferences and hands registration results to the app's
 * {@code <package>.GCMIntentService}, as the device's push service would.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_ID = "regId";

    private GCMRegistrar() {
    }

    /** Nothing to check on this host. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check on this host. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    /** Makes a registration id and delivers it to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_ID, id).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    /** Forgets the registration id and tells the app's GCMIntentService. */
    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove(KEY_ID).commit();
        context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, id));
    }

    private static Intent serviceIntent(Context context) {
        return new Intent(ACTION_REGISTRATION).setClassName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
