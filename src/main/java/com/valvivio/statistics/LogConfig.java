package com.valvivio.statistics;

/**
 * Has no setters; its fields stay null unless assigned by other means.
 */
public class LogConfig {

    private String logDir;
    private String reportUrl;
    private String secret;
    private String appKey;

    String getLogDir() {
        return logDir;
    }

    String getReportUrl() {
        return reportUrl;
    }

    String getSecret() {
        return secret;
    }

    String getAppKey() {
        return appKey;
    }

}
