package com.yixia.base;

import android.os.Build;

import tv.garvoza.base.net.BaseRequest;

/**
 * 密钥协商时上送的标识
 */
public class Encrypt {

    /**
     * The app id joined with the device's brand and model, e.g. "361_google_Pixel".
     */
    public String getSafeKey() {
        return BaseRequest.appId + "_" + Build.BRAND + "_" + Build.MODEL;
    }
}
