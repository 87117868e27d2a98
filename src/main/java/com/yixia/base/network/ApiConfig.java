/*
 * Global URLs; BaseApiRequest reads baseUrl when building request URLs.
 */
package com.yixia.base.network;

public class ApiConfig {
    public static String baseUrl;
    public static String fallbackUrl;
}
