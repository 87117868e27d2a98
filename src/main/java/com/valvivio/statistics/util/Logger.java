package com.valvivio.statistics.util;

import android.util.Log;

/**
 * 日志上报服务自身的调试输出
 */
public class Logger {

    private static final String TAG = "LogReport";

    public static void log(String msg) {
        // String.valueOf: a null message is printed as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
