/*
 * Runs ArticleRequest and LikeRequest under Robolectric and checks what reaches their onResult:
 * the calling thread, the parsed article, and the message for a refused connection, a null reply
 * and result 4003. The helpers article and like start a request, then block in TestHost.waitFor
 * until the callback has filled a holder. Tests steer the next reply beforehand through
 * TestHost.server or ServerConfig.apiPrefix. The class subscribes itself to EventBus only inside
 * the 4003 test, to collect the posted events in events.
 */
package tv.garvoza.base.net;

import android.os.Looper;

import com.valvivio.framework.ServerConfig;
import com.valvivio.framework.TestHost;
import com.valvivio.framework.account.MemberManager;
import com.valvivio.framework.bean.MineBean;
import com.yixia.base.bean.event.SystemEventBean;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.prefs.UserPrefs;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.request.ArticleRequest;
import com.yixia.homelibrary.request.LikeRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.garvoza.base.bean.MemberBean;
import tv.garvoza.base.bean.event.EventBusBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The request layer as the app's requests use it: sent from the main thread, answered there.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    /** What onResult got, and on which thread. */
    static class Result {
        /**
         * Set after the other fields in onResult; it is the flag article waits on.
         */
        boolean done;
        boolean success;
        String msg;
        RecommendBean data;
        Thread thread;
    }

    /**
     * Copy-on-write, since the events are added from another thread while the test thread polls
     * the size in waitFor.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Both handlers only collect, and only while the 4003 test has this object registered; the
     * events land in arrival order, which that test's index checks rely on.
     */
    @Subscribe
    public void onLogout(SystemEventBean event) {
        events.add(event);
    }

    @Subscribe
    public void onMessage(EventBusBean event) {
        events.add(event);
    }

    /**
     * Copies onResult's arguments and thread into a fresh Result, then waits for done, so the
     * caller gets a filled holder back.
     */
    private static Result article(String id) throws Exception {
        final Result result = new Result();
        new ArticleRequest() {
            @Override
            public void onResult(boolean success, String msg, RecommendBean data) {
                result.success = success;
                result.msg = msg;
                result.data = data;
                result.thread = Thread.currentThread();
                result.done = true;
            }
        }.loadArticle(id);
        TestHost.waitFor(() -> result.done);
        return result;
    }

    @Test
    public void replyIsDeliveredOnTheMainThread() throws Exception {
        Result result = article("1001");
        assertTrue(result.success);
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        assertEquals("1001", result.data.getId());
        assertEquals("一个红色的圆", result.data.getTitle());
    }

    @Test
    public void unreachableServerGivesTheNetworkMessage() throws Exception {
        String host = ServerConfig.apiPrefix;
        // Port 0 makes the system pick a free port; closing the socket at once leaves that port
        // with nothing listening, so the request is refused.
        ServerSocket socket = new ServerSocket(0);
        ServerConfig.apiPrefix = "127.0.0.1:" + socket.getLocalPort();
        socket.close();
        try {
            Result result = article("1001");
            assertFalse(result.success);
            assertEquals("网络飘到了火星，请稍后再试", result.msg);
            assertNull(result.data);
        } finally {
            // apiPrefix is static, so it is put back even when an assertion fails, or later tests
            // would hit the dead port.
            ServerConfig.apiPrefix = host;
        }
    }

    @Test
    public void nullReplyIsAParseFailure() throws Exception {
        // Only the next like request gets the null body; its message differs from the unreachable
        // one.
        TestHost.server.answerNullNext("/pineapple/feed/like");
        assertEquals("访问人数过多，请稍后再试！", like());
    }

    /** Likes item 1003 and returns the reply's message. */
    private static String like() throws Exception {
        // like returns the first message once exactly one has arrived.
        final List<String> msgs = new ArrayList<>();
        new LikeRequest() {
            @Override
            public void onResult(boolean success, String msg, Object data) {
                msgs.add(msg);
            }
        }.sendLike("1003", "0");
        TestHost.waitFor(() -> msgs.size() == 1);
        return msgs.get(0);
    }

    @Test
    public void result4003ClearsUserAndLogsOut() throws Exception {
        // Logs in as member 500 and stores a nickname, so the test can see both wiped.
        MemberManager.saveMember(GsonFactory.getGson().fromJson("{\"id\":500,\"accessToken\":\"t500\"}", MineBean.class));
        UserPrefs.getInstance().putString("nickname", "菠萝友");
        assertTrue(MemberBean.isLogin());
        // Registered only here and unregistered in finally, so other tests' events never reach
        // this list.
        EventBus.getDefault().register(this);
        try {
            // The member and prefs checks run right after like() returns, so they expect the
            // clearing to be done by the time onResult has run.
            TestHost.server.failNext("/pineapple/feed/like", 4003, "账号已在别处登录");
            like();
            assertFalse(MemberBean.isLogin());
            assertEquals("", UserPrefs.getInstance().getString("member", ""));
            assertEquals("", UserPrefs.getInstance().getString("nickname", ""));
            // The events follow a second later, from another thread.
            TestHost.waitFor(() -> events.size() == 2);
            // The first event must carry action LOGOUT and the second type 4003 with the server's
            // message; fields are read by reflection, by name.
            assertEquals(SystemEventBean.Action.LOGOUT, ReflectionHelpers.getField(events.get(0), "action"));
            assertEquals(4003, (int) ReflectionHelpers.<Integer>getField(events.get(1), "type"));
            assertEquals("账号已在别处登录", ReflectionHelpers.getField(events.get(1), "msg"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
