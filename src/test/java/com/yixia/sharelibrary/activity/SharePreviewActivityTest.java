/*
 * Checks the share preview for non-photo items and holds the helpers that the photo-preview tests
 * share. shareFromFeed opens the home feed, waits for the stub server's items, finds the wanted
 * id, scrolls to it and taps its share button, returning the intent that tap starts. waitForImage
 * lets a test wait for Fresco to load the card image, and assertCardShows compares a saved JPEG's
 * pixel against the served file. Saves are found by diffing the DCIM 资讯 folder's listing, and
 * capture, saving, scan broadcast and closing dialog follow the same timing as in the photo
 * preview.
 */
package com.yixia.sharelibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valvivio.framework.TestHost;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.activity.IndexActivity;
import com.yixia.homelibrary.adapter.RecommendAdapter;
import com.yixia.sharelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share preview of a non-photo item, opened from the item's share button in the home feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePreviewActivityTest {
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "资讯");

    /** Taps the share button of the served item in the recommend feed and opens the started screen. */
    static Intent shareFromFeed(String id) throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView list = (RecyclerView) index.findViewById(com.yixia.homelibrary.R.id.list);
        // More than one item is required, so a list still holding a single item keeps the wait
        // going.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        List<RecommendBean> items = ((RecommendAdapter) list.getAdapter()).getData();
        int position = 0;
        // Linear search with no bound: an id missing from the feed runs past the end, and get
        // throws IndexOutOfBoundsException.
        while (!items.get(position).getId().equals(id)) {
            position++;
        }
        list.scrollToPosition(position);
        // Idling lets the scroll lay out the row so its view holder exists; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(com.yixia.homelibrary.R.id.iv_share).performClick();
        return shadowOf(index).getNextStartedActivity();
    }

    /** Waits until the share card's drawee has its image, as the one second before the capture allows on a phone. */
    static void waitForImage(View drawee) throws Exception {
        TestHost.waitFor(() -> ((SimpleDraweeView) drawee).getHierarchy().hasImage());
    }

    /** Asserts that the saved card shows the served image's centre colour at the centre of the drawee. */
    static void assertCardShows(Bitmap jpeg, View card, View drawee, String file) {
        // The path is relative to the working directory the tests run in.
        Bitmap image = BitmapFactory.decodeFile("stubs/data/files/" + file);
        int expected = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        int x = drawee.getWidth() / 2;
        int y = drawee.getHeight() / 2;
        // Maps the drawee's centre into card coordinates by adding each view's left and top up to
        // card, so drawee must lie inside card. Example: a 200×100 drawee at (16, 40) in a parent
        // at (0, 120) gives x = 100 + 16 + 0 = 116 and y = 50 + 40 + 120 = 210.
        for (View v = drawee; v != card; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        int actual = jpeg.getPixel(x, y);
        // Shifts 0, 8 and 16 test blue, green and red, and alpha is skipped; each channel may
        // differ by up to 12 to allow for JPEG loss.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    private List<String> saved() {
        String[] names = dir.list();
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    private static String text(SharePreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareSavesCardAsJpeg() throws Exception {
        Intent intent = shareFromFeed("1010");
        assertEquals(SharePreviewActivity.class.getName(), intent.getComponent().getClassName());
        SharePreviewActivity a = Robolectric.buildActivity(SharePreviewActivity.class, intent).setup().get();

        assertEquals("长文一篇", text(a, R.id.tv_title));
        assertTrue(a.findViewById(R.id.layout_comment).isShown());
        assertFalse(a.findViewById(R.id.iv_no_comment).isShown());
        assertEquals("写得好长", text(a, R.id.tv_content));
        // Only the start is fixed; whatever follows the name and the space is not checked.
        assertTrue(text(a, R.id.tv_message).startsWith("路人甲 "));
        assertEquals("12赞 1踩", text(a, R.id.tv_liekandcomment));
        // The cover is drawn once Fresco has fetched it from the server.
        View cover = a.findViewById(R.id.iv_cover);
        Bitmap shot = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        // Each poll clears the bitmap to transparent and redraws, so an opaque centre means the
        // image itself was drawn and not left over. The alpha is read with >>> 24, which avoids
        // sign extension.
        TestHost.waitFor(() -> {
            shot.eraseColor(0);
            cover.draw(new Canvas(shot));
            return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) >>> 24 == 0xFF;
        });

        List<String> before = saved();
        a.findViewById(R.id.iv_wx).performClick();
        assertEquals("长文一篇", text(a, R.id.tv_title_s));
        assertEquals("写得好长", text(a, R.id.tv_content_s));
        waitForImage(a.findViewById(R.id.iv_cover_s));
        // Same timing as the photo preview: no file 900 ms after the image is ready, one file 200
        // ms later.
        shadowOf(getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertEquals(before, saved());
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        List<String> after = saved();
        after.removeAll(before);
        assertEquals(1, after.size());
        File file = new File(dir, after.get(0));
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(jpeg);
        // Only the width is matched to the card here; the height is not checked.
        assertEquals(a.findViewById(R.id.layout_share).getWidth(), jpeg.getWidth());
        assertCardShows(jpeg, a.findViewById(R.id.layout_share), a.findViewById(R.id.iv_cover_s), "cover_navy_triangle.jpg");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The screen stays open while the dialog is up.
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedCaptureShowsErrorAndCancelCloses() throws Exception {
        SharePreviewActivity a = Robolectric.buildActivity(SharePreviewActivity.class, shareFromFeed("1004")).setup().get();
        assertEquals("今日新闻一则", text(a, R.id.tv_title));
        assertTrue(a.findViewById(R.id.iv_no_comment).isShown());
        assertFalse(a.findViewById(R.id.layout_comment).isShown());

        // A card with no size gives no drawing to capture.
        View card = a.findViewById(R.id.layout_share);
        // Setting one dimension to 0 is enough, and requestLayout applies it before the share tap.
        card.getLayoutParams().height = 0;
        card.requestLayout();
        List<String> before = saved();
        a.findViewById(R.id.iv_qq).performClick();
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        // The failure path shows only this toast; no file, dialog or scan broadcast follows.
        assertEquals("分享图片生成失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, saved());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        // This test checks the enter transition, while the photo preview's matching test checks
        // the exit one.
        assertEquals(R.anim.anim_activity_in_trans, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void cancelBeforeCaptureSavesNothing() throws Exception {
        // Keeps the controller so the activity can be destroyed right after cancel.
        ActivityController<SharePreviewActivity> c = Robolectric.buildActivity(SharePreviewActivity.class, shareFromFeed("1010")).setup();
        List<String> before = saved();
        // Cancel comes straight after the share tap, before the capture delay runs out; 1 100 ms
        // later nothing has been saved and no dialog exists.
        c.get().findViewById(R.id.iv_wb).performClick();
        c.get().findViewById(R.id.tv_cancel).performClick();
        c.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(before, saved());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
