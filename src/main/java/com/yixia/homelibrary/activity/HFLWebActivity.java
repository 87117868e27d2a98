/*
 * Abstract base for screens that show a web page. initData reads the "url" extra, registers the JS
 * bridge, runs the subclass's setupContent and then loads the page. As the WebView's load
 * listener, it drives the progress bar, a shortened header title and the choice between the page
 * and a no-network layout. Back steps through WebView history before leaving. The close button
 * appears once an http or https link is followed, or when the page calls "showClose".
 */
package com.yixia.homelibrary.activity;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.yixia.homelibrary.R;
import com.yixia.homelibrary.view.CommentRecyclerView;
import com.yixia.homelibrary.web.WebView;
import com.yixia.homelibrary.web.callback.JsCallback;
import com.yixia.homelibrary.web.callback.WebLoadListener;

import org.json.JSONObject;

import tv.garvoza.base.base.BaseFragmentActivity;
import tv.garvoza.base.view.HeaderView;

/**
 * Web页面基类
 */

public abstract class HFLWebActivity extends BaseFragmentActivity implements WebLoadListener {
    protected HeaderView header;
    protected WebView webView;
    @Nullable
    protected ProgressBar progressBar;
    private LinearLayout noNetworkLayout;
    private String url;

    protected ImageView closeButton;

    /**
     * Set by onReceivedError and read then cleared by onPageFinished, so an error affects only the
     * load in which it occurred.
     */
    private boolean pageError;
    public CommentRecyclerView commentList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        header = (HeaderView) findViewById(R.id.header_view);
        webView = (WebView) findViewById(R.id.web_view);

        progressBar = (ProgressBar) findViewById(R.id.webview_load_progress);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
        closeButton = (ImageView) findViewById(R.id.close_img);
        commentList = (CommentRecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");

        // The bridge and subclass setup both run before loadUrl, so the first page sees them.
        registerJsBridge();
        setupContent();
        webView.loadUrl(url);
    }

    @Override
    protected void initListeners() {
        header.setLeftButton(R.drawable.btn_back_n, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView.setWebLoadListener(this);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network layout reloads the page; onPageFinished then picks which
                // view to show.
                webView.reload();
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HFLWebActivity.this.finish();
            }
        });
    }

    /**
     * Subclass hook run from initData after the JS bridge is registered and before the first load.
     */
    abstract void setupContent();

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url.startsWith("www")) {
            url = "https://" + url;
        }
        // http and https links load in this same view and make the close button visible; any other
        // scheme returns false.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            closeButton.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onTitleReceived(String title) {
        if (!TextUtils.isEmpty(title) && header != null) {
            // Titles longer than 15 characters are cut to their first 15.
            header.setTitle(title.length() > 15 ? title.substring(0, 15) : title);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is applied only while the bar is visible, that is, between onPageStarted and
        // onPageFinished.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // webView is null after onDestroy, so a late callback returns here.
        if (webView == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        noNetworkLayout.setVisibility(pageError ? View.VISIBLE : View.GONE);
        webView.setVisibility(pageError ? View.GONE : View.VISIBLE);
        // Cleared so the next load starts without an error.
        pageError = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description) {
        pageError = true;
    }


    protected void registerJsBridge() {

        webView.registerJsCallback("showClose", new JsCallback() {
            @Override
            public void onCall(JSONObject params) {
                closeButton.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed and nulled before super.onDestroy, so late load callbacks hit the
        // null check in onPageFinished.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
