/*
 * Swaps smoothScrollToPosition's scroller for one that runs at a fixed slower speed and lines the
 * target item's start up with the list's start.
 */
package com.yixia.homelibrary.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * 自定义LayoutManager，为了改变滑动速度
 */

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        PositionSmoothScroller scroller = new PositionSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: multiplied by densityDpi this is always 700 ms per inch,
                // for example 1.75 ms per pixel at 400 dpi.
                return 700f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);

    }


    class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Only delegates; the anonymous subclass in smoothScrollToPosition replaces this
            // speed.
            return super.calculateSpeedPerPixel(displayMetrics);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Ignores snapPreference and returns the shift that moves the view's start onto the
            // box start, for example -300 for a view at 300 in a box starting at 0.
            return (boxStart - viewStart);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Supplies no direction vector in place of the one LinearLayoutManager computes.
            return null;
        }
    }
}
