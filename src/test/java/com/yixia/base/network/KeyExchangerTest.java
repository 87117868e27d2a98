package com.yixia.base.network;

import com.valvivio.framework.HostApplication;
import com.valvivio.framework.TestHost;
import com.yixia.base.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A later start finds the key an earlier start stored under "yxs.k" (the app's own prefs file);
 * while it has more than two days left, no exchange is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyExchangerTest.StoredKeyApp.class)
public class KeyExchangerTest {

    static final String KEY = "{\"e\":" + (System.currentTimeMillis() / 1000 + 7 * 24 * 3600) + ",\"s\":\"stored\"}";

    public static class StoredKeyApp extends HostApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("yixia_app_sp", MODE_PRIVATE).edit().putString("yxs.k", KEY).commit();
            super.onCreate();
        }
    }

    @Test
    public void startWithStoredKeyMakesNoExchange() {
        // An exchange, when one is due, is also made on the starting thread, before this runs.
        assertEquals(0, TestHost.server.exchanges());
        assertEquals(KEY, AppPrefs.getInstance().getString("yxs.k", ""));
    }

    static class Flags {
        boolean on;
        int n;
    }

    @Test
    public void repliesReadJsonBooleans() {
        Flags flags = BaseApiRequest.gson.fromJson("{\"on\":true,\"n\":2}", Flags.class);
        assertTrue(flags.on);
        assertEquals(2, flags.n);
    }
}
