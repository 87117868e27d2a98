/*
 * Builds a list footer that shows a fixed grey line of text, centred in a 48dp row that fills the
 * width.
 */
package com.yixia.hflbaselibrary.recycler.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表底部的没有更多数据行
 */
public class NoMoreView extends TextView {

  public NoMoreView(Context context) {
    super(context);
    setText("没有更多了");
    setGravity(Gravity.CENTER);
    setTextColor(Color.parseColor("#999999"));
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    // The same 48dp height and the same rounding down as LoadingView, so swapping one footer for
    // the other keeps the row height.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
  }
}
