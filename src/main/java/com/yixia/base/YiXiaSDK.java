/*
 * Keeps static fields that start-up code and login or logout fill through setters. Each setter
 * only overwrites fields, so the last call wins and nothing is checked or merged. setUser and
 * setAccount change the same two fields.
 */
package com.yixia.base;

import android.content.Context;

/**
 * Keeps the app, user, channel, device and session values handed over at start and on login.
 */
public class YiXiaSDK {

    private static Context context;
    private static String appId;
    private static String config;
    private static String memberId;
    private static String accessToken;
    private static String channelId;
    private static String channel;
    private static String deviceId;
    private static String networkType;
    private static String latitude;
    private static String longitude;
    private static String session;

    public static void init(Context ctx) {
        // Keeping the application context means this static field never holds on to an Activity
        // that was passed in.
        context = ctx.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setConfig(String sdkConfig) {
        config = sdkConfig;
    }

    public static void setUser(String memberId, String accessToken) {
        // Same effect as setAccount; both names change memberId and accessToken.
        setAccount(memberId, accessToken);
    }

    /**
     * 登录、登出时更新账号，登出时传空串
     */
    public static void setAccount(String id, String token) {
        memberId = id;
        accessToken = token;
    }

    public static void setChannel(String id, String name) {
        channelId = id;
        channel = name;
    }

    public static void setDevice(String id, String network) {
        deviceId = id;
        networkType = network;
    }

    public static void setLocation(String lat, String lng) {
        latitude = lat;
        longitude = lng;
    }

    /**
     * 密钥协商得到的会话
     */
    public static void updateSession(String newSession) {
        // Replaces the session outright; a null passed in clears it.
        session = newSession;
    }
}
