/*
 * Taps through recommend-tab feed items against the stub server, using HomeScreen to start the
 * screen, find an item's holder and run the looper. Each test finds items by id and clicks a view.
 * It then either waits for the item's selected state and counts to change, or takes the next
 * started intent to see which screen and item opened. The toggle tests also check three things: a
 * detail screen shows the state the server stored, a refused request leaves the item unchanged,
 * and answers arriving after the holder is rebound change the original item's data, not the reused
 * views.
 */
package com.yixia.homelibrary;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvivio.framework.TestHost;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.activity.CommentDetailActivity;
import com.yixia.homelibrary.activity.NewsWebViewActivity;
import com.yixia.homelibrary.fragment.RecommendFragment;
import com.yixia.sharelibrary.activity.SharePhotosPreviewActivity;
import com.yixia.sharelibrary.activity.SharePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A feed item's actions from the home screen: the bottom bar (like, favourite, share, comment)
 * and where a tap on the item or its highlighted comment leads.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedItemActionsTest extends HomeScreen {

    /** The screen the last tap started, checked against the expected class and item id. */
    Intent opened(Class<?> screen, String id) {
        // Takes the oldest started intent not yet read, so each call pairs with the tap before it.
        // A null id asserts that the intent has no "id" extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        return intent;
    }

    @Test
    public void likeAndFavouriteToggleAndTheArticleCarriesThem() throws Exception {
        start();
        final View item = holder(list(RecommendFragment.class), "1006").itemView;
        final View heart = item.findViewById(R.id.iv_like);
        final View star = item.findViewById(R.id.iv_save);
        assertFalse(heart.isSelected());
        assertEquals("5", text(item, R.id.tv_like_num));
        // A like adds one to the shown count: 5 becomes 6.
        click(item, R.id.iv_like);
        // waitFor steps the looper until the reply has selected the heart; the count is read only
        // after that.
        waitFor(() -> heart.isSelected());
        assertEquals("6", text(item, R.id.tv_like_num));
        assertFalse(star.isSelected());
        click(item, R.id.iv_save);
        waitFor(() -> star.isSelected());

        // the comment button opens the article; the server's reply carries both
        click(item, R.id.iv_comment);
        // The comment button opens the detail screen with the item's id as its id extra.
        Intent intent = opened(CommentDetailActivity.class, "1006");
        ActivityController<CommentDetailActivity> detail =
                Robolectric.buildActivity(CommentDetailActivity.class, intent).setup();
        final View header = detail.get().titleLayout;
        // The header's news is set only once the article's reply arrives; checking before that
        // would see default views.
        waitFor(() -> detail.get().titleLayout.news != null);
        // The selected heart, the count of 6 and the selected star come from the server's copy, so
        // the like and favourite were stored on the server, not just drawn.
        assertTrue(header.findViewById(R.id.iv_like).isSelected());
        assertEquals("6", text(header, R.id.tv_like_num));
        assertTrue(header.findViewById(R.id.iv_save).isSelected());
        detail.destroy();

        // A second tap undoes each toggle: the count goes back from 6 to 5, and the star is
        // cleared.
        click(item, R.id.iv_like);
        waitFor(() -> !heart.isSelected());
        assertEquals("5", text(item, R.id.tv_like_num));
        click(item, R.id.iv_save);
        waitFor(() -> !star.isSelected());
    }

    @Test
    public void toggleFollowsTheServersAnswerForItsOwnItem() throws Exception {
        start();
        RecyclerView list = list(RecommendFragment.class);
        RecyclerView.ViewHolder holder = holder(list, "1015");
        final View heart = holder.itemView.findViewById(R.id.iv_like);
        final View star = holder.itemView.findViewById(R.id.iv_save);
        // a refused like or favourite leaves the item as it was
        TestHost.server.failNext("/pineapple/feed/like", 0, "点赞失败");
        TestHost.server.failNext("/pineapple/feed/favorites", 0, "收藏失败");
        // Both taps go out before any wait. The test then waits until both views are clickable
        // again before reading their state.
        heart.performClick();
        star.performClick();
        waitFor(() -> heart.isClickable() && star.isClickable());
        assertFalse(heart.isSelected());
        assertFalse(star.isSelected());
        // The count stays at 2: a refused like adds nothing.
        assertEquals("2", text(holder.itemView, R.id.tv_like_num));

        // the bar is reused for another item while the answers are on their way
        heart.performClick();
        star.performClick();
        list.getAdapter().bindViewHolder(holder, ids(list).indexOf("1019"));
        waitFor(() -> heart.isClickable() && star.isClickable());
        // The reused views keep 1019's unselected state and empty count; the late answers were not
        // drawn onto them.
        assertFalse(heart.isSelected());
        assertFalse(star.isSelected());
        assertEquals("", text(holder.itemView, R.id.tv_like_num));
        // The answers went to item 1015's data instead: like flag 1, count 2 + 1 = 3, favourite
        // flag 1.
        RecommendBean liked = items(list).get(ids(list).indexOf("1015"));
        assertEquals(1, liked.getLike());
        assertEquals(3, liked.getLike_num());
        assertEquals(1, liked.getFavorites());
    }

    @Test
    public void shareOpensThePreviewForTheItemType() throws Exception {
        start();
        RecyclerView list = list(RecommendFragment.class);
        // 1001 is a photo item, so its share opens the photos preview. The preview gets the whole
        // bean under "bean" and no id extra.
        click(holder(list, "1001").itemView, R.id.iv_share);
        Intent photos = opened(SharePhotosPreviewActivity.class, null);
        assertEquals("1001", ((RecommendBean) photos.getParcelableExtra("bean")).getId());
        click(holder(list, "1003").itemView, R.id.iv_share);
        Intent video = opened(SharePreviewActivity.class, null);
        assertEquals("1003", ((RecommendBean) video.getParcelableExtra("bean")).getId());
        // The news item 1004 takes the plain preview, like the video 1003.
        click(holder(list, "1004").itemView, R.id.iv_share);
        assertEquals("1004", ((RecommendBean) opened(SharePreviewActivity.class, null).getParcelableExtra("bean")).getId());
    }

    @Test
    public void itemTapsOpenTheRightScreen() throws Exception {
        start();
        RecyclerView list = list(RecommendFragment.class);
        // Photo and video items open the comments screen for their own id.
        holder(list, "1001").itemView.performClick();
        opened(CommentDetailActivity.class, "1001");
        holder(list, "1003").itemView.performClick();
        opened(CommentDetailActivity.class, "1003");
        // The news item opens the web screen, with a URL built on the stub server's base URL.
        holder(list, "1004").itemView.performClick();
        assertEquals(TestHost.server.baseUrl() + "/files/news.html",
                opened(NewsWebViewActivity.class, "1004").getStringExtra("url"));
        // a short text has no source and opens its comments
        holder(list, "1009").itemView.performClick();
        opened(CommentDetailActivity.class, "1009");
        // a long text opens the bundled page
        holder(list, "1010").itemView.performClick();
        assertEquals("file:///android_asset/index1.html",
                opened(NewsWebViewActivity.class, "1010").getStringExtra("url"));
        // Opening and closing the asset shows that the page the URL names exists among the app's
        // assets.
        activity.getAssets().open("index1.html").close();

        // the highlighted comment opens the item's comments
        click(holder(list, "1005").itemView, R.id.layout_godcomment);
        opened(CommentDetailActivity.class, "1005");
        click(holder(list, "1010").itemView, R.id.layout_godcomment);
        opened(CommentDetailActivity.class, "1010");
    }
}
