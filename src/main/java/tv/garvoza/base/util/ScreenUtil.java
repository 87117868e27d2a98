package tv.garvoza.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valvivio.framework.device.DeviceInfo;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 屏幕与设备标识
 */
public class ScreenUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The MAC address of wlan0, e.g. "02:00:00:00:00:00", or "" where the system gives none.
     */
    public static String getMaId(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Settings.Secure.ANDROID_ID, as DeviceInfo reads it; null where the device gives none.
     */
    public static String getDeviceId(Context context) {
        return new DeviceInfo(context).getDeviceId();
    }

    /**
     * The system dimen status_bar_height in pixels, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
