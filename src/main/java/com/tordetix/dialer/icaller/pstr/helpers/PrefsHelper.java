/*
 * Keeps the app's settings as strings in one private SharedPreferences file, so callers convert
 * values themselves, such as "true" for a switch or "2" for a background index. setPref updates
 * memory at once and writes to disk in the background through apply. isSet tells a missing key
 * apart from any stored value.
 */
package com.tordetix.dialer.icaller.pstr.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static final String KEY_INITIALIZED = "initialized";
    public static final String KEY_INCOMING_ENABLED = "incoming_enabled";
    public static final String KEY_OUTGOING_ENABLED = "outgoing_enabled";
    public static final String KEY_BACKGROUND_INDEX = "background_index";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("dialer_screen_prefs", Context.MODE_PRIVATE);
    }

    public static String getPref(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean isSet(Context context, String key) {
        return getPrefs(context).contains(key);
    }
}
