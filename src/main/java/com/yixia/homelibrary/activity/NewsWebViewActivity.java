/*
 * Shows web news through the base web screen, and keeps static isActive true from initOnCreate
 * until onDestroy.
 */
package com.yixia.homelibrary.activity;

/**
 * 网页新闻详情，加载 intent 里的 url
 */

public class NewsWebViewActivity extends HFLWebActivity {
    public static boolean isActive = false;

    @Override
    protected boolean initOnCreate() {
        isActive = true;
        return true;
    }

    /**
     * 新闻页只用基类的 JS 桥和加载流程，没有额外内容。
     */
    @Override
    void setupContent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown, so isActive stays true while super.onDestroy runs.
        isActive = false;
    }
}
