/*
 * Wraps the support library's `GridLayoutManager` so that an `IndexOutOfBoundsException` thrown
 * during child layout is caught and logged. This usually happens when the adapter's data and the
 * views disagree, and catching it stops the list from crashing. The three constructors only
 * forward their arguments.
 */
package com.yixia.hflbaselibrary.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 布局子View时捕获IndexOutOfBoundsException, 避免RecyclerView崩溃
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager{

  public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public GridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    // When the exception is caught, that layout pass stays incomplete and only a stack trace is
    // printed. The next layout pass tries again.
    try {
      super.onLayoutChildren(recycler, state);
    } catch (final IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

}
