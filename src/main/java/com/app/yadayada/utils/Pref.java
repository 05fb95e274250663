/*
 * Static read and write of boolean flags in the app's default SharedPreferences; writes go through
 * apply, so they take effect in memory at once and reach disk in the background.
 */
package com.app.yadayada.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's boolean flags (paywall, unlimited_edition, removeLogo, is_first_run), kept in the
 * default shared preferences.
 */
public class Pref {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * defaultValue is returned when the key has never been set.
     */
    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
