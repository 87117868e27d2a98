package com.yixia.homelibrary;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivio.framework.TestHost;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.activity.IndexActivity;
import com.yixia.homelibrary.adapter.RecommendAdapter;
import com.yixia.homelibrary.fragment.RecommendFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the home screen tests share: starting IndexActivity against the stub server, finding a
 * tab's list and an item's holder, and running the main looper.
 */
public abstract class HomeScreen {
    static final String RECOMMEND = "/pineapple/feed/recommend";
    static final String INDEX = "/pineapple/feed/index";
    static final String QUESTION = "/pineapple/hfl_comment/create_question";

    ActivityController<IndexActivity> controller;
    IndexActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Starts the home screen and waits for the recommend tab's first page. */
    void start() throws Exception {
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        final RecyclerView list = list(RecommendFragment.class);
        waitFor(() -> items(list).size() > 0);
        idle();
    }

    RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + tab);
    }

    static List<RecommendBean> items(RecyclerView list) {
        return new ArrayList<>(((RecommendAdapter) list.getAdapter()).getData());
    }

    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (RecommendBean item : items(list)) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Scrolls the item into view and returns its holder. */
    static RecyclerView.ViewHolder holder(RecyclerView list, String id) {
        int position = ids(list).indexOf(id);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Runs the main looper for a second in 10 ms steps. The pull-to-refresh header re-posts its
     * scroller at the same clock time until the clock moves, so idleFor() would never return.
     */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int step = 0; step < 100; step++) {
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Like TestHost.waitFor, stepping the clock as idle() does. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Texts a user sees in the view. */
    static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static int requests(String path) {
        return Collections.frequency(TestHost.server.paths(), path);
    }
}
