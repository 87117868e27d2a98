/*
 * Drives the news screen under Robolectric by building it from an intent that carries an id and a
 * stub-server URL. Robolectric's WebView never renders, so the tests invoke the WebViewClient and
 * WebChromeClient the app installed, just as a loading engine would. finishLoad is the shared step
 * that completes a load: it pushes history, fetches the served HTML over HTTP, passes its title
 * and each bridge call to the app, reports 100% progress and page-finished, then drains the main
 * looper. Results are read back through the activity's views and the ShadowWebView's counters.
 */
package com.yixia.homelibrary.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.web.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web news. Robolectric's WebView runs no pages, so the tests play the engine: they fetch the page
 * from the stub server and call the app WebView's own WebViewClient / WebChromeClient, and run the
 * page's bridge calls through the JavaScript interface the app registered.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsWebViewActivityTest {
    /**
     * Non-greedy and without DOTALL, so it takes the first title whose text sits on one line; a
     * title split across lines is not found and no title is reported.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");
    /**
     * Matches calls written exactly as window.JsBridge.call("name", "arg") with one space after
     * the comma; group 1 is the method name (word characters only) and group 2 the argument, so
     * window.JsBridge.call("showClose", "1") yields showClose and 1.
     */
    private static final Pattern BRIDGE = Pattern.compile("window\\.JsBridge\\.call\\(\"(\\w+)\", \"(.*?)\"\\)");

    /**
     * The tests expect the WebView to have been given the intent's url by the time setup()
     * returns.
     */
    private ActivityController<NewsWebViewActivity> open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class)
                .putExtra("id", "1004").putExtra("url", url(page));
        return Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup();
    }

    /**
     * Several tests compare URLs built by separate calls, so they pass only if every startServer()
     * call reports the same base URL.
     */
    private static String url(String page) {
        return TestHost.startServer().baseUrl() + "/files/" + page;
    }

    /** What the engine does once the page arrives: history, title, the page's bridge calls, finished. */
    private static void finishLoad(WebView view, String url) throws Exception {
        ShadowWebView shadow = shadowOf(view);
        // Recorded first so the page counts as a history entry; two loads leave two entries, which
        // is what lets back step inside the WebView in the history test.
        shadow.pushEntryToHistory(url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole stream a single token; an empty response would make
            // next() throw NoSuchElementException.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher title = TITLE.matcher(html);
        // With no title match the chrome client is not told, so the header keeps its previous
        // text.
        if (title.find()) {
            shadow.getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
        Matcher call = BRIDGE.matcher(html);
        // Each match is replayed in document order on the object the app registered under the name
        // JsBridge, so page-requested effects land before the finished callbacks below.
        while (call.find()) {
            ((WebView.JsBridge) shadow.getJavascriptInterface("JsBridge")).call(call.group(1), call.group(2));
        }
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, url);
        // Drains work the callbacks posted to the main thread, so assertions after finishLoad see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String headerTitle(NewsWebViewActivity activity) {
        View header = activity.findViewById(R.id.header_view);
        // Relies on the header's child order: index 1 is the title TextView, and the last test
        // clicks index 0 as the back button.
        return ((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString();
    }

    @Test
    public void loadsIntentUrlWithTitleProgressAndBridgeClose() throws Exception {
        ActivityController<NewsWebViewActivity> screen = open("news.html");
        NewsWebViewActivity activity = screen.get();
        // isActive is a static flag; it is true after setup, and the end of this test checks that
        // destroy clears it.
        assertTrue(NewsWebViewActivity.isActive);
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.webview_load_progress);
        View close = activity.findViewById(R.id.close_img);
        assertEquals(url("news.html"), shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(view).getWebViewClient().onPageStarted(view, url("news.html"), null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        // Progress below 100 keeps the bar visible and mirrors the value; finishLoad's 100 hides
        // it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        finishLoad(view, url("news.html"));
        assertEquals("Stub news page", headerTitle(activity));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        // news.html asks for the close button through window.JsBridge.call("showClose", ...)
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(NewsWebViewActivity.isActive);
    }

    @Test
    public void loadErrorShowsNoNetworkViewWhoseTapReloads() throws Exception {
        NewsWebViewActivity activity = open("news.html").get();
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        View noNetwork = activity.findViewById(R.id.no_network);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, url("news.html"), null);
        // Uses the four-argument error callback with a host-lookup code; the asserts below show
        // that the finished callback after an error leaves the no-network view up and the WebView
        // hidden.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url("news.html"));
        client.onPageFinished(view, url("news.html"));
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, view.getVisibility());

        noNetwork.performClick();
        // Tapping the no-network view calls reload() exactly once.
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // The reload gets through this time: the page is shown again.
        client.onPageStarted(view, url("news.html"), null);
        finishLoad(view, url("news.html"));
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void linksShowCloseAndBackWalksHistory() throws Exception {
        NewsWebViewActivity activity = open("news2.html").get();
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        View close = activity.findViewById(R.id.close_img);
        WebViewClient client = shadowOf(view).getWebViewClient();
        finishLoad(view, url("news2.html"));
        // "Stub news page 2" is cut to 15 characters.
        assertEquals("Stub news page ", headerTitle(activity));
        assertEquals(View.GONE, close.getVisibility());

        // Links that are not web pages are left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(View.GONE, close.getVisibility());
        // An http link is handled by the app: it returns true, loads the URL itself and reveals
        // the close button.
        assertTrue(client.shouldOverrideUrlLoading(view, url("news.html")));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(url("news.html"), shadowOf(view).getLastLoadedUrl());
        finishLoad(view, url("news.html"));

        activity.onBackPressed();
        // Back with history left calls goBack once instead of finishing.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The header's back button leaves once no history is left.
        ((ViewGroup) activity.findViewById(R.id.header_view)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
