/*
 * Builds the signed JSON that LogReportService sends when it needs a token, and exposes the
 * LogConfig values, giving "" for each when no config was passed. Each buildReportJson call makes
 * a new LogReportActionBean with a fresh header and an empty LogBean as data, then serializes it
 * with Gson.
 */
package com.valvivio.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.valvivio.statistics.bean.LogBean;
import com.valvivio.statistics.bean.LogReportActionBean;
import com.valvivio.statistics.util.DeviceIdProvider;
import com.valvivio.statistics.util.Signer;

public class ReportBuilder {

    public ReportBuilder(@NonNull Context context, @Nullable LogConfig config) {
        // Only the application context is kept, so the builder holds no reference to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.config = config;
        this.gson = new Gson();
    }

    @NonNull
    private Context context;

    @Nullable
    private LogConfig config;

    @Nullable
    String getLogDir() {
        return config != null ? config.getLogDir() : "";
    }

    @Nullable
    String getReportUrl() {
        return config != null ? config.getReportUrl() : "";
    }

    @Nullable
    String getSecret() {
        return config != null ? config.getSecret() : "";
    }

    private String getAppKey() {
        return config != null ? config.getAppKey() : "";
    }

    @NonNull
    private Gson gson;

    @NonNull
    synchronized String buildReportJson() {
        // Calls are serialized on this builder, and each one produces a new timestamp and
        // signature.
        return serializeReport();
    }

    @NonNull
    private String serializeReport() {
        LogReportActionBean logReportActionBean = new LogReportActionBean();
        fillHeader(logReportActionBean);
        logReportActionBean.setData(new LogBean());
        return gson.toJson(logReportActionBean);
    }

    private void fillHeader(@NonNull LogReportActionBean logReportActionBean) {
        String deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed content is the device id, app key and millisecond timestamp joined without
        // separators. For example, device id d1, key k and time 1000 give d1k1000. With no config,
        // the key part is empty.
        String content = deviceId + getAppKey() + timestamp;
        logReportActionBean.setVer("1.0");
        logReportActionBean.setDid(deviceId);
        logReportActionBean.setApp_key(getAppKey());
        // ct carries the same timestamp string that went into the signed content.
        logReportActionBean.setCt(timestamp);
        logReportActionBean.setSig(Signer.sign(content));
    }

}
