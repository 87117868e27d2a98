/*
 * Starts the image viewer through its static start helper from a throwaway activity, catches the
 * intent that helper fires, and builds the viewer from it on three stub-server pictures with
 * position 2. It then checks the pager's page count and current page, finds the built page that
 * shows the GIF, waits for that view's height to be set from the GIF's dimensions, and taps it to
 * close.
 */
package com.yixia.homelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.view.PagerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer, opened the way the photo grid opens it, on pictures served by the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    @Test
    public void opensOnPositionAndGifPageSizesFromHeaderThenTapCloses() throws Exception {
        String base = TestHost.startServer().baseUrl() + "/files/";
        // anim_ball.gif is 120 x 80 in its header.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(base + "photo_orange_diamond.png",
                base + "photo_purple_ellipse.jpg", base + "anim_ball.gif"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Both list arguments get the same URLs, the second as a separate copy; 2 is the index of
        // the GIF.
        ViewPagerActivity.start(caller, pictures, new ArrayList<>(pictures), 2);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());

        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Pages 1 and 2 are built: one PagerImageView each, the GIF page shows the GIF view.
        assertEquals(2, pager.getChildCount());
        // If no built page has its GIF view visible, gifPage stays null and the lookup after the
        // loop throws.
        View gifPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(pager.getChildAt(i) instanceof PagerImageView);
            if (pager.getChildAt(i).findViewById(R.id.iv_gif).getVisibility() == View.VISIBLE) {
                gifPage = pager.getChildAt(i);
            }
        }
        final View gif = gifPage.findViewById(R.id.iv_gif);
        assertEquals(View.GONE, gifPage.findViewById(R.id.iv_img).getVisibility());

        // The header bytes make it fill the screen's width at the GIF's 3:2 ratio.
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Polled because the height is set only after the GIF's bytes arrive.
        TestHost.waitFor(() -> gif.getLayoutParams().height == width * 80 / 120);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gif.getLayoutParams().width);
        // Confirms the GIF was actually fetched from the stub server.
        assertTrue(TestHost.server.paths().contains("/files/anim_ball.gif"));

        gif.performClick();
        assertTrue(activity.isFinishing());
    }
}
