/*
 * Holds the ReportBuilder the app supplies through init. LogReportService reads the log directory,
 * report URL, report JSON and secret from it, and flushes the xlog appender through it.
 */
package com.valvivio.statistics;

import android.support.annotation.Nullable;

public class LogReporter {

    private static volatile LogReporter instance;

    @Nullable
    private ReportBuilder builder;

    private LogReporter(@Nullable ReportBuilder builder) {
        this.builder = builder;
    }

    /**
     * 由应用在启动时调用，之后 LogReportService 读取其配置
     */
    public static void init(@Nullable ReportBuilder builder) {
        // Each call replaces the instance, and the volatile field makes the new one visible to the
        // service thread.
        instance = new LogReporter(builder);
    }

    @Nullable
    static LogReporter getInstance() {
        return instance;
    }


    @Nullable
    String getLogDir() {
        // A null builder yields "" for each setting, which the service treats as not configured.
        return builder != null ? builder.getLogDir() : "";
    }

    @Nullable
    String getReportUrl() {
        return builder != null ? builder.getReportUrl() : "";
    }

    @Nullable
    String getReportJson() {
        return builder != null ? builder.buildReportJson() : "";
    }

    @Nullable
    String getSecret() {
        return builder != null ? builder.getSecret() : "";
    }

    void flushLogs() {
        // After the first call, XlogWrapper keeps the appender marked closed, so later calls flush
        // nothing.
        XlogWrapper.getInstance().closeAppender();
    }

}
