/*
 * Sends network-error reports to a server as form posts, behind a one-time permission check. The
 * constructor posts the member id and device fields to /api/can_send.osp and sets allowed only on
 * a successful status. reportError drops reports while enabled is false, allowed is false or no
 * base URL was given. Both kinds of request run on one single-thread executor, so they go out one
 * at a time in submission order. Nothing is sent until init has been called with a base URL; an
 * instance from getInstance alone stays silent.
 */
package com.valvivio.framework.network;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valvivio.framework.account.MemberManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NetworkReporter {
    /**
     * This global switch is checked on each reportError call. Setting it false stops new reports,
     * but posts already queued on the executor still run.
     */
    public static boolean enabled = true;

    private static NetworkReporter instance;
    private NetworkReporter(String baseUrl, DeviceInfo deviceInfo) {
        // With a null base URL the constructor stops here, leaving httpClient and deviceInfo null
        // and allowed false, so reportError returns before touching the client. The executor is
        // already set, since field initializers run before the constructor body.
        if (baseUrl == null) {
            return;
        }
        this.baseUrl = baseUrl;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        this.httpClient = builder.build();

        this.deviceInfo = deviceInfo;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The member id is read once, at construction, so a later login doesn't change what this
        // request sends.
        bodyBuilder.add("member", String.valueOf(MemberManager.getMember().getId()));
        if (this.deviceInfo != null) {
            bodyBuilder.add("brand", this.deviceInfo.getBrand());
            bodyBuilder.add("model", this.deviceInfo.getModel());
            bodyBuilder.add("d_version", this.deviceInfo.getDeviceVersion());
            bodyBuilder.add("app_version", this.deviceInfo.getAppVersion());
            if (!TextUtils.isEmpty(this.deviceInfo.getImei())) {
                bodyBuilder.add("imei", this.deviceInfo.getImei());
            }
        }
        // Subscribing starts the chain on the executor thread, where the map step makes the
        // blocking permission call.
        Observable.just(bodyBuilder)
                .subscribeOn(Schedulers.from(executor))
                .map(new Function<FormBody.Builder, String>() {
                    @Override
                    public String apply(FormBody.Builder builder) throws Exception {
                        FormBody formBody = builder.build();
                        Request.Builder reqBuilder = new Request.Builder();
                        reqBuilder.url(baseUrl + "/api/can_send.osp");
                        reqBuilder.post(formBody);
                        Request request = reqBuilder.build();
                        Response response = null;
                        try {
                            response = httpClient.newCall(request).execute();
                            // Only a 2xx status opens the gate. A failure or exception leaves
                            // allowed false for this instance's lifetime, since nothing in this
                            // class repeats the check.
                            if (response.isSuccessful()) {
                                allowed = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing the response releases its connection whether or not the call
                            // succeeded.
                            if (response != null) response.close();
                        }
                        return "";
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                });
    }

    public static synchronized NetworkReporter getInstance() {
        if (instance == null) {
            // Before init this creates an instance with no base URL, and a later init replaces it
            // because its baseUrl is null.
            instance = new NetworkReporter(null, null);
        }
        return instance;
    }

    public static synchronized NetworkReporter init(String baseUrl, DeviceInfo deviceInfo) {
        // An instance is replaced whenever it lacks a base URL or device info, so calling init
        // with null deviceInfo builds a new instance, and sends a new permission request, on every
        // call. Otherwise the arguments of later calls are ignored.
        if (instance == null || instance.baseUrl == null || instance.deviceInfo == null) {
            instance = new NetworkReporter(baseUrl, deviceInfo);
        }
        return instance;
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private String baseUrl;

    private OkHttpClient httpClient;

    private DeviceInfo deviceInfo;

    public void reportError(String url, String requestParams, String response, String msg) {
        // allowed is volatile, so this caller thread sees the value the executor thread wrote.
        if (!enabled || !allowed || baseUrl == null) {
            return;
        }
        try {
            // Exceptions raised while building the form, such as from a value the form builder
            // rejects, are printed here and never reach the caller.
            postError(url, requestParams, response, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This flag is written only by the permission request on the executor thread and read by
     * reportError callers.
     */
    private volatile boolean allowed = false;

    private void postError(String url, String requestParams, String response, String msg) {
        FormBody.Builder builder = new FormBody.Builder();
        // Unlike the permission request, the error form carries neither the member id nor the
        // imei.
        if (deviceInfo != null) {
            builder.add("brand", deviceInfo.getBrand());
            builder.add("model", deviceInfo.getModel());
            builder.add("d_version", deviceInfo.getDeviceVersion());
            builder.add("app_version", deviceInfo.getAppVersion());
        }
        builder.add("url", url);
        builder.add("params", requestParams);
        builder.add("response", response);
        // The msg field is added only when non-empty; the other fields are always added.
        if (!TextUtils.isEmpty(msg)) {
            builder.add("msg", msg);
        }
        // The post is queued behind any earlier requests on the same single thread.
        Observable.just(builder)
                .subscribeOn(Schedulers.from(executor))
                .map(new Function<FormBody.Builder, String>() {
                    @Override
                    public String apply(FormBody.Builder builder) throws Exception {
                        FormBody formBody = builder.build();
                        Request.Builder reqBuilder = new Request.Builder();
                        reqBuilder.url(baseUrl + "/api/network_error.osp");
                        reqBuilder.post(formBody);
                        Request request = reqBuilder.build();
                        Response httpResponse = null;
                        try {
                            httpResponse = httpClient.newCall(request).execute();
                            if (httpResponse.isSuccessful()) {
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
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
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
