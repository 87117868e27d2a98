/*
 * Reads the channel name from the application's meta-data. It falls back to "default" both when
 * the key is missing and when the package lookup fails.
 */
package com.yixia.base.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：manifest 的 meta-data "CHANNEL"
 */
public class ChannelProvider {

    private static final String DEFAULT_CHANNEL = "default";

    /**
     * The "CHANNEL" meta-data as text, or "default" when the manifest has none.
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, so that case is
            // checked before the key lookup.
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            // Android stores a numeric meta-data value as a number, so String.valueOf turns 1001
            // into "1001".
            return channel == null ? DEFAULT_CHANNEL : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return DEFAULT_CHANNEL;
        }
    }
}
