package com.valvivio.framework;

import android.Manifest;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's side of the phone: it fills in what a device would have (a native library folder
 * for SoLoader, the permissions the manifest asks for, the stub server as the API host), then the
 * app's own start runs unchanged.
 */
public class HostApplication extends YZBApplication {

    @Override
    public void onCreate() {
        TestHost.startServer();
        getApplicationInfo().nativeLibraryDir = new File(getCacheDir(), "lib").getAbsolutePath();
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Fresco keeps static state between tests.
        Fresco.shutDown();
        super.onCreate();
    }
}
