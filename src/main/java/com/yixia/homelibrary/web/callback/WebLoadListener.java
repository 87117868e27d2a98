/*
 * Receives page events forwarded from WebView's internal clients; each view argument is the
 * wrapping WebView, not the platform one.
 */
package com.yixia.homelibrary.web.callback;

import android.graphics.Bitmap;

import com.yixia.homelibrary.web.WebView;

/**
 * WebView 加载过程的回调，由 WebView 内部的 WebViewClient / WebChromeClient 转发。
 */
public interface WebLoadListener {

    /**
     * 返回 true 表示链接已由监听者处理。
     */
    boolean shouldOverrideUrl(WebView view, String url);

    void onTitleReceived(String title);

    /**
     * The chrome client's load percentage, from 0 to 100.
     */
    void onProgressChanged(int progress);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Fed from the old onReceivedError form; the failing URL is not passed on.
     */
    void onReceivedError(WebView view, int errorCode, String description);
}
