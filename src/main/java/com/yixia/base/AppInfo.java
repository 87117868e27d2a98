package com.yixia.base;

/**
 * 应用信息
 */
public class AppInfo {
    /**
     * The app version sent with every request as _appversion; null until the application sets it.
     */
    public static String appVersion;
}
