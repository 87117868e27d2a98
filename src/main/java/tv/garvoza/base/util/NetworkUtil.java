package tv.garvoza.base.util;

import android.content.Context;

import com.valvivio.framework.device.DeviceInfo;

/**
 * 网络类型
 */
public class NetworkUtil {

    /**
     * "wifi", "mobile" or "none", as DeviceInfo reads it.
     */
    public static String getNetworkType(Context context) {
        return new DeviceInfo(context).getNetworkType();
    }
}
