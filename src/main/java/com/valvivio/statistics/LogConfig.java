package com.valvivio.statistics;

/**
 * Filled once through the constructor; it has no setters.
 */
public class LogConfig {

    private String logDir;
    private String reportUrl;
    private String secret;
    private String appKey;

    /**
     * @param logDir    xlog 文件所在目录
     * @param reportUrl 上报 url
     * @param secret    上报密钥
     * @param appKey    app key
     */
    public LogConfig(String logDir, String reportUrl, String secret, String appKey) {
        this.logDir = logDir;
        this.reportUrl = reportUrl;
        this.secret = secret;
        this.appKey = appKey;
    }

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
