/*
 * Opens MemberMessageActivity, checks that the close view is shown with its label, and taps it. It
 * then checks that the activity finishes and records the message enter and exit animations.
 */
package com.yixia.homelibrary.activity;

import android.widget.TextView;

import com.yixia.homelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member message screen closes with the message transition when its close view is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberMessageActivityTest {

    @Test
    public void tapOnCloseViewClosesWithMessageTransition() {
        MemberMessageActivity a = Robolectric.buildActivity(MemberMessageActivity.class).setup().get();
        TextView close = (TextView) a.findViewById(R.id.miss_view);
        // isShown requires the view and all its ancestors to be visible in the attached window.
        assertTrue(close.isShown());
        assertEquals("点击关闭", close.getText().toString());
        assertFalse(a.isFinishing());

        close.performClick();
        assertTrue(a.isFinishing());
        ShadowActivity shadow = shadowOf(a);
        // ShadowActivity records the resource ids passed to overridePendingTransition, so these
        // checks prove that the close tap chose the message animations.
        assertEquals(R.anim.anim_message_in_trans, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_message_out_trans, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
