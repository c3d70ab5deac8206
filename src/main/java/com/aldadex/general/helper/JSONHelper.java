package com.aldadex.general.helper;

import org.json.JSONObject;

/**
 * Reads values from a JSONObject with defaults for missing or null keys.
 */
public class JSONHelper {

    /**
     * -1 when the key is missing, null or not a number.
     */
    public static int getIntFromJSON(String key, JSONObject json) {
        if (json == null || json.isNull(key)) {
            return -1;
        }
        return json.optInt(key, -1);
    }

    /**
     * "" when the key is missing or null.
     */
    public static String getStringFromJSON(String key, JSONObject json) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * def when the key is missing, null or not a number.
     */
    public static long getLongFromJSON(String key, long def, JSONObject json) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optLong(key, def);
    }
}
