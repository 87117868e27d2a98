/*
 * Builds a signed HTTP request, runs it, and hands the decoded body text to the subclass. init
 * must run first, because it stores the application and fills the static device fields that
 * buildParams reads. A call to request goes through doRequest, openStream, execute and signParams,
 * which encrypts the device and member fields into _secdata. HttpClient then sends the form, and
 * the body is read, passed through CodecUtil.decode and given to handleResponse as UTF-8 text. Any
 * exception caught along the way is also turned into JSON and given to handleResponse, so
 * subclasses see one entry point for both success and failure. The static fields are shared by
 * every request in the process.
 */
package tv.garvoza.base.net;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import okhttp3.Response;

import com.yixia.base.AppInfo;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.prefs.UserPrefs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.garvoza.base.base.BaseAuthorize;
import tv.garvoza.base.bean.APPConfigBean;
import tv.garvoza.base.bean.MemberBean;
import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.util.AppMetaInfo;
import tv.garvoza.base.util.CodecUtil;
import tv.garvoza.base.util.DigestUtil;
import tv.garvoza.base.util.Encrypt;
import tv.garvoza.base.util.LogUtil;
import tv.garvoza.base.util.NetworkUtil;
import tv.garvoza.base.util.ScreenUtil;

public abstract class BaseRequest {
    public static double latitude;
    public static double longitude;
    public static String deviceToken;
    public static String tokenType;
    private static Application application;
    private static String maId;
    private static String deviceId;
    private static String from;
    private static long lastReadMsgTime;
    private static int screenHeight;
    private static int screenWidth;
    protected String requestJson;
    private static String hjSdkVersion;
    private static String showVersion;
    public static String appId;
    private static int sdkId;
    private boolean requesting;

    static {
        BaseRequest.appId = "361";
    }

    public BaseRequest() {
        super();
    }

    public static void init(Application app) {
        BaseRequest.application = app;
        BaseAuthorize.init(app.getApplicationContext());
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(app.getApplicationContext());
        BaseRequest.screenWidth = metrics.widthPixels;
        BaseRequest.screenHeight = metrics.heightPixels;
        AppMetaInfo metaInfo = new AppMetaInfo(app);
        BaseRequest.sdkId = metaInfo.getSdkId();
        if(BaseRequest.sdkId != 0) {
            // With sdkId 7 and from already set to "abc", from becomes "7_abc"; with sdkId 0 it
            // stays as it was set.
            BaseRequest.from = BaseRequest.sdkId + "_" + BaseRequest.from;
        }

        BaseRequest.maId = ScreenUtil.getMaId(app);
        // The raw device id is hashed twice by DigestUtil.digest, and only that result is sent as
        // _did.
        BaseRequest.deviceId = DigestUtil.digest(DigestUtil.digest(ScreenUtil.getDeviceId(app)));
        BaseRequest.showVersion = metaInfo.getShowVersion();
    }

    public static void setFrom(String newFrom) {
        BaseRequest.from = newFrom;
    }

    public void request(Map<String, String> params) {
        this.doRequest(params, null, null);
    }

    protected void doRequest(Map<String, String> params, Map<String, String> files, UploadCallback callback) {
        this.requesting = true;
        InputStream stream = null;
        try {
            stream = this.openStream(params, files, callback);
            // The whole body is read into memory and decoded before the check, so a decode that
            // yields null or zero bytes counts as a failure and lands in the catch below.
            byte[] data = CodecUtil.decode(new StreamReader().readBytes(stream));
            if(data == null || data.length == 0) {
                throw new IOException("返回数据为空!");
            }

            this.handleResponse(new String(data, "UTF-8"));
        }
        catch(Exception e) {
            // Any failure is turned into an error response and handled like a server reply.
            LogUtil.log("error", this.getUrl() + '\n');
            e.printStackTrace();
            ResponseBean<Object> errorResponse = new ResponseBean<Object>();
            // Result 4111 is set for every exception caught here, and the stack trace goes into
            // the error field. It is serialized with the shared Gson so that handleResponse parses
            // it like any server reply.
            errorResponse.setResult(4111);
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            try {
                errorResponse.setMsg("网络飘到了火星，请稍后再试");
                errorResponse.setError(writer.toString());
                writer.close();
            }
            catch(IOException closeError) {
                closeError.printStackTrace();
            }

            this.handleResponse(GsonFactory.getGson().toJson(errorResponse));
        }
        finally {
            // The stream is closed here whether the body was handled or not, so the response is
            // released even when decoding or parsing throws.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        this.requesting = false;
    }

    protected InputStream openStream(Map<String, String> params, Map<String, String> files, UploadCallback callback) throws IOException {
        Response response = this.execute(params, files, callback);
        if(response == null) {
            // This branch is reached when signParams found no security data. The fixed JSON with
            // result 4110 is passed through CodecUtil.encode so it goes through the same decode
            // step in doRequest as a server body.
            return new ByteArrayInputStream(CodecUtil.encode("{\"result\":4110,\"msg\":\"未授权应用\"}".getBytes()));
        }

        if(response.isSuccessful()) {
            return response.body().byteStream();
        }

        // A non-2xx body is closed before throwing, since doRequest never receives a stream for
        // it; the IOException then becomes the 4111 reply.
        response.body().close();
        throw new IOException("server error：" + response.code());
    }

    protected Response execute(Map<String, String> params, Map<String, String> files, UploadCallback callback) throws IOException {
        Map<String, String> signedParams = this.signParams(params);
        if(signedParams == null) {
            return null;
        }

        // signParams puts its keys into the caller's map when that map is not null, so requestJson
        // includes _secdata; with null params, Gson writes null. requestJson is used later in
        // error reports.
        this.requestJson = GsonFactory.getGson().toJson(params);
        // A files map selects a multipart upload with progress; otherwise the signed params go out
        // as a plain form POST.
        if(files != null) {
            return HttpClient.getInstance().upload(this.getUrl(), signedParams, files, callback);
        }

        return HttpClient.getInstance().get(this.getUrl(), signedParams);
    }

    public abstract String getUrl();

    protected abstract void notifyResult();

    public abstract void handleResponse(String body);

    private Map<String, String> signParams(Map<String, String> params) {
        String securityData = BaseRequest.getSecurityData();
        // getSecurityData returns an empty string when it fails, so a failed encryption makes
        // execute return null and the request yields the 4110 reply.
        if(TextUtils.isEmpty(securityData)) {
            return null;
        }

        if(params == null) {
            params = new HashMap<>();
        }

        params.put("_secdata", securityData);
        if(BaseRequest.needsReadMessage()) {
            params.put("_readmessage", "1");
        }

        return params;
    }

    // Allows the read-message flag at most once per configured interval (in seconds), across all
    // requests.
    private static synchronized boolean needsReadMessage() {
        // Requests made while logged out never carry the flag and do not use up the interval.
        if(!MemberBean.isLogin()) {
            return false;
        }

        APPConfigBean config = APPConfigBean.getInstance();
        if(config.getReadmsg_interval() == 0) {
            // A zero interval is replaced by 300 in the shared config itself, so later reads also
            // see 300.
            config.setReadmsg_interval(300);
        }

        long now = System.currentTimeMillis();
        // lastReadMsgTime starts at 0, so the first logged-in call returns true. With 300 seconds,
        // a call at time t sets it to t, and later calls return false until more than 300000 ms
        // have passed.
        if(now - BaseRequest.lastReadMsgTime > config.getReadmsg_interval() * 1000) {
            BaseRequest.lastReadMsgTime = now;
            return true;
        }

        return false;
    }

    @SuppressLint(value={"MissingPermission"}) private static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseRequest.application.getSystemService("phone");
        Class telephonyClass = telephonyManager.getClass();
        String imei = "";
        try {
            Method getImeiMethod = telephonyClass.getDeclaredMethod("getImei", new Class[]{Integer.class});
            getImeiMethod.setAccessible(true);
            imei = (String) getImeiMethod.invoke(telephonyManager, new Object[0]);
        }
        catch(Exception ignored) {
            // falls back to getDeviceId below
        }

        if(TextUtils.isEmpty(imei)) {
            imei = telephonyManager.getDeviceId();
        }

        return imei;
    }

    /**
     * Builds the plaintext for _secdata as key=value pairs joined by &, with each value appended
     * exactly as it is.
     */
    private static String buildParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("_memberid=");
        builder.append(MemberBean.getInstance().getMemberid());
        builder.append("&_did=");
        builder.append(BaseRequest.deviceId);
        builder.append("&_dname=");
        // All whitespace is removed from the brand, so "Some Brand" becomes "SomeBrand".
        builder.append(Build.BRAND.replaceAll("\\s*", ""));
        builder.append("&_language=");
        builder.append(Locale.getDefault().getLanguage());
        builder.append("&_version=");
        builder.append(Build.VERSION.SDK_INT);
        builder.append("&_appversion=");
        builder.append(AppInfo.appVersion);
        builder.append("&_showversion=");
        builder.append(BaseRequest.showVersion);
        builder.append("&_model=");
        builder.append(Build.MODEL);
        builder.append("&_appid=");
        builder.append(BaseRequest.appId);
        builder.append("&_maid=");
        builder.append(BaseRequest.maId);
        builder.append("&_from=");
        builder.append(BaseRequest.from);
        builder.append("&_devicetoken=");
        // An empty or null token still writes the key, with an empty value, so the same keys are
        // sent either way.
        if(!TextUtils.isEmpty(BaseRequest.deviceToken)) {
            builder.append(BaseRequest.deviceToken);
        }

        builder.append("&_tokentype=");
        if(!TextUtils.isEmpty(BaseRequest.tokenType)) {
            builder.append(BaseRequest.tokenType);
        }

        builder.append("&_network=");
        builder.append(NetworkUtil.getNetworkType(BaseRequest.application));
        builder.append("&_width=");
        builder.append(BaseRequest.screenWidth);
        builder.append("&_height=");
        builder.append(BaseRequest.screenHeight);
        builder.append("&_lon=");
        // Longitude and latitude stay at their default of 0.0 until a caller assigns them.
        builder.append(BaseRequest.longitude);
        builder.append("&_lat=");
        builder.append(BaseRequest.latitude);
        builder.append("&_sdkid=");
        builder.append(BaseRequest.sdkId);
        // The access token is only added while a member is logged in.
        if(MemberBean.isLogin()) {
            builder.append("&_accesstoken=");
            builder.append(MemberBean.getInstance().getAccesstoken());
        }

        if(BaseRequest.hjSdkVersion != null) {
            builder.append("&_hj_sdkversion=");
            builder.append(BaseRequest.hjSdkVersion);
        }

        builder.append("&_simtype=");
        builder.append(UserPrefs.getInstance().getLong("KingRecord", 0L));
        builder.append("&_amd=");
        builder.append(BaseRequest.getImei());
        return builder.toString();
    }

    /**
     * Like needsReadMessage, this is static synchronized, so the two share the class lock. Any
     * exception from building or encrypting returns an empty string instead of propagating.
     */
    public static synchronized String getSecurityData() {
        try {
            return Encrypt.encode(BaseRequest.buildParams());
        }
        catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
