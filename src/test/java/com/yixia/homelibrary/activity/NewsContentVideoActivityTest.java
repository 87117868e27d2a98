/*
 * Opens NewsContentVideoActivity with an item id and an optional videoUrl extra, after granting or
 * denying WRITE_EXTERNAL_STORAGE on the application. It checks the refusal path, whether the
 * shared VideoPlayerManager player plays at once or waits behind a dialog depending on whether the
 * active network is Wi-Fi, the article title and bottom bar, and the roll comments that load after
 * 3 s and then scroll. The player comes from getInstance() and outlives a single screen, so tests
 * that assert there is no player first call onDestroy on it. answer plays the part of the system's
 * reply to the screen's permission request.
 */
package com.yixia.homelibrary.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video news: the permission, the player stand-in and its Wi-Fi dialog, the article reply and the
 * roll comments, against the stub server (item 1003 is a video with four roll comments). The
 * screen is phone-sized: on Robolectric's default 320x470 the square player leaves the list no room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsContentVideoActivityTest {
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    /**
     * Path of the roll-comment request, counted in the recorded server paths to see whether a
     * screen asked for them.
     */
    private static final String ROLL = "/pineapple/hfl_comment/get_post_roll_comment";

    private static NewsContentVideoActivity open(String id, String videoUrl, boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // The grant or denial is set before the build because setup() is when the screen checks
        // storage and, if it is denied, asks for it.
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(app, NewsContentVideoActivity.class).putExtra("id", id);
        // A null videoUrl leaves the extra absent, which differs from the empty string one test
        // passes.
        if (videoUrl != null) {
            intent.putExtra("videoUrl", videoUrl);
        }
        return Robolectric.buildActivity(NewsContentVideoActivity.class, intent).setup().get();
    }

    private static String video() {
        // The video file is served by the same test server, so the player gets a reachable URL.
        return TestHost.startServer().baseUrl() + "/files/video.mp4";
    }

    private static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, network type, subtype 0, available true and state
        // CONNECTED; only the Wi-Fi or mobile type differs between calls.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void answer(NewsContentVideoActivity activity, int result) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen must have asked with request code 1 for storage alone, and the reply is
        // passed back with the same code.
        assertEquals(1, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, permissions, new int[]{result});
        // Idling runs the work that the permission reply posts, so its effects can be checked
        // right after answer returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedStoragePermissionClosesWithToast() {
        NewsContentVideoActivity activity = open("1003", video(), false);
        assertTrue(NewsContentVideoActivity.isActive);
        answer(activity, DENIED);
        assertEquals("拒绝将无法播放", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantOffWifiAsksAndPlayOrCancelDrivesThePlayer() {
        setWifi(false);
        // Clears any player left by an earlier screen, so the null check below means this screen
        // has not started one.
        VideoPlayerManager.getInstance().onDestroy();
        NewsContentVideoActivity activity = open("1003", video(), false);
        assertNull("nothing plays before the grant", VideoPlayerManager.getInstance().getVideoPlayer());
        answer(activity, GRANTED);
        assertNotNull("the video goes to the player", VideoPlayerManager.getInstance().getVideoPlayer());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("非WiFi网络，是否继续观看", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Off Wi-Fi, the player has the video but stays paused until the dialog's play button is
        // tapped.
        assertFalse(VideoPlayerManager.getInstance().getVideoPlayer().isPlaying());
        assertEquals("播放", ((TextView) dialog.findViewById(R.id.sure)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(VideoPlayerManager.getInstance().getVideoPlayer().isPlaying());
        assertFalse(dialog.isShowing());

        // A second screen, storage already granted: "取消" leaves its player paused.
        open("1012", video(), true);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) again.findViewById(R.id.cancle)).getText().toString());
        again.findViewById(R.id.cancle).performClick();
        assertFalse(again.isShowing());
        assertFalse(VideoPlayerManager.getInstance().getVideoPlayer().isPlaying());
    }

    @Test
    public void onWifiPlaysAtOnceAndEmptyUrlShowsToast() {
        setWifi(true);
        open("1003", video(), true);
        assertTrue(VideoPlayerManager.getInstance().getVideoPlayer().isPlaying());
        // There may be no dialog at all, so the check is null-guarded.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        VideoPlayerManager.getInstance().onDestroy();
        // An empty URL shows a toast and creates no player, which is why the manager was cleared
        // first.
        open("1012", "", true);
        assertEquals("视频地址为空", ShadowToast.getTextOfLatestToast());
        assertNull("no player without a video", VideoPlayerManager.getInstance().getVideoPlayer());
    }

    @Test
    public void articleFillsTitleAndBottomBarThenRollCommentsScroll() throws Exception {
        setWifi(true);
        final NewsContentVideoActivity activity = open("1003", video(), true);
        final TextView title = (TextView) activity.findViewById(R.id.content_tv);
        TestHost.waitFor(() -> title.getText().length() > 0);
        assertEquals("一段小视频", title.getText().toString());
        assertEquals("8", ((TextView) activity.findViewById(R.id.tv_like_num)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_comment_num)).getText().toString());
        assertTrue(activity.findViewById(R.id.iv_like).isSelected());

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The looper clock is advanced just short of 3 s, then by the last 100 ms, to show the
        // roll list gets its adapter at the 3 s mark and not before.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull("not before 3 s", list.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("弹幕1：好看", ((TextView) list.getChildAt(0).findViewById(R.id.comment_tv)).getText().toString());

        // The timer scrolls to the next comment every 3 s.
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Each check advances 100 ms of looper time, so repeated checks move the clock toward the
        // timer's next 3 s tick. The first visible position reaching 1 shows the list scrolled on.
        TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return layout.findFirstVisibleItemPosition() >= 1;
        });
    }

    @Test
    public void rowWithoutAvatarShowsNoneAndLeavingEarlyLoadsNothing() throws Exception {
        setWifi(true);
        NewsContentVideoActivity activity = open("1012", video(), true);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first row, rebound as a recycled row to the third (no avatar), keeps no avatar.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        // Position 2 holds the third roll comment, which has no avatar.
        list.getAdapter().bindViewHolder(row, 2);
        assertFalse(String.valueOf(((SimpleDraweeView) row.itemView.findViewById(R.id.sdv_user_icon)).getController()).contains("avatar_"));

        // A screen closed within 3 s never asks for its roll comments.
        int rolls = Collections.frequency(TestHost.server.paths(), ROLL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentVideoActivity.class).putExtra("id", "1012");
        // The screen is destroyed straight after setup, before any looper time passes. The 3 s
        // idle then fires anything still scheduled, and the real 1 s sleep gives background
        // threads time to reach the server.
        Robolectric.buildActivity(NewsContentVideoActivity.class, intent).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Thread.sleep(1000);
        assertEquals(rolls, Collections.frequency(TestHost.server.paths(), ROLL));
    }
}
