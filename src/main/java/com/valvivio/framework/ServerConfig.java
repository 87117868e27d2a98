package com.valvivio.framework;

/**
 * 服务器地址。The host is a setting: address and apiPrefix come from the system properties
 * hfl.server.address and hfl.server.host, and the server chooser replaces address at run time.
 */
public class ServerConfig {
    /**
     * Scheme and environment prefix, e.g. "https://" or "http://dev.".
     */
    public static String address = System.getProperty("hfl.server.address", "https://");
    /**
     * The API host[:port].
     */
    public static String apiPrefix = System.getProperty("hfl.server.host");
}
