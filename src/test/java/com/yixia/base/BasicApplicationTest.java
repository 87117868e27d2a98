/*
 * Checks what the host application's onCreate sets up, using a fresh Robolectric application for
 * each test. The first test reads back both prefs singletons, the context holder, the request
 * layer's security data, Fresco's init flag and the default server address. The second registers
 * the test itself on the default EventBus and drives the home activity through stop and restart to
 * collect the posted app-status events. The third swaps in an application that stores a server
 * choice in the appInfo prefs before the normal start runs, and checks that the choice is
 * restored.
 */
package com.yixia.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valvivio.framework.HostApplication;
import com.valvivio.framework.ServerConfig;
import com.yixia.base.bean.event.EventAppStatusBean;
import com.yixia.base.network.ApiConfig;
import com.yixia.base.prefs.AppPrefs;
import com.yixia.base.prefs.UserPrefs;
import com.yixia.homelibrary.activity.IndexActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.garvoza.base.net.BaseRequest;
import tv.garvoza.base.util.ContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What BasicApplication readies on the app's start: prefs, the request layer, Fresco, the
 * foreground/background tracking and the stored server choice.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicApplicationTest {

    /** A phone where the server chooser stored "正式" (https://) on an earlier run. */
    public static class ChosenServerApp extends HostApplication {
        @Override
        public void onCreate() {
            // commit, not apply, so the choice is written before super.onCreate reads it back.
            getSharedPreferences("appInfo", MODE_PRIVATE).edit().putString("server_address", "https://").commit();
            super.onCreate();
        }
    }

    /**
     * Filled by onStatus in arrival order. JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<EventAppStatusBean.Status> statuses = new ArrayList<>();

    /**
     * EventBus finds this method through the annotation once the test registers itself. By default
     * it runs on the posting thread, so events are recorded before post returns.
     */
    @Subscribe
    public void onStatus(EventAppStatusBean event) {
        statuses.add(event.getStatus());
    }

    @Test
    public void startReadiesPrefsRequestLayerAndFresco() {
        Application app = RuntimeEnvironment.getApplication();
        // The same key goes into both stores with different values. Reading each value back shows
        // the two stores do not overwrite each other.
        AppPrefs.getInstance().putString("probe", "app");
        UserPrefs.getInstance().putString("probe", "user");
        assertEquals("app", AppPrefs.getInstance().getString("probe", ""));
        assertEquals("user", UserPrefs.getInstance().getString("probe", ""));
        assertSame(app, ContextHolder.getInstance().getContext());
        // Without BaseRequest.init every request is answered locally with 4110.
        assertFalse(BaseRequest.getSecurityData().isEmpty());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals("http://", ServerConfig.address);
        assertEquals("http://", ApiConfig.baseUrl);
    }

    @Test
    public void backgroundAndForegroundArePosted() {
        // setup runs create, start and resume before the subscriber is registered, so no
        // FOREGROUND from this first start is recorded.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        EventBus.getDefault().register(this);
        try {
            // Pausing and stopping the only started activity must post exactly one BACKGROUND.
            index.pause().stop();
            assertEquals(Arrays.asList(EventAppStatusBean.Status.BACKGROUND), statuses);
            // Restart and resume must append exactly one FOREGROUND after it.
            index.restart().resume();
            assertEquals(Arrays.asList(EventAppStatusBean.Status.BACKGROUND, EventAppStatusBean.Status.FOREGROUND),
                    statuses);
        } finally {
            // Unregistered in finally, so a failed assertion does not leave this object subscribed
            // on the process-wide bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    @Config(application = ChosenServerApp.class)
    public void storedServerChoiceIsRestored() {
        assertEquals("https://", ServerConfig.address);
        assertEquals("https://", ApiConfig.baseUrl);
    }
}
