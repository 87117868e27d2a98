package com.valvivio.framework;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server once per test JVM and points the app's server setting at it, and lets
 * tests wait for replies that arrive on worker threads.
 */
public class TestHost {
    public static StubServer server;

    public static synchronized StubServer startServer() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hfl.server.address", "http://");
            System.setProperty("hfl.server.host", "127.0.0.1:" + server.port());
        }
        // A screen of an earlier test may have chosen another server.
        ServerConfig.address = "http://";
        ServerConfig.apiPrefix = "127.0.0.1:" + server.port();
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
