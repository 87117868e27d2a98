/*
 * Reports two facts about the device from the application context it holds: its ANDROID_ID and the
 * kind of active network. The network answer comes from the active network as seen by
 * ConnectivityManager when the call is made, so each call can give a different value.
 */
package com.valvivio.framework.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceInfo {

    private Context context;

    public DeviceInfo(Context context) {
        // The application context is stored instead of the given one, so a DeviceInfo built from
        // an Activity does not hold that Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The ANDROID_ID, or null where the device gives none.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "wifi", "mobile", or "none" without a connection.
     */
    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network that is not Wi-Fi counts as "mobile", an ethernet link included.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
