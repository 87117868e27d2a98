/*
 * Wraps the platform web view so a host screen gets page-load events through one WebLoadListener
 * and can expose named native handlers to page script. init runs from both constructors. It turns
 * on JavaScript and installs a WebViewClient and a WebChromeClient, which forward each event to
 * the listener when one is set. It also adds a JsBridge object under the script name JsBridge. A
 * page call carries a handler name and JSON text, and the bridge posts it to the UI thread, looks
 * the name up in jsCallbacks and hands the parsed object to that handler.
 */
package com.yixia.homelibrary.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.yixia.homelibrary.web.callback.JsCallback;
import com.yixia.homelibrary.web.callback.WebLoadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内的 WebView：开启 JS，加载过程转给 WebLoadListener，
 * 页面通过 window.JsBridge.call(name, json) 调用 registerJsCallback 注册的方法。
 */
public class WebView extends android.webkit.WebView {
    /**
     * May be null or replaced at any time; each forwarding callback reads it when the event fires,
     * so events before setWebLoadListener reach no one.
     */
    private WebLoadListener webLoadListener;
    /**
     * Name-to-handler table, read only inside the runnable that call posts to the UI thread.
     */
    private final Map<String, JsCallback> jsCallbacks = new HashMap<>();

    public WebView(Context context) {
        super(context);
        init();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // With no listener, or when the listener returns false, false lets the web view
                // load the URL itself; true means the listener handled it.
                return webLoadListener != null && webLoadListener.shouldOverrideUrl(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webLoadListener != null) {
                    webLoadListener.onPageStarted(WebView.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                if (webLoadListener != null) {
                    webLoadListener.onPageFinished(WebView.this, url);
                }
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (webLoadListener != null) {
                    webLoadListener.onReceivedError(WebView.this, errorCode, description);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webLoadListener != null) {
                    webLoadListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webLoadListener != null) {
                    webLoadListener.onTitleReceived(title);
                }
            }
        });
        // Page script sees this object as window.JsBridge, and only its @JavascriptInterface
        // methods, here just call, are reachable.
        addJavascriptInterface(new JsBridge(), "JsBridge");
    }

    public void setWebLoadListener(WebLoadListener listener) {
        this.webLoadListener = listener;
    }

    /**
     * 注册页面可调用的方法，同名的后注册者覆盖先注册者。
     */
    public void registerJsCallback(String name, JsCallback callback) {
        // A name never registered makes page calls to it do nothing.
        jsCallbacks.put(name, callback);
    }

    /**
     * 页面调用在 JS 线程，回调切回主线程执行。
     */
    public class JsBridge {
        @JavascriptInterface
        public void call(final String name, final String json) {
            // Bridge methods run on a background thread of the web view, so the lookup and the
            // handler both run inside post on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    JsCallback callback = jsCallbacks.get(name);
                    if (callback == null) {
                        return;
                    }
                    try {
                        // Null or empty json gives an empty object, so a handler never gets null;
                        // e.g. call("close", "") runs the close handler with {}. Text that isn't a
                        // JSON object throws, the exception is printed and the handler is not
                        // called.
                        callback.onCall(TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
