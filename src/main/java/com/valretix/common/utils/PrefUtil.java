/*
 * Reads and writes strings and ints in one private preferences file, opened through the context
 * stored at init; a call before ValretixAds.init, or after onAppExit, throws a
 * NullPointerException.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.core.ClientProperties;

/**
 * The SDK's values kept in the app's SharedPreferences.
 */
public class PrefUtil {

    private static final String PREF_NAME = "valretix_prefs";

    private static SharedPreferences prefs() {
        return ClientProperties.sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, not null.
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
