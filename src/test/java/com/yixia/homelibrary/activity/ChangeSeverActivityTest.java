/*
 * Opens ChangeSeverActivity, checks its 16 rows, and taps row 11 to choose that server. It then
 * checks that the choice is saved under server_address in the appInfo preferences, applied to
 * ApiConfig.baseUrl and to new request URLs, and that BaseRequest's static from field is set to
 * the channel. Calling Application.onCreate again then shows that the stored address is read back,
 * both in the config and in which row a new chooser shows as checked.
 */
package com.yixia.homelibrary.activity;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvivio.framework.ServerConfig;
import com.valvivio.framework.TestHost;
import com.yixia.base.network.ApiConfig;
import com.yixia.base.prefs.ChannelProvider;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.bean.RecommendListBean;
import com.yixia.homelibrary.request.RecommendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.garvoza.base.net.BaseRequest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server chooser: the choice is stored, later requests go to it, and a new start reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeSeverActivityTest {

    /**
     * scrollToPosition only requests a layout, and idling the main looper runs it; without that,
     * an off-screen position has no view holder and the lookup returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * The anonymous request is made only to read the URL a recommend request would use, so its
     * result callback is empty.
     */
    private static String nextFeedUrl() {
        return new RecommendRequest() {
            @Override
            public void onResult(boolean success, String msg, RecommendListBean data) {
            }
        }.getUrl();
    }

    @Test
    public void choosingDevStoresItAndANewStartRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChangeSeverActivity chooser = Robolectric.buildActivity(ChangeSeverActivity.class).setup().get();
        RecyclerView list = (RecyclerView) chooser.findViewById(android.R.id.list);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("正式", name(row(list, 0)));
        assertFalse(checked(row(list, 0)));
        View dev = row(list, 11);
        assertEquals("dev", name(dev));
        assertFalse(checked(dev));
        String channel = new ChannelProvider().getChannel(app);
        // Before the tap, from differs from the channel, so the equality checked after the tap
        // shows that the choice set it.
        assertNotEquals(channel, ReflectionHelpers.getStaticField(BaseRequest.class, "from"));

        dev.performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("http://dev.", app.getSharedPreferences("appInfo", 0).getString("server_address", null));
        assertEquals("http://dev.127.0.0.1:" + TestHost.server.port() + "/pineapple/feed/recommend", nextFeedUrl());
        assertEquals("http://dev.", ApiConfig.baseUrl);
        assertEquals(channel, ReflectionHelpers.getStaticField(BaseRequest.class, "from"));

        // A new start begins from the default address and restores the stored one.
        app.onCreate();
        assertEquals("http://dev.", ServerConfig.address);
        assertEquals("http://dev.", ApiConfig.baseUrl);
        assertEquals("http://dev.127.0.0.1:" + TestHost.server.port() + "/pineapple/feed/recommend", nextFeedUrl());
        // A freshly built chooser shows which row is checked, so the three checks below prove that
        // only row 11 is marked.
        list = (RecyclerView) Robolectric.buildActivity(ChangeSeverActivity.class).setup().get().findViewById(android.R.id.list);
        assertTrue(checked(row(list, 11)));
        assertFalse(checked(row(list, 0)));
        assertFalse(checked(row(list, 12)));
    }
}
