/*
 * Wraps one SharedPreferences file that stays null until init. While it is null every read returns
 * the given default and every write or removal does nothing.
 */
package com.yixia.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class PrefsHelper {

    @Nullable
    private SharedPreferences prefs;

    /**
     * The first init wins; a later call with another name is ignored.
     */
    synchronized void init(@NonNull Context context, @NonNull String prefsName) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    public void putString(@NonNull String key, String value) {
        if (prefs != null) {
            // apply updates the in-memory values at once and writes to disk in the background.
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getString(@NonNull String key, @NonNull String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public long getLong(@NonNull String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public void remove(@NonNull String key) {
        if (prefs != null) {
            // Removing a missing key has no effect.
            prefs.edit().remove(key).apply();
        }
    }

    public void clear() {
        if (prefs != null) {
            // Removes every key in this file only, leaving other preference files untouched.
            prefs.edit().clear().apply();
        }
    }

}
