package com.yixia.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.valvivio.framework.ServerConfig;
import com.yixia.base.lifecycle.LifecycleTracker;
import com.yixia.base.network.ApiConfig;
import com.yixia.base.prefs.AppPrefs;
import com.yixia.base.prefs.UserPrefs;

import java.util.List;

import tv.garvoza.base.net.BaseRequest;
import tv.garvoza.base.util.ContextHolder;

/**
 * Readies what every screen reads: both preference stores, ContextHolder, the app version, the
 * request layer, Fresco, the stored server choice and the foreground/background tracking.
 */
public class BasicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.initialize(this);
        UserPrefs.initialize(this);
        ContextHolder.init(this);
        try {
            AppInfo.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        BaseRequest.init(this);

        // Java decoders on pooled buffer memory, so images decode without Fresco's native library.
        ImagePipelineConfig.Builder pipeline = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        pipeline.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, pipeline.build());

        // 服务器选择页保存的地址优先于默认地址
        String address = getSharedPreferences("appInfo", MODE_PRIVATE).getString("server_address", null);
        if (address != null) {
            ServerConfig.address = address;
        }
        ApiConfig.baseUrl = ServerConfig.address;

        registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /**
     * true when the current process carries the package name, i.e. not a ":remote" process.
     */
    protected boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
