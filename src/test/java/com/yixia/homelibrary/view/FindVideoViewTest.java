/*
 * Exercises the video card outside any app layout. card() fakes a WiFi or mobile connection,
 * registers the stub video with Robolectric's MediaPlayer as 65 000 ms long, puts a new
 * FindVideoView in a bare activity and calls setData with the video and cover URLs. Playing state,
 * the two time labels and the play/pause icon's source resource are read back through the helpers.
 * Time moves only when a test advances the main looper, so the idleFor calls decide what the
 * labels show. Scroll behaviour is driven by posting CountFlagPair events to the default EventBus.
 */
package com.yixia.homelibrary.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.CountFlagPair;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video card, placed in a plain screen (no layout of the app holds it yet), playing the stub's
 * video through TextureVideoView's MediaPlayer (Robolectric's, told the video lasts 65 s).
 */
@RunWith(RobolectricTestRunner.class)
public class FindVideoViewTest {

    private static FindVideoView card(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before setData, since the network type decides between playing at once and asking
        // first, as the second test shows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        String base = TestHost.startServer().baseUrl() + "/files/";
        // The second MediaInfo value is the preparation delay, 0 here, so the player prepares
        // without any wait.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(base + "video.mp4")),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FindVideoView view = new FindVideoView(activity);
        activity.setContentView(view);
        // Idling after attaching and again after setData lets posted layout and playback-start
        // work run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        view.setData(base + "video.mp4", base + "cover_navy_triangle.jpg", 0);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static boolean playing(FindVideoView view) {
        return ((TextureVideoView) view.findViewById(R.id.vv_VideoView)).isPlaying();
    }

    private static String text(FindVideoView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(FindVideoView view) {
        // Compares by the resource id the drawable was created from, not by drawable identity.
        return shadowOf(((ImageView) view.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsWithTimesAndPausesOnTapAndScroll() {
        FindVideoView view = card(true);
        assertTrue(playing(view));
        shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        // 65 000 ms shows as 01:05; after 1 600 ms played, the whole-second start label shows
        // 00:01.
        assertEquals("01:05", text(view, R.id.end_time));
        assertEquals("00:01", text(view, R.id.start_time));

        view.performClick();
        assertFalse(playing(view));
        // While paused the icon is mv_video_pause; while playing it is mv_video_restart.
        assertEquals(R.drawable.mv_video_pause, icon(view));
        view.performClick();
        assertTrue(playing(view));
        assertEquals(R.drawable.mv_video_restart, icon(view));

        // The list's scroll events: moving pauses, resting resumes where it was.
        EventBus.getDefault().post(new CountFlagPair(1, false));
        assertFalse(playing(view));
        EventBus.getDefault().post(new CountFlagPair(0, false));
        assertTrue(playing(view));

        // Paused by a tap, then resumed by the list coming to rest: the icon and times follow.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        String pausedAt = text(view, R.id.start_time);
        EventBus.getDefault().post(new CountFlagPair(0, false));
        assertTrue(playing(view));
        assertEquals(R.drawable.mv_video_restart, icon(view));
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        // A changed label shows the clock runs again after the rest event.
        assertFalse(pausedAt.equals(text(view, R.id.start_time)));
    }

    @Test
    public void offWifiAsksBeforePlaying() {
        FindVideoView view = card(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("非WiFi网络，是否继续观看", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(playing(view));
        // Cancelling the prompt leaves the video stopped with the paused icon.
        dialog.findViewById(R.id.cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing(view));
        assertEquals(R.drawable.mv_video_pause, icon(view));

        view.play(TestHost.server.baseUrl() + "/files/video.mp4");
        // play() raises a fresh prompt off WiFi; confirming it starts playback.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing(view));
    }
}
