/*
 * Drives CommentDetailActivity against TestHost's server, with one seeded item id per test, and
 * checks tree order, tree lines, paging, voting, replies, and empty and failed loads. open builds
 * the screen and waits for its header title. Adapter data is read as a space-joined id string, and
 * rows are read only after being scrolled into view. Request counts come from
 * TestHost.server.paths(), so each check compares a count taken before an action with one taken
 * after it, never an absolute total. Tree lines are read from pixels of each row's ll_left
 * background bitmap.
 */
package com.yixia.homelibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valvivio.framework.TestHost;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.hflbaselibrary.bean.CommentBean;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.CommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comment detail (issue 7) against the stub server; each test uses its own item of the seed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDetailActivityTest {
    /**
     * These paths are compared with equals in count, so they must match the recorded request path
     * exactly.
     */
    private static final String LIST = "/pineapple/hfl_comment/get_post_comment";
    private static final String VOTE = "/pineapple/hfl_comment/vote";
    private static final String CREATE = "/pineapple/hfl_comment/create_comment";

    @Test
    public void treeInOrderThenLastPageOnScroll() throws Exception {
        CommentDetailActivity a = open("1001");
        TestHost.waitFor(() -> adapter(a).getDataSize() > 0);
        assertEquals("一个红色的圆", a.titleLayout.titleView.getText().toString());
        assertEquals("小菠萝", a.titleLayout.nameView.getText().toString());
        // Replies follow their parent in depth-first order. Adapter positions are one ahead of
        // data indices: position 1 shows id 1, so position 4 shows id 6.
        assertEquals("1 2 3 6 12 4 5 18 7 8 9 10 11 15 13 14 16 17 19 20", ids(a));
        assertEquals("这个圆真圆", text(row(a, 1), R.id.tv_comment));
        // 套娃回复 (6) is depth 3 under 3 (last under 2) under 2 (not last under 1).
        assertEquals("| └", lines(a, 4));
        assertEquals("|", lines(a, 2));
        // Position 5 is id 12, at depth 1 and the last reply under 1 on the first page, so its
        // single line stops at the middle.
        assertEquals("└", lines(a, 5));
        assertEquals("3", adapter(a).getItem(4).getParent().getId());
        int lists = count(LIST);

        // Position 21 lies past the 20 loaded comments, and scrolling to it makes the list ask for
        // the next page.
        row(a, 21);
        TestHost.waitFor(() -> adapter(a).getDataSize() == 25);
        // The five new comments are placed into the tree rather than appended: 21 lands after 12
        // under 1, and 24 lands after 17.
        assertEquals("1 2 3 6 12 21 4 5 18 7 8 9 10 11 15 13 14 16 17 24 19 20 22 23 25", ids(a));
        // Id 21 is now the last reply under 1, so the line at 12 continues through its row, while
        // 21 (position 6) takes the stopping line.
        assertEquals("|", lines(a, 5));
        assertEquals("└", lines(a, 6));
        assertEquals("第二页的回复", text(row(a, 6), R.id.tv_comment));
        assertEquals("1", adapter(a).getItem(6).getParent().getId());
        row(a, adapter(a).getItemCount() - 1);
        // Only the second-page request is counted since lists was taken, so reaching the end after
        // the last page asks for no third page.
        assertEquals(lists + 1, count(LIST));

        // The first row, rebound as a recycled row to 6 (no avatar), keeps no avatar of 1.
        View first = row(a, 1);
        // Position 4 (id 6) is bound onto the holder that showed id 1, just as a recycled row
        // would be.
        adapter(a).bindViewHolder(a.recyclerView.getChildViewHolder(first), 4);
        assertEquals("无头像", text(first, R.id.tv_name));
        // Nothing naming avatar_ may be left in the drawee controller's description after the
        // rebind.
        assertFalse(String.valueOf(((SimpleDraweeView) first.findViewById(R.id.sdv_user_icon)).getController()).contains("avatar_"));
    }

    @Test
    public void linkedCommentsParcel() {
        CommentBean parent = new CommentBean();
        parent.setId("1");
        CommentBean son = new CommentBean();
        son.setId("2");
        son.setParent(parent);
        parent.getSonList().add(son);
        Parcel parcel = Parcel.obtain();
        // The son points back to the parent, so writing the parent writes a cycle; this round trip
        // checks that both links come back.
        parcel.writeParcelable(parent, 0);
        // Reading must start from the beginning; after the write, the position is at the end of
        // the data.
        parcel.setDataPosition(0);
        CommentBean copy = parcel.readParcelable(CommentBean.class.getClassLoader());
        parcel.recycle();
        assertEquals("2", copy.getSonList().get(0).getId());
        assertEquals("1", copy.getSonList().get(0).getParent().getId());
    }

    @Test
    public void upVoteMarksAndUndoesDownWhileUpDoesNothing() throws Exception {
        CommentDetailActivity a = open("1002");
        TestHost.waitFor(() -> adapter(a).getDataSize() == 2);
        vote(a, "1");
        // One up tap shows 1 and tints the up icon 0xFFFF3B30; a second tap sends a vote that
        // brings it back to 0 and 0xFFBBBBBB; a third sets it again.
        assertEquals(0xFFFF3B30, color(row(a, 1), R.id.tv_up));
        vote(a, "0");
        assertEquals(0xFFBBBBBB, color(row(a, 1), R.id.tv_up));
        vote(a, "1");
        int votes = count(VOTE);
        row(a, 1).findViewById(R.id.tv_down).performClick();
        shadowOf(getMainLooper()).idle();
        // While up is marked, tapping down sends no vote and leaves down at 0.
        assertEquals(votes, count(VOTE));
        assertEquals("0", text(row(a, 1), R.id.tv_down));

        // A new screen reads the counts from the server again, so the up vote it shows was stored
        // there.
        CommentDetailActivity again = open("1002");
        TestHost.waitFor(() -> adapter(again).getDataSize() == 2);
        assertEquals("1", text(row(again, 1), R.id.tv_up));
        assertEquals(0xFFFF3B30, color(row(again, 1), R.id.tv_up));
        assertEquals("0", text(row(again, 1), R.id.tv_down));
    }

    @Test
    public void replyGoesOneLevelDeeperUnderItsParent() throws Exception {
        CommentDetailActivity a = open("1003");
        TestHost.waitFor(() -> adapter(a).getDataSize() == 3);
        // Tapping a comment row makes it the reply target of the input that send fills.
        row(a, 1).performClick();
        send(a, "回复视频不错");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.et_edittex)).getText().toString());
        CommentBean reply = adapter(a).getItem(2);
        assertEquals("回复视频不错", text(row(a, 2), R.id.tv_comment));
        // The reply to id 28, the comment at position 1, has depth 1 and fid 28.
        assertEquals("1/28", reply.getDepth() + "/" + reply.getFid());

        row(a, 2).performClick();
        send(a, "回复的回复");
        CommentBean second = adapter(a).getItem(3);
        assertEquals("2/" + reply.getId(), second.getDepth() + "/" + second.getFid());
        // Each reply sits directly after its parent, ahead of 28's later siblings 29 and 30.
        assertEquals("28 " + reply.getId() + " " + second.getId() + " 29 30", ids(a));

        CommentDetailActivity again = open("1003");
        TestHost.waitFor(() -> adapter(again).getDataSize() == 5);
        assertEquals(ids(a), ids(again));
        assertEquals("回复的回复", text(row(again, 3), R.id.tv_comment));
        // Depth 2 gives two columns: blank because the first reply is the last under 28, then a
        // stopping line because the second reply is the last under it.
        assertEquals(" └", lines(again, 3));
    }

    @Test
    public void newCommentCountsOnTheItemAndEmptyTextIsRefused() throws Exception {
        CommentDetailActivity a = open("1005");
        TestHost.waitFor(() -> adapter(a).getDataSize() == 2);
        assertEquals("2", text(a.titleLayout, R.id.tv_comment_num));
        a.commentButton.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());
        int creates = count(CREATE);
        // Sending with an empty field shows a toast, and the equal CREATE count shows no request
        // was made.
        a.findViewById(R.id.btn_send).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(creates, count(CREATE));

        send(a, "第三个看法");
        CommentBean added = adapter(a).getItem(3);
        // A comment from the bottom button is top level, with depth 0 and fid 0, and lands after
        // the two existing comments at position 3.
        assertEquals("0/0", added.getDepth() + "/" + added.getFid());
        assertEquals("第三个看法", text(row(a, 3), R.id.tv_comment));
        assertEquals("3", text(a.titleLayout, R.id.tv_comment_num));
    }

    @Test
    public void itemWithoutCommentsShowsNoDataAndOpensTheInput() throws Exception {
        // All JVM threads are counted, so a baseline is taken before the screen starts any pool.
        long workers = scheduledWorkers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("id", "1004");
        CommentDetailActivity a;
        // The stub answers nothing while its lock is held, so no reply is handled in setup(); then
        // task by task, so the input opening 200 ms after the header can't hide the view unseen.
        synchronized (TestHost.server) {
            a = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        }
        View noData = a.findViewById(R.id.layout_nodata);
        // Stops as soon as the no-data view is visible, before later tasks run. It sleeps 5 ms
        // while the looper is idle so that network replies can post, and the 10 s bound makes a
        // view that never shows fail the assert instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (noData.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(0, adapter(a).getDataSize());
        TestHost.waitFor(() -> a.findViewById(R.id.rl_edittext).getVisibility() == View.VISIBLE);
        // While the input is open, the comment button is hidden.
        assertEquals(View.GONE, a.commentButton.getVisibility());
        // The pool that opened the input ends its thread.
        TestHost.waitFor(() -> scheduledWorkers() == workers);
    }

    @Test
    public void failedPageShowsItsToastAndIsAskedForAgain() throws Exception {
        // The next LIST request fails with this message, and the test waits for the screen to show
        // it as a toast.
        TestHost.server.failNext(LIST, 0, "评论加载失败");
        CommentDetailActivity a = open("1008");
        TestHost.waitFor(() -> "评论加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter(a).getDataSize());
        // Tapping the header's comment icon after the failure asks for the first page again.
        assertNull("the header stops refreshing", a.titleLayout.findViewById(R.id.iv_comment).getAnimation());
        a.titleLayout.findViewById(R.id.iv_comment).performClick();
        TestHost.waitFor(() -> adapter(a).getDataSize() == 3);
        assertEquals("第1楼的看法", text(row(a, 1), R.id.tv_comment));

        // A failed second page shows its toast too.
        CommentDetailActivity b = open("1001");
        TestHost.waitFor(() -> adapter(b).getDataSize() == 20);
        TestHost.server.failNext(LIST, 0, "第二页加载失败");
        row(b, 21);
        TestHost.waitFor(() -> "第二页加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed page adds nothing, so the 20 loaded comments stay.
        assertEquals(20, adapter(b).getDataSize());
        // Scrolled up and back down, the list asks for the failed page again.
        row(b, 1);
        row(b, 10);
        row(b, 21);
        TestHost.waitFor(() -> adapter(b).getDataSize() == 25);
    }

    /** Opens an item's comments (the intent of NewsNavigator.openComment), waits for its header. */
    private static CommentDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("id", id);
        CommentDetailActivity a = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        TestHost.waitFor(() -> a.titleLayout.titleView.getText().length() > 0);
        return a;
    }

    private static CommentAdapter adapter(CommentDetailActivity a) {
        return (CommentAdapter) a.recyclerView.getAdapter();
    }

    /** The row at this adapter position, scrolled into view. */
    private static View row(CommentDetailActivity a, int position) {
        a.recyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = a.recyclerView.findViewHolderForAdapterPosition(position);
        shadowOf(getMainLooper()).idle();
        return holder.itemView;
    }

    private static String ids(CommentDetailActivity a) {
        StringBuilder out = new StringBuilder();
        for (CommentBean c : adapter(a).getData()) {
            // A space is added only once something has been written, so ids are single-space
            // separated with no leading space.
            out.append(out.length() > 0 ? " " : "").append(c.getId());
        }
        return out.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable. Its GradientDrawable default color is
     * returned as an ARGB int, for example 0xFFFF3B30.
     */
    private static int color(View row, int id) {
        Drawable left = ((TextView) row.findViewById(id)).getCompoundDrawables()[0];
        return ((GradientDrawable) left).getColor().getDefaultColor();
    }

    /** Taps up on the first comment: one vote is sent and the count shown becomes ups. */
    private static void vote(CommentDetailActivity a, String ups) throws Exception {
        // Exactly one more VOTE request must follow the tap, once the shown count has reached ups.
        int votes = count(VOTE);
        row(a, 1).findViewById(R.id.tv_up).performClick();
        TestHost.waitFor(() -> ups.equals(text(row(a, 1), R.id.tv_up)));
        assertEquals(votes + 1, count(VOTE));
    }

    /** Sends text from the open input: one comment is created and one row added. */
    private static void send(CommentDetailActivity a, String content) throws Exception {
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());
        int size = adapter(a).getDataSize();
        int creates = count(CREATE);
        ((EditText) a.findViewById(R.id.et_edittex)).setText(content);
        a.findViewById(R.id.btn_send).performClick();
        // Success means the data grew by exactly one row and one more CREATE request was made.
        TestHost.waitFor(() -> adapter(a).getDataSize() == size + 1);
        assertEquals(creates + 1, count(CREATE));
    }

    /**
     * The tree lines of a row, one character per depth column: '|' a line through the row, '└'
     * a line that stops at the row's middle, ' ' none.
     */
    private static String lines(CommentDetailActivity a, int position) {
        View left = row(a, position).findViewById(R.id.ll_left);
        Bitmap bitmap = ((BitmapDrawable) left.getBackground()).getBitmap();
        // With 25 dp equal to 25 px, the samples are at x = 12, 37, 62 and onward while inside the
        // bitmap. Each x is checked near the top (y = 6) and on the last pixel row.
        int cell = DensityUtil.dp2px(a, 25);
        StringBuilder out = new StringBuilder();
        for (int x = cell / 2; x < bitmap.getWidth(); x += cell) {
            boolean top = ink(bitmap, x, cell / 4);
            boolean bottom = ink(bitmap, x, bitmap.getHeight() - 1);
            // Ink on the bottom row means the line runs through the row; ink only near the top
            // means it stops partway.
            out.append(bottom ? '|' : top ? '└' : ' ');
        }
        return out.toString();
    }

    private static boolean ink(Bitmap bitmap, int x, int y) {
        for (int dx = -1; dx <= 1; dx++) {
            // The top byte of an ARGB pixel is its alpha, so any non-transparent pixel among x-1,
            // x and x+1 counts as ink. This tolerates a line one pixel off the sample.
            if ((bitmap.getPixel(x + dx, y) >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Threads of scheduled pools waiting for work. */
    private static long scheduledWorkers() {
        // DelayedWorkQueue is the queue of ScheduledThreadPoolExecutor, so this counts that pool's
        // workers blocked waiting for work.
        return Thread.getAllStackTraces().values().stream()
                .filter(trace -> Arrays.toString(trace).contains("DelayedWorkQueue.take")).count();
    }

    /**
     * Counts how many recorded request paths equal path, out of every request the server has seen
     * so far.
     */
    private static int count(String path) {
        return (int) TestHost.server.paths().stream().filter(path::equals).count();
    }
}
