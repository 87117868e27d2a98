/*
 * Intercepts touch events from its children whenever its own onTouchEvent reports them handled,
 * which View.onTouchEvent does while the layout is clickable; a non-clickable instance lets events
 * reach its children as usual.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class NoTouchLayout extends FrameLayout {

    public NoTouchLayout(Context context) {
        super(context);
    }

    public NoTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * 按自身的触摸处理结果决定是否拦截子View的事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }
}
