package com.valvivio.statistics;

import android.support.annotation.NonNull;

import com.tencent.mars.xlog.Xlog;

class XlogWrapper {
    private static final Xlog xlog = new Xlog();

    static {

        // Both libraries load once, at class initialization; a failure there makes every later use
        // of the class fail.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
    }

    private volatile int logLevel = 0;
    // The appender takes log entries from the process's start, so it counts as open until
    // closeAppender has flushed and closed it.
    private boolean opened = true;
    private int retentionDays = 30;

    private static volatile XlogWrapper instance;

    @NonNull
    static XlogWrapper getInstance() {
        if (instance == null) {
            synchronized (XlogWrapper.class) {
                if (instance == null) {
                    instance = new XlogWrapper();
                }
            }
        }
        return instance;
    }

    synchronized void closeAppender() {
        closeAppenderIfOpen();
        // Reset after closing, so repeated calls flush and close only once.
        opened = false;
    }

    private synchronized void closeAppenderIfOpen() {
        if (opened) {
            // Flushes synchronously before closing, so buffered entries reach the files that are
            // uploaded next.
            xlog.appenderFlush(true);
            xlog.appenderClose();
        }
    }
}
