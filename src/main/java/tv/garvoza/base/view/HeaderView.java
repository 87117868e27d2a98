package tv.garvoza.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏: 左边一个图片按钮, 中间标题
 */
public class HeaderView extends RelativeLayout {

    private ImageView leftButton;
    private TextView titleText;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局里没有指定背景时用浅色背景
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#F8F8F8"));
        }
        // A minimum rather than a fixed height, so the bar is at least as tall as the 48dp button.
        setMinimumHeight(dp(48));

        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        leftButton.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(dp(48), dp(48));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not on the space beside the button, so the title stays in the
        // middle whether or not the button shows.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);
    }

    /**
     * 设置标题, 同时显示标题栏
     */
    public void setTitle(String title) {
        titleText.setText(title);
        setVisibility(VISIBLE);
    }

    /**
     * 显示左边按钮, 点击关闭所在的Activity
     */
    public void setLeftButton(int resId) {
        setLeftButton(resId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when the view was built with an Activity context; with any other
                // context the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setLeftButton(int resId, OnClickListener listener) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(VISIBLE);
        // Replaces any earlier listener; the image and visibility are set again on every call.
        leftButton.setOnClickListener(listener);
    }

    private int dp(float value) {
        // The cast truncates toward zero: 48dp at density 1.5 gives 72 pixels, and 0.5dp at
        // density 1.5 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
