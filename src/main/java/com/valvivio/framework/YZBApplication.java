package com.valvivio.framework;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.utils.h;
import com.tencent.mars.Mars;
import com.yixia.base.BaseConfig;
import com.yixia.base.BasicApplication;
import com.yixia.base.YiXiaSDK;
import com.yixia.base.network.KeyExchanger;
import com.yixia.base.prefs.ChannelProvider;
import com.valvivio.framework.account.MemberManager;
import com.valvivio.framework.bean.MineBean;
import com.valvivio.framework.device.DeviceInfo;

public class YZBApplication extends BasicApplication {

    @Override
    public void onCreate() {
        // Mars is set up before super.onCreate and bound to the main looper. Throwable is caught
        // so that a native-library load error does not stop startup.
        try { Mars.loadDefaultMarsLibrary(); Mars.init(getApplicationContext(), new Handler(Looper.getMainLooper()));} catch (Throwable e) { e.printStackTrace();}
        super.onCreate();
        // Runs only in the main process; other processes skip these two calls.
        if (isMainProcess()) {
            KeyExchanger.getInstance();
            h.a(this);
        }
        // SDK setup runs in every process. Any failure is only logged.
        try {
            YiXiaSDK.init(getApplicationContext());
            YiXiaSDK.setAppId("361");
            YiXiaSDK.setConfig(BaseConfig.SDK_CONFIG);
            if (MemberManager.isLoggedIn()) {
                MineBean member = MemberManager.getMember();
                // User credentials are passed only when logged in.
                YiXiaSDK.setUser(String.valueOf(member.getId()), member.getAccessToken());
            }
            YiXiaSDK.setChannel("0", new ChannelProvider().getChannel(getApplicationContext()));
            DeviceInfo deviceInfo = new DeviceInfo(this);
            YiXiaSDK.setDevice(String.valueOf(deviceInfo.getDeviceId()), deviceInfo.getNetworkType());
            // Location is always "0", "0" here.
            YiXiaSDK.setLocation("0", "0");
        } catch (Throwable e) { e.printStackTrace();}
    }
}
