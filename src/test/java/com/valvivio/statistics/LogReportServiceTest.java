/*
 * Drives the log upload service by hand under Robolectric. Each test writes .xlog files with
 * .mmap2 companions into the app's xlog folder, then runs a service intent through create,
 * onHandleIntent and destroy. The first test replays the two intents queued during the app's
 * start, in order. Checked against the shared stub server, the first intent only fetches and
 * stores a token; the second uploads the JSON lines and empties the folder. The second test points
 * the reporter at a local port nobody listens on, so the upload fails and both files stay.
 */
package com.valvivio.statistics;

import android.app.Application;
import android.content.Intent;

import com.valvivio.framework.TestHost;
import com.valvivio.statistics.util.TokenStore;
import com.yixia.base.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log upload service as the app's start configures it: token heartbeat, gzip upload of the
 * .xlog files of the log folder, deletion of each uploaded file with its .mmap2 twin.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReportServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write their files here. The first test expects this folder to end up empty, so the
     * service queued at start reads this same folder.
     */
    private final File dir = new File(app.getFilesDir(), "xlog");

    /**
     * Creates the folder on first use, then writes the text as UTF-8, replacing any earlier file
     * of that name.
     */
    private void write(String name, String text) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Checks that the intent targets LogReportService, then calls onHandleIntent directly on the
     * created service, so all its work finishes on the test thread before destroy.
     */
    private static void run(Intent intent) {
        assertEquals(LogReportService.class.getName(), intent.getComponent().getClassName());
        ServiceController<LogReportService> service = Robolectric.buildService(LogReportService.class, intent).create();
        service.get().onHandleIntent(intent);
        service.destroy();
    }

    @Test
    public void firstRunFetchesTokenLaterRunUploadsAndDeletes() throws Exception {
        // The stub server shared through TestHost; it records the tokens it handed out and the log
        // lines it received.
        StubServer server = TestHost.server;
        // The middle line is not JSON. The later count of three lines shows it is dropped while
        // its two neighbours are kept.
        write("app_1.xlog", "{\"event\":\"open\",\"n\":1}\nnot json\n{\"event\":\"tap\",\"n\":2}\n");
        write("app_1.mmap2", "buffer");
        write("app_2.xlog", "{\"event\":\"close\",\"n\":3}\n");
        write("app_2.mmap2", "buffer");
        // The two intents the app's start sent, in order: init, then upload.
        run(shadowOf(app).getNextStartedService());
        // The init intent asks for exactly one token and stores the server's token through
        // TokenStore. It sends no lines and deletes nothing: 2 .xlog + 2 .mmap2 = 4 files remain.
        assertEquals(1, server.tokens().size());
        assertEquals(server.tokens().get(0), TokenStore.getInstance().getToken(app));
        assertTrue(server.logLines().isEmpty());
        assertEquals(4, dir.list().length);

        run(shadowOf(app).getNextStartedService());
        assertEquals(new HashSet<>(Arrays.asList("{\"event\":\"open\",\"n\":1}", "{\"event\":\"tap\",\"n\":2}",
                "{\"event\":\"close\",\"n\":3}")), new HashSet<>(server.logLines()));
        // The set comparison ignores order; this size check adds that no line was sent twice.
        assertEquals(3, server.logLines().size());
        // Each uploaded .xlog was deleted together with its .mmap2 twin, so the folder is empty.
        assertEquals(0, dir.list().length);
        // The upload reused the stored token instead of asking for another.
        assertEquals(1, server.tokens().size());
    }

    @Test
    public void failedUploadKeepsBothFiles() throws Exception {
        // A token is stored beforehand, as the init intent would have done.
        TokenStore.getInstance().saveToken(app, "token");
        // Binding port 0 picks a free local port. Closing the socket before use leaves the URL
        // pointing where nothing listens.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/log/report";
        socket.close();
        // Replaces the reporter's configuration with this folder and the unreachable URL, keeping
        // the build's secret and app key.
        LogReporter.init(new ReportBuilder(app, new LogConfig(dir.getAbsolutePath(), url,
                BaseConfig.LOG_SECRET, BaseConfig.LOG_APP_KEY)));
        write("app_3.xlog", "{\"event\":\"open\",\"n\":4}\n");
        write("app_3.mmap2", "buffer");
        // A fresh explicit intent; this test does not use the intents queued at start.
        run(new Intent(app, LogReportService.class));
        // A failed send deletes nothing: neither the log nor its twin.
        assertTrue(new File(dir, "app_3.xlog").exists());
        assertTrue(new File(dir, "app_3.mmap2").exists());
    }
}
