package com.yixia.base;

/**
 * 应用的固定配置
 */
public class BaseConfig {

    /**
     * Handed to YiXiaSDK.setConfig at start.
     */
    public static final String SDK_CONFIG = "hfl";

    /**
     * 日志上报的密钥与 app key，LogReportService 读取
     */
    public static final String LOG_SECRET = "YOUR_LOG_SECRET";
    public static final String LOG_APP_KEY = "YOUR_LOG_APP_KEY";
}
