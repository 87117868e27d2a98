/*
 * Base for screens. onCreate builds a vertical root with a HeaderView on top and a FrameLayout
 * taking the rest. It then runs the subclass hooks in a fixed order: initOnCreate, inflation of
 * getLayoutId into the frame, the title, then initViews, setupViews, initData and initListeners.
 * Subclasses supply getLayoutId and override only the hooks they need.
 */
package tv.garvoza.base.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tv.garvoza.base.view.HeaderView;

/**
 * Activity基类: 标题栏 + 内容区, 按固定顺序调用各个hook
 */
public abstract class BaseActivity extends com.valvivio.framework.BaseActivity implements View.OnClickListener {

    protected Activity activity;
    protected HeaderView headerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // 根布局: 上面标题栏, 下面内容
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = new HeaderView(this);
        root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 makes the content fill whatever height the header leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // intent的hook先执行, 返回false直接关闭页面
        if (!initOnCreate()) {
            // The return skips inflation and every later hook, so none of them run for a page that
            // is closing.
            finish();
            return;
        }
        // Inflated into content, so the layout's root params are those of the FrameLayout.
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);

        // 标题为null时隐藏标题栏
        String title = getTitleText();
        if (title == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setTitle(title);
        }

        // The layout is in place by now, so findViewById works in this hook and in all the hooks
        // after it.
        initViews();
        setupViews();
        initData();
        initListeners();
    }

    /**
     * 读取intent等, 返回false时页面关闭
     */
    protected boolean initOnCreate() {
        return true;
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    /**
     * 标题栏的文字, null表示不显示标题栏
     */
    protected String getTitleText() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }
}
