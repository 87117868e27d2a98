/*
 * Keeps one string token in a private preference file. The one shared instance holds no state of
 * its own, so every call reads or writes the file through the Context it is given.
 */
package com.valvivio.statistics.util;

import android.content.Context;

/**
 * 保存日志服务下发的 token，存于 SharedPreferences "log_report"
 */
public class TokenStore {

    private static final String PREFS_NAME = "log_report";
    private static final String KEY_TOKEN = "token";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TokenStore instance;

    private TokenStore() {
    }

    public static TokenStore getInstance() {
        if (instance == null) {
            synchronized (TokenStore.class) {
                if (instance == null) {
                    instance = new TokenStore();
                }
            }
        }
        return instance;
    }

    /**
     * "" when no token is stored yet.
     */
    public String getToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    public void saveToken(Context context, String token) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a getToken right after this call already sees the new token.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }
}
