/*
 * Checks the share preview for photo items, reached through the feed by
 * SharePreviewActivityTest.shareFromFeed and drawn with native graphics so captures hold real
 * pixels. Tapping a share target copies the item into a second card. About a second later that
 * card is saved as a JPEG in the DCIM 资讯 folder, announced with a media-scan broadcast and
 * followed by a dialog whose positive button closes the screen. Saves are detected by diffing the
 * folder's listing before and after. The tests cover the tall-photo cap, a photo of unknown size,
 * cancelling before capture and a capture that fails because the card has no size.
 */
package com.yixia.sharelibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Share preview of a photo item, opened from the item's share button in the home feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePhotosPreviewActivityTest {
    /**
     * Where saved cards appear; tests compare its listing instead of clearing it, so files left by
     * earlier runs do no harm.
     */
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "资讯");

    private static SharePhotosPreviewActivity open(String id) throws Exception {
        // Asserts the feed routed the item to the photo preview; the ids in these tests are items
        // of the stub feed.
        Intent intent = SharePreviewActivityTest.shareFromFeed(id);
        assertEquals(SharePhotosPreviewActivity.class.getName(), intent.getComponent().getClassName());
        SharePhotosPreviewActivity a = Robolectric.buildActivity(SharePhotosPreviewActivity.class, intent).setup().get();
        // The photos are set a moment after layout.
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return a;
    }

    private List<String> saved() {
        String[] names = dir.list();
        // A missing folder lists as null and is treated as empty, so the first save still shows up
        // as one new name.
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    private static String text(SharePhotosPreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eightTallPhotosAreCappedAndCardIsSaved() throws Exception {
        SharePhotosPreviewActivity a = open("1017");
        assertEquals("八张长图", text(a, R.id.tv_txt));
        assertEquals("好长的图", text(a, R.id.tv_content));
        assertFalse(a.findViewById(R.id.iv_no_comment).isShown());
        // Each photo is over three widths tall: two pass the six-width cap, the rest are left out.
        ViewGroup photos = (ViewGroup) a.findViewById(R.id.layout_photos);
        assertEquals(2, photos.getChildCount());
        // The height equals the cap exactly, for example 6 × 300 = 1 800 px for a 300 px wide
        // area.
        assertEquals(6 * photos.getWidth(), photos.getLayoutParams().height);
        assertTrue(a.findViewById(R.id.iv_more).isShown());

        List<String> before = saved();
        // Tapping a share target fills the capture copy (the _s views) from the preview.
        a.findViewById(R.id.iv_wb).performClick();
        assertEquals("八张长图", text(a, R.id.tv_txt_s));
        assertEquals("好长的图", text(a, R.id.tv_content_s));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_more_s).getVisibility());
        View photo = ((ViewGroup) a.findViewById(R.id.layout_photos_s)).getChildAt(0);
        SharePreviewActivityTest.waitForImage(photo);
        // Nothing is saved 900 ms after the image is ready, and 200 ms more brings exactly one new
        // file, which bounds when the capture runs.
        shadowOf(getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertEquals(before, saved());
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        List<String> after = saved();
        after.removeAll(before);
        assertEquals(1, after.size());
        File file = new File(dir, after.get(0));
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(jpeg);
        View content = a.findViewById(R.id.layout_content);
        // The JPEG has the content layout's size, pixel for pixel.
        assertEquals(content.getWidth(), jpeg.getWidth());
        assertEquals(content.getHeight(), jpeg.getHeight());
        // More than three widths tall, so the capped photos are in the capture.
        assertTrue(jpeg.getHeight() > 6 * jpeg.getWidth() / 2);
        SharePreviewActivityTest.assertCardShows(jpeg, content, photo, "tall_1.png");
        // The first broadcast is the media-scan request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button ends the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoOfUnknownSizeIsShownAndSharingTwiceThenCancelSavesNothing() throws Exception {
        // Built directly instead of with open() so the controller can be driven through destroy.
        ActivityController<SharePhotosPreviewActivity> c = Robolectric.buildActivity(SharePhotosPreviewActivity.class,
                SharePreviewActivityTest.shareFromFeed("1020")).setup();
        SharePhotosPreviewActivity a = c.get();
        // The server gives no size for this photo.
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_photos)).getChildCount());

        List<String> before = saved();
        a.findViewById(R.id.iv_wx).performClick();
        // Two taps in a row still leave a single photo in the capture copy, not a duplicate.
        a.findViewById(R.id.iv_qq).performClick();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_photos_s)).getChildCount());
        a.findViewById(R.id.tv_cancel).performClick();
        c.pause().stop().destroy();
        // 1 100 ms is past the point where a save would appear; after cancel and destroy there is
        // no new file and no dialog.
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(before, saved());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedCaptureShowsErrorAndCancelCloses() throws Exception {
        SharePhotosPreviewActivity a = open("1011");
        assertEquals("四张图", text(a, R.id.tv_txt));
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.layout_photos)).getChildCount());
        assertFalse(a.findViewById(R.id.iv_more).isShown());
        assertTrue(a.findViewById(R.id.iv_no_comment).isShown());
        assertFalse(a.findViewById(R.id.layout_comment).isShown());

        // A card with no size gives no drawing to capture.
        View card = a.findViewById(R.id.layout_share);
        // A zero width is enough here, as a zero height is in SharePreviewActivityTest;
        // requestLayout applies it before the share tap.
        card.getLayoutParams().width = 0;
        card.requestLayout();
        List<String> before = saved();
        a.findViewById(R.id.iv_qzone).performClick();
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        // The failure path shows only this toast: no file, no dialog and no scan broadcast follow.
        assertEquals("分享图片生成失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, saved());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        // Cancel sets anim_activity_out_trans as the exit transition.
        assertEquals(R.anim.anim_activity_out_trans, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }
}
