/*
 * Checks what the application start does against the stub server held in TestHost.server. It
 * exchanges a key and stores the one served. It reports a failed request reply once reporting is
 * allowed. It starts the log service with its init flag set. Tests poll with TestHost.waitFor,
 * which idles the main looper between checks, because replies arrive on worker threads.
 */
package com.valvivio.framework;

import android.content.Intent;

import com.valvivio.framework.network.NetworkReporter;
import com.valvivio.statistics.LogReportService;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.network.bean.ExchangeKeyBean;
import com.yixia.base.prefs.AppPrefs;
import com.yixia.homelibrary.request.LikeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * YZBApplication's start against a fresh stub server: key exchange, error reporting, log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class YZBApplicationTest {

    private static ExchangeKeyBean storedKey() {
        // Reads the key the app saved in AppPrefs as JSON; when nothing is saved yet, the "{}"
        // default gives a bean with no values, so the first test's wait keeps polling.
        return GsonFactory.getGson().fromJson(AppPrefs.getInstance().getString("yxs.k", "{}"), ExchangeKeyBean.class);
    }

    @Test
    public void startExchangesKeyAndStoresTheServedOne() throws Exception {
        StubServer server = TestHost.server;
        TestHost.waitFor(() -> {
            List<String> sessions = server.sessions();
            // The last session the server recorded must equal the stored key's s value, so an
            // earlier exchange does not satisfy the wait.
            return !sessions.isEmpty() && sessions.get(sessions.size() - 1).equals(storedKey().getS());
        });
        // The server's key lasts seven days.
        assertTrue(storedKey().getE() > System.currentTimeMillis() / 1000 + 6 * 24 * 3600);
    }

    @Test
    public void failedReplyIsReportedOnceTheCheckAllowed() throws Exception {
        StubServer server = TestHost.server;
        // The can_send check runs on the reporter's thread after start.
        TestHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(NetworkReporter.getInstance(), "allowed"));
        List<Boolean> results = new ArrayList<>();
        like("1002", results);
        // Waiting for the first reply keeps the failure below from being set up before the first
        // like reaches the server.
        TestHost.waitFor(() -> results.size() == 1);
        // Makes the stub fail the next like call; the message is checked again in the report
        // below.
        server.failNext("/pineapple/feed/like", 0, "点赞失败");
        like("1002", results);
        // Also waits for a report, because reporting can lag behind the request callback.
        TestHost.waitFor(() -> results.size() == 2 && !likeReports(server).isEmpty());
        assertEquals(true, results.get(0));
        assertEquals(false, results.get(1));
        // Only the failed reply is reported; reports go out in order on one thread.
        assertEquals(1, likeReports(server).size());
        assertTrue(likeReports(server).get(0).get("response").contains("点赞失败"));
    }

    @Test
    public void startStartsTheLogService() {
        // Takes the earliest service the start launched; it must be the log service, with the
        // intent_init extra set to true.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogReportService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("intent_init", false));
    }

    private static void like(String id, final List<Boolean> results) {
        new LikeRequest() {
            @Override
            public void onResult(boolean success, String msg, Object data) {
                // Records only each reply's success flag, in the order the replies arrive.
                results.add(success);
            }
        }.sendLike(id, "1");
    }

    private static List<Map<String, String>> likeReports(StubServer server) {
        List<Map<String, String>> reports = new ArrayList<>();
        for (Map<String, String> report : server.reports()) {
            // Matches on the path suffix, so the stub's host and port do not matter.
            if (report.get("url").endsWith("/pineapple/feed/like")) {
                reports.add(report);
            }
        }
        return reports;
    }
}
