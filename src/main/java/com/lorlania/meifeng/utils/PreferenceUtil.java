/*
 * Reads and writes string and boolean values in the app's default shared preferences, looking them
 * up afresh on every call through one private helper.
 */
package com.lorlania.meifeng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored values, in the same preferences that AQuery's save/getString use.
 */
public class PreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * null when the key was never set.
     */
    public static String getStringValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void setStringValue(Context context, String key, String value) {
        // commit writes the value before returning; the boolean setter does the same.
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        // false when the key was never set.
        return preferences(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
