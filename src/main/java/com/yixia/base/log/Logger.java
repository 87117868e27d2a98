/*
 * Writes warnings through android.util.Log unless enabled is 0.
 */
package com.yixia.base.log;

import android.util.Log;

public class Logger {

    public static int enabled = 1;

    public static int warn(String tag, String msg) {
        if (enabled == 0) {
            return 0;
        }
        return Log.w(tag, msg);
    }

}
