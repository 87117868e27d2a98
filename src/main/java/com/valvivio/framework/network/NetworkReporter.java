package com.valvivio.framework.network;

import android.text.TextUtils;

import b.a.b_2;
import b.a.c.d_2;
import b.a.c.e;
import b.a.f.a_2;

import c.aa;
import c.ac;
import c.q;
import c.x;

import com.valvivio.framework.account.MemberManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Error reports go out only after the can_send.osp check has set allowed; until it answers, or if
 * it fails, every report is dropped.
 */
public class NetworkReporter {
    public static boolean enabled = true;

    private static NetworkReporter instance;
    /**
     * A null baseUrl leaves an inert instance with no client or device info, and reportError then
     * returns early.
     */
    private NetworkReporter(String baseUrl, DeviceInfo deviceInfo) {
        if (baseUrl == null) {
            return;
        }
        this.baseUrl = baseUrl;
        x.a_2 builder = new x.a_2();
        builder.a(10L, TimeUnit.SECONDS);
        builder.c(5L, TimeUnit.SECONDS);
        builder.b(5L, TimeUnit.SECONDS);
        this.httpClient = builder.a();

        this.deviceInfo = deviceInfo;
        q.a_2 bodyBuilder = new q.a_2();
        // The member id is read once here, so a later login or logout does not change what this
        // check sent.
        bodyBuilder.a("member", String.valueOf(MemberManager.getMember().getId()));
        if (this.deviceInfo != null) {
            bodyBuilder.a("brand", this.deviceInfo.getBrand());
            bodyBuilder.a("model", this.deviceInfo.getModel());
            bodyBuilder.a("d_version", this.deviceInfo.getDeviceVersion());
            bodyBuilder.a("app_version", this.deviceInfo.getAppVersion());
            // imei is sent only when non-empty; the other device fields are sent as they are.
            if (!TextUtils.isEmpty(this.deviceInfo.getImei())) {
                bodyBuilder.a("imei", this.deviceInfo.getImei());
            }
        }
        // Runs on the single executor thread; only a successful response sets allowed, and nothing
        // ever resets it to false.
        b_2.a(bodyBuilder)
                .b(a_2.a(executor))
                .a(new e<q.a_2, String>() {
                    @Override
                    public String a(q.a_2 builder) throws Exception {
                        q formBody = builder.a();
                        aa.a_2 reqBuilder = new aa.a_2();
                        reqBuilder.a(baseUrl + "/api/can_send.osp");
                        reqBuilder.a(formBody);
                        aa request = reqBuilder.b();
                        ac response = null;
                        try {
                            response = httpClient.a(request).a();
                            if (response.c()) {
                                allowed = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (response != null) response.close();
                        }
                        // The returned string carries nothing, and the subscriber ignores it.
                        return "";
                    }
                })
                .a(new d_2<String>() {
                    @Override
                    public void a(String s) throws Exception {
                    }
                });
    }

    /**
     * Before init this returns an inert placeholder, which a later init replaces.
     */
    public static synchronized NetworkReporter getInstance() {
        if (instance == null) {
            instance = new NetworkReporter(null, null);
        }
        return instance;
    }

    public static synchronized NetworkReporter init(String baseUrl, DeviceInfo deviceInfo) {
        // Rebuilds whenever the current instance lacks baseUrl or device info, which reruns the
        // check; a complete instance is kept and later arguments are ignored.
        if (instance == null || instance.baseUrl == null || instance.deviceInfo == null) {
            instance = new NetworkReporter(baseUrl, deviceInfo);
        }
        return instance;
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private String baseUrl;

    private x httpClient;

    private DeviceInfo deviceInfo;

    public void reportError(String url, String requestParams, String response, String msg) {
        // Drops the report when disabled globally, before the check succeeds, or on a placeholder
        // instance.
        if (!enabled || !allowed || baseUrl == null) {
            return;
        }
        try {
            postError(url, requestParams, response, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean allowed = false;

    /**
     * Unlike the check, this sends no member id or imei; msg is added only when non-empty.
     */
    private void postError(String url, String requestParams, String response, String msg) {
        q.a_2 builder = new q.a_2();
        if (deviceInfo != null) {
            builder.a("brand", deviceInfo.getBrand());
            builder.a("model", deviceInfo.getModel());
            builder.a("d_version", deviceInfo.getDeviceVersion());
            builder.a("app_version", deviceInfo.getAppVersion());
        }
        builder.a("url", url);
        builder.a("params", requestParams);
        builder.a("response", response);
        if (!TextUtils.isEmpty(msg)) {
            builder.a("msg", msg);
        }
        // Shares the single-thread executor, so reports are sent one at a time in call order.
        b_2.a(builder)
                .b(a_2.a(executor))
                .a(new e<q.a_2, String>() {
                    @Override
                    public String a(q.a_2 builder) throws Exception {
                        q formBody = builder.a();
                        aa.a_2 reqBuilder = new aa.a_2();
                        reqBuilder.a(baseUrl + "/api/network_error.osp");
                        reqBuilder.a(formBody);
                        aa request = reqBuilder.b();
                        ac httpResponse = null;
                        try {
                            httpResponse = httpClient.a(request).a();
                            if (httpResponse.c()) {
                                // 上报成功了
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (httpResponse != null) httpResponse.close();
                        }
                        return "";
                    }
                })
                .a(new d_2<String>() {
                    @Override
                    public void a(String s) throws Exception {
                    }
                });
    }

    public static final class DeviceInfo {
        private String brand;
        private String model;
        private String deviceVersion;
        private String appVersion;
        private String imei;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getImei() {
            return imei;
        }
    }
}
