/*
 * Writes msg to logcat at debug level under the given tag.
 */
package tv.garvoza.base.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
