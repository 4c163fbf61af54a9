/*
 * Reads and writes strings in one private preferences file, so every LocalStore, whatever context
 * opens it, shares the same entries.
 */
package com.talvivex.android.libtc.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent string key-value store of the app, kept in one SharedPreferences file.
 */
public class LocalStore {

    private static final String PrefName = "LocalStore";

    private final SharedPreferences preferences;

    public LocalStore(Context context) {
        preferences = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background and returns at once, yet an immediate get
        // already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
