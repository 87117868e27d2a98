/*
 * App-wide singleton preferences stored in the "yixia_app_sp" file. Until initialize runs, reads
 * return their defaults and writes are ignored.
 */
package com.yixia.base.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

public class AppPrefs extends PrefsHelper {

    private static volatile AppPrefs instance = null;

    private AppPrefs() {
    }

    /**
     * Initialize AppPrefs with application context.
     * @param context Application context.
     */
    public static synchronized void initialize(@NonNull Context context) {
        // Calling this again keeps the first file, since init opens preferences only once.
        getInstance().init(context, "yixia_app_sp");
    }

    /**
     * The volatile field and double check build only one instance across threads.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

}
