/*
 * Gives out one shared provider whose only job is to read ANDROID_ID. A null from the platform
 * becomes "", so callers can join it into report text without a null check.
 */
package com.valvivio.statistics.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 上报用的设备 id：ANDROID_ID，设备没有时为 ""
 */
public class DeviceIdProvider {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DeviceIdProvider instance;

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider();
                }
            }
        }
        return instance;
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The null case ends as "", e.g. on a device that reports no ANDROID_ID.
        return id != null ? id : "";
    }
}
