package com.aldadex.general.helper;

import android.util.Log;

/**
 * Debug logging of the app.
 */
public class LogHelper {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
