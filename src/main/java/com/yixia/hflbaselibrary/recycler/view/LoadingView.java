/*
 * Builds a list footer in code: a small spinner and a grey label side by side, centred in a row
 * that fills the width and is 48dp tall. Sizes go through dp(), which rounds down.
 */
package com.yixia.hflbaselibrary.recycler.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的正在加载行: 小菊花 + "加载中..."
 */
public class LoadingView extends LinearLayout {

  public LoadingView(Context context) {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    // The generic ViewGroup params set only width and height; a parent may swap them for its own
    // type when it adds the view.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

    // Passing the small progress style as the default style attribute gives the compact spinner
    // without a layout file.
    ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    // LayoutParams here is LinearLayout's own type, which is also why the margin on the label
    // below works.
    addView(progressBar, new LayoutParams(dp(16), dp(16)));

    TextView textView = new TextView(context);
    textView.setText("加载中...");
    textView.setTextColor(Color.parseColor("#999999"));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.leftMargin = dp(8);
    addView(textView, textParams);
  }

  /**
   * The cast drops the fraction, e.g. 8dp at density 1.33125 is 10.65 and becomes 10.
   */
  private int dp(float value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }
}
