/*
 * Application entry that brings up native networking, reporting and the YiXiaSDK at process start.
 * onCreate loads and initialises Mars before super.onCreate. In the main process it then sets up
 * key exchange, utilities, error reporting and log upload. In every process it feeds the SDK its
 * app id, config, logged-in user, channel, device and a zero location. Failures in the Mars and
 * SDK blocks are printed and swallowed, so start-up continues past them.
 */
package com.valvivio.framework;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.utils.Utils;
import com.tencent.mars.Mars;
import com.valvivio.framework.network.NetworkReporter;
import com.valvivio.statistics.LogConfig;
import com.valvivio.statistics.LogReportService;
import com.valvivio.statistics.LogReporter;
import com.valvivio.statistics.ReportBuilder;
import com.yixia.base.AppInfo;
import com.yixia.base.BaseConfig;
import com.yixia.base.BasicApplication;
import com.yixia.base.YiXiaSDK;
import com.yixia.base.network.KeyExchanger;
import com.yixia.base.prefs.ChannelProvider;
import com.valvivio.framework.account.MemberManager;
import com.valvivio.framework.bean.MineBean;
import com.valvivio.framework.device.DeviceInfo;

import java.io.File;

public class YZBApplication extends BasicApplication {

    @Override
    public void onCreate() {
        // Throwable is caught rather than Exception, so a native library that fails to load (an
        // UnsatisfiedLinkError) does not stop the application from starting.
        try { Mars.loadDefaultMarsLibrary(); Mars.init(getApplicationContext(), new Handler(Looper.getMainLooper()));} catch (Throwable e) { e.printStackTrace();}
        super.onCreate();
        // Runs only in the main process; other processes skip these calls.
        if (isMainProcess()) {
            // The returned instance is discarded; the call is made only to create it.
            KeyExchanger.getInstance();
            Utils.init(this);
            initNetworkReporter();
            initLogReport();
        }
        try {
            YiXiaSDK.init(getApplicationContext());
            YiXiaSDK.setAppId("361");
            YiXiaSDK.setConfig(BaseConfig.SDK_CONFIG);
            // The SDK gets a user only when someone is logged in. Otherwise no user is set here.
            if (MemberManager.isLoggedIn()) {
                MineBean member = MemberManager.getMember();
                YiXiaSDK.setUser(String.valueOf(member.getId()), member.getAccessToken());
            }
            YiXiaSDK.setChannel("0", new ChannelProvider().getChannel(getApplicationContext()));
            DeviceInfo deviceInfo = new DeviceInfo(this);
            YiXiaSDK.setDevice(String.valueOf(deviceInfo.getDeviceId()), deviceInfo.getNetworkType());
            // The location is a fixed "0", "0", not a measured position.
            YiXiaSDK.setLocation("0", "0");
        } catch (Throwable e) { e.printStackTrace();}
    }

    /**
     * 错误上报：服务器地址与设备信息
     */
    private void initNetworkReporter() {
        NetworkReporter.DeviceInfo info = new NetworkReporter.DeviceInfo();
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setDeviceVersion(Build.VERSION.RELEASE);
        info.setAppVersion(String.valueOf(AppInfo.appVersion));
        // Error reports go to the same address and prefix that initLogReport builds its upload URL
        // from.
        NetworkReporter.init(ServerConfig.address + ServerConfig.apiPrefix, info);
    }

    /**
     * 日志上报：配置 LogReporter，再启动 LogReportService（没有 token 时先取 token），然后上报之前留下的日志
     */
    private void initLogReport() {
        // Logs are kept under files/xlog in app-private storage and uploaded to address + prefix +
        // "/log/report", with the secret and app key taken from BaseConfig.
        LogConfig config = new LogConfig(new File(getFilesDir(), "xlog").getAbsolutePath(),
                ServerConfig.address + ServerConfig.apiPrefix + "/log/report", BaseConfig.LOG_SECRET, BaseConfig.LOG_APP_KEY);
        LogReporter.init(new ReportBuilder(this, config));
        // Two start requests are sent: the first carries intent_init=true and the second carries
        // no extra. startService delivers them to the same service in that order.
        startService(new Intent(this, LogReportService.class).putExtra("intent_init", true));
        startService(new Intent(this, LogReportService.class));
    }
}
