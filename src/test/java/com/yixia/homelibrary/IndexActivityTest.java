/*
 * Runs the home activity end to end against the stub server through HomeScreen's helpers. It
 * covers which holder type and texts each item gets, and how a playing video and a reused photo
 * card behave. It also covers paging to the end, refresh through the shown tab's button, dropping
 * items repeated across pages, switching between the recommend and found tabs, error toasts, and
 * the question box. Request counts per path, read before and after an action, show whether a page
 * was asked for; waitFor steps the looper until the reply has landed. One test starts a second
 * stub server with a changed seed and points the app's API prefix at it.
 */
package com.yixia.homelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvivio.framework.ServerConfig;
import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.fragment.FoundFragment;
import com.yixia.homelibrary.fragment.RecommendFragment;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.homelibrary.viewholder.PhotosViewHolder;
import com.yixia.homelibrary.viewholder.RecommendViewHolder;
import com.yixia.homelibrary.viewholder.VideoViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home screen against the stub server: the two feed tabs, paging, refresh and the question box.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends HomeScreen {
    @Test
    public void recommendFirstPageDrawsItemsByType() throws Exception {
        start();
        RecyclerView list = list(RecommendFragment.class);
        // The first page holds twenty items; the paging tests below count from this size.
        assertEquals(20, items(list).size());
        // holder scrolls the item into view first, because the list only binds holders for
        // positions it lays out.
        RecyclerView.ViewHolder photo = holder(list, "1001");
        assertTrue(photo instanceof PhotosViewHolder);
        // shown only gathers texts from visible views, so each listed text is actually on screen.
        assertTrue(shown(photo.itemView).containsAll(Arrays.asList("小菠萝", "一个红色的圆", "这个圆真圆", "36", "25")));
        RecyclerView.ViewHolder gif = holder(list, "1002");
        assertTrue(gif instanceof PhotosViewHolder);
        // The GIF item uses the same holder type as photos.
        assertTrue(shown(gif.itemView).containsAll(Arrays.asList("图片", "会动的球", "GIF")));
        RecyclerView.ViewHolder video = holder(list, "1003");
        assertTrue(video instanceof VideoViewHolder);
        assertTrue(shown(video.itemView).containsAll(Arrays.asList("阿拉丁", "一段小视频", "视频不错")));
        RecyclerView.ViewHolder news = holder(list, "1004");
        assertTrue(news instanceof RecommendViewHolder);
        assertTrue(shown(news.itemView).containsAll(Arrays.asList("新闻", "今日新闻一则")));
        assertEquals(View.VISIBLE, news.itemView.findViewById(R.id.iv_cover).getVisibility());
    }

    /**
     * Runs with Robolectric's native graphics, under which the photo layout is waited on for a
     * measured height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardsScrolledAwayOrReusedKeepToTheirItem() throws Exception {
        start();
        RecyclerView list = list(RecommendFragment.class);
        // a video scrolled away stops, and plays again once back in view and the list rests
        holder(list, "1003");
        // The posted CountFlagPair is the resting signal the feed waits for; the video in view is
        // only then expected to play.
        EventBus.getDefault().post(new CountFlagPair(0, false));
        ManualPlayer player = VideoPlayerManager.getInstance().getVideoPlayer();
        assertTrue(player.isPlaying());
        // Scrolling to 1020 takes 1003 off screen, which must pause the single shared player.
        holder(list, "1020");
        assertFalse(player.isPlaying());
        holder(list, "1003");
        EventBus.getDefault().post(new CountFlagPair(0, false));
        assertTrue(player.isPlaying());

        RecyclerView.ViewHolder photo = holder(list, "1001");
        final View one = photo.itemView.findViewById(R.id.latoyt_one);
        // Waits until the first photo has loaded and given the one-image layout a fixed pixel
        // height.
        waitFor(() -> one.getLayoutParams().height > 0);
        // a photo card reused for the GIF before its bitmap is shown again keeps the GIF's size
        list.getAdapter().bindViewHolder(photo, ids(list).indexOf("1001"));
        list.getAdapter().bindViewHolder(photo, ids(list).indexOf("1002"));
        idle();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, one.getLayoutParams().height);
    }

    @Test
    public void loadMoreThenRefreshReloadsFirstPage() throws Exception {
        start();
        final RecyclerView list = list(RecommendFragment.class);
        int before = requests(RECOMMEND);
        // Scrolling to the last of the twenty must cause exactly one request for page two.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> items(list).size() > 20);
        idle();
        assertEquals(before + 1, requests(RECOMMEND));
        List<String> ids = ids(list);
        // Page two adds five items: 25 ids in all, ending with 1025, none repeated.
        assertEquals(25, ids.size());
        assertEquals("1025", ids.get(24));
        assertEquals(25, new HashSet<>(ids).size());
        // all shown: no further page is asked for
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        assertEquals(before + 1, requests(RECOMMEND));

        // tapping the shown tab pulls the list down and reloads page 1
        click(activity.getWindow().getDecorView(), R.id.lav_recommend);
        // Back to twenty means page one replaced the list rather than being appended; exactly one
        // more request is counted.
        waitFor(() -> items(list).size() == 20);
        assertEquals(before + 2, requests(RECOMMEND));
        assertEquals("1001", ids(list).get(0));
    }

    @Test
    public void refreshTappedWhileNextPageLoadsStillEnds() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        final RecyclerView list = list(RecommendFragment.class);
        // The stub answers nothing while its lock is held: the tab is tapped while page 2 loads.
        synchronized (TestHost.server) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            // This tap starts a refresh while the page-two request is still unanswered.
            click(screen, R.id.lav_recommend);
        }
        // Once the lock is released, the list reaches twenty-five items, so page two was still
        // appended.
        waitFor(() -> items(list).size() == 25);
        // The header has closed, so the next tap refreshes again.
        click(screen, R.id.lav_recommend);
        waitFor(() -> items(list).size() == 20);
    }

    @Test
    public void loadMoreDropsItemsAlreadyShown() throws Exception {
        // A second server whose feed repeats the last two items of page 1 at the top of page 2,
        // as happens when new posts arrive between two pages.
        File dir = Files.createTempDirectory("dupseed").toFile();
        // Reads the normal seed and copies its recommend feed, inserting the items at indices 18
        // and 19 again right after index 19. Page one (20 items) then ends with 1019 and 1020, and
        // page two begins with them again.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/data/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray feed = seed.getAsJsonArray("recommend");
        JsonArray repeated = new JsonArray();
        for (int i = 0; i < feed.size(); i++) {
            repeated.add(feed.get(i));
            if (i == 19) {
                repeated.add(feed.get(18));
                repeated.add(feed.get(19));
            }
        }
        seed.add("recommend", repeated);
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around this StubServer.start call and cleared right after, so
        // later starts read the normal data.
        System.setProperty("stub.data", dir.getPath());
        StubServer dupServer = StubServer.start(0);
        System.clearProperty("stub.data");
        try {
            // Points the app's API at the second server before the screen starts, so even its
            // first page comes from the repeated feed.
            ServerConfig.apiPrefix = "127.0.0.1:" + dupServer.port();
            start();
            final RecyclerView list = list(RecommendFragment.class);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> items(list).size() > 20);
            List<String> ids = ids(list);
            // Positions 18 to 20 hold 1019, 1020, 1021: the repeats at the head of page two are
            // not shown again.
            assertEquals(Arrays.asList("1019", "1020", "1021"), ids.subList(18, 21));
            // The repeated feed has 27 entries. Page two's seven entries, less the two repeats,
            // add five: 20 + 5 = 25.
            assertEquals(25, ids.size());
            assertEquals(25, new HashSet<>(ids).size());
        } finally {
            // Destroys the screen and clears controller, so tearDown does not destroy it a second
            // time. It then stops the second server and deletes its temporary files.
            controller.destroy();
            controller = null;
            dupServer.stop();
            new File(dir, "seed.json").delete();
            dir.delete();
        }
    }

    @Test
    public void tabsSwitchAndTheShownTabRefreshes() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        final RecyclerView found = list(FoundFragment.class);
        waitFor(() -> items(found).size() > 0);
        int yes = color(R.color.home_tab_select_yes);
        int no = color(R.color.home_tab_select_no);
        assertEquals(yes, ((TextView) screen.findViewById(R.id.tv_recommend)).getCurrentTextColor());
        // The found tab's list has already loaded but is hidden while recommend is selected.
        assertFalse(found.isShown());

        click(screen, R.id.lav_found);
        assertTrue(found.isShown());
        assertFalse(list(RecommendFragment.class).isShown());
        assertEquals(yes, ((TextView) screen.findViewById(R.id.tv_found)).getCurrentTextColor());
        assertEquals(no, ((TextView) screen.findViewById(R.id.tv_recommend)).getCurrentTextColor());
        // The found feed has eight items.
        assertEquals(8, items(found).size());
        assertTrue(shown(holder(found, "2001").itemView).contains("发现：两张图"));

        int before = requests(INDEX);
        int recommendBefore = requests(RECOMMEND);
        // Tapping the already shown found tab refreshes only that tab: one more index request and
        // no recommend request.
        click(screen, R.id.lav_found);
        waitFor(() -> requests(INDEX) == before + 1 && items(found).size() == 8);
        assertEquals(recommendBefore, requests(RECOMMEND));

        click(screen, R.id.lav_recommend);
        assertTrue(list(RecommendFragment.class).isShown());
        assertFalse(found.isShown());
        assertEquals(yes, ((TextView) screen.findViewById(R.id.tv_recommend)).getCurrentTextColor());
        assertEquals(no, ((TextView) screen.findViewById(R.id.tv_found)).getCurrentTextColor());
        // Switching back to recommend sends no further request for found.
        assertEquals(before + 1, requests(INDEX));
    }

    @Test
    public void failedReplyShowsToast() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        // The next recommend reply fails with code 0. The refresh caused by the tap receives it,
        // and the server's message appears as a toast.
        TestHost.server.failNext(RECOMMEND, 0, "推荐出错了");
        click(screen, R.id.lav_recommend);
        waitFor(() -> "推荐出错了".equals(ShadowToast.getTextOfLatestToast()));

        // The switch to found comes first and the failure is queued afterwards, so the refresh
        // from the second tap is what receives it.
        click(screen, R.id.lav_found);
        TestHost.server.failNext(INDEX, 0, "发现出错了");
        click(screen, R.id.lav_found);
        waitFor(() -> "发现出错了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void questionFromAnItemIsPostedAndShown() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        final RecyclerView list = list(RecommendFragment.class);
        final EditText input = (EditText) screen.findViewById(R.id.et_request);
        TextView fire = (TextView) screen.findViewById(R.id.tv_fire);
        View box = screen.findViewById(R.id.layout_request);
        final View item = holder(list, "1002").itemView;
        // Item 1002 starts with no highlighted comment.
        assertEquals(View.GONE, item.findViewById(R.id.layout_godcomment).getVisibility());
        assertEquals(View.GONE, box.getVisibility());
        // tv_reqeuset on a card opens the shared question box for that item.
        click(item, R.id.tv_reqeuset);
        assertEquals(View.VISIBLE, box.getVisibility());

        // blank input sends nothing and keeps the box open
        input.setText("   ");
        // The send button keeps the inactive colour while the text is only spaces.
        assertEquals(color(R.color.home_tab_select_no), fire.getCurrentTextColor());
        click(screen, R.id.tv_fire);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(0, requests(QUESTION));

        final String question = "球为什么会动？";
        input.setText(question);
        // Non-blank text turns the send button red.
        assertEquals(color(R.color.home_rocket_fire_red), fire.getCurrentTextColor());
        click(screen, R.id.tv_fire);
        assertEquals(View.GONE, box.getVisibility());
        // After the post, the item's comment count becomes 3 and the question is shown as its
        // highlighted comment.
        waitFor(() -> "3".equals(text(item, R.id.tv_comment_num)));
        assertEquals(View.VISIBLE, item.findViewById(R.id.layout_godcomment).getVisibility());
        assertEquals(question, text(item, R.id.tv_godcomment));

        // the enter key sends a question once
        final View news = holder(list, "1004").itemView;
        click(news, R.id.tv_reqeuset);
        // Opening the box for another item starts with an empty input.
        assertEquals("", input.getText().toString());
        input.setText("新闻是真的吗？");
        // A down and an up of Enter, like a real key press. The count of 1 and the request total
        // of 2 below show it sent the question exactly once.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "1".equals(text(news, R.id.tv_comment_num)));
        assertEquals(View.GONE, box.getVisibility());

        // the server holds both: a refresh brings them back from the feed
        click(screen, R.id.lav_recommend);
        // The refresh is finished when the list is back to twenty and the fourth item's comment
        // has type 1.
        waitFor(() -> items(list).size() == 20 && items(list).get(3).getComment().getType() == 1);
        // Two questions were posted in all: the blank input sent nothing, the send button sent
        // one, and Enter sent one.
        assertEquals(2, requests(QUESTION));
        assertEquals(question, text(holder(list, "1002").itemView, R.id.tv_godcomment));
        assertEquals("3", text(holder(list, "1002").itemView, R.id.tv_comment_num));
        assertEquals("新闻是真的吗？", text(holder(list, "1004").itemView, R.id.tv_godcomment));
        assertEquals("1", text(holder(list, "1004").itemView, R.id.tv_comment_num));
    }

    /**
     * Reads a colour resource through the activity, for comparing text colours.
     */
    int color(int id) {
        return activity.getResources().getColor(id);
    }
}
