/*
 * RecyclerView that never consumes touches in its own onTouchEvent; returning false means events
 * that would reach it pass back up to its parents.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description:使recyclerView不消费滚动事件
 */
public class CommentRecyclerView extends RecyclerView {
    public CommentRecyclerView(Context context) {
        super(context);
    }

    public CommentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The base handler never runs here, so touches cannot drag or fling this list.
        return false;
    }
}
