package com.yixia.base.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

public class UserPrefs extends PrefsHelper {
    private static volatile UserPrefs instance = null;

    private UserPrefs() {
    }

    /**
     * Initialize UserPrefs with application context.
     * @param context Application context.
     */
    public static synchronized void initialize(@NonNull Context context) {
        // Uses the private file "USER_INFO", which is separate from AppPrefs, so clear here leaves
        // app-level values in place.
        getInstance().init(context, "USER_INFO");
    }

    /**
     * Retrieve singleton instance of {@link UserPrefs}.
     * @return {@link UserPrefs} instance.
     */
    public static UserPrefs getInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

}
