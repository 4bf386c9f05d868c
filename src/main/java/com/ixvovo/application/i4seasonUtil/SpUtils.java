package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the app. Every instance reads and writes the same file, so a value written
 * through one instance (or from a worker thread) is seen by all others at once.
 */
public class SpUtils {
    private static final String PREFS_NAME = "app_settings";
    private final SharedPreferences sp;

    public SpUtils(Context context) {
        // The application context keeps an instance from holding on to an Activity. The given
        // context is used when there is none.
        Context app = context.getApplicationContext();
        sp = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        // A key stored with another type makes these getters throw ClassCastException.
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() changes the in-memory value at once and writes the file in the background, so
        // the write is lost if the process dies first.
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
