/*
 * Shows a paged feed in a pull-to-refresh list, fetching 20 items per page through
 * FeedIndexRequest and appending them to a RecommendAdapter. initData, a pull-down and autoRefresh
 * all start a refresh from page 1, while the adapter's load-more callback fetches the next page.
 * The shared loadCallback field lets only one request run at a time. Scroll-state changes, resume
 * and selection are broadcast on EventBus as CountFlagPair, and lifecycle and configuration calls
 * are forwarded to the shared VideoPlayerManager.
 */
package com.yixia.homelibrary.fragment;

import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.recycler.OnItemClickListener;
import com.yixia.hflbaselibrary.recycler.OnLoadMoreListener;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.RecommendAdapter;
import com.yixia.homelibrary.bean.RecommendListBean;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.homelibrary.request.FeedIndexRequest;
import com.yixia.homelibrary.util.NewsNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import tv.garvoza.base.base.BaseFragment;
import tv.garvoza.base.recycler.LinearLayoutManager;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FoundFragment extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request; loadData sends the current value and then increments it, so after a
     * refresh sends "1" this holds 2.
     */
    private int page = 1;
    private RecommendAdapter adapter;
    /**
     * Non-null only while a request is in flight; loadData ignores new calls until onResult sets
     * it back to null.
     */
    private FeedIndexRequest loadCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_found;
    }

    @Override
    protected void initData() {
        adapter = new RecommendAdapter(context);
        loadData(true);
    }

    @Override
    protected void findViews() {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Load-more stays off until the first result reports that the server has more items.
        adapter.setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance().onResume();
        // The delayed post is skipped while the fragment is hidden; it carries 2 in the same state
        // slot the scroll listener fills, with the flag set to true.
        if (!isHidden()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new CountFlagPair(2, true));
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.getInstance().onPause(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoPlayerManager.getInstance().onDestroy();
    }

    @Override
    protected void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list cannot scroll further up, i.e.
                // shows its top; if the list view is not found the pull is refused.
                View list = frame.findViewById(R.id.list);
                return list != null ? !ViewCompat.canScrollVertically(list, -1) : false;
            }
        });

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });

        adapter.attachRecyclerView(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RecommendBean item = adapter.getItem(position);
                // Type 6 rows open the comment screen; other rows need at least one source and
                // open with the first source's URL, so a row without sources does nothing.
                if (item == null) return;
                if (item.getType() == 6) {
                    NewsNavigator.openComment(context, item.getId());
                    return;
                }
                if (item.getSource() == null || item.getSource().size() == 0) return;
                NewsNavigator.openItem(context, item.getId(), item.getType(), (item.getSource().get(0).getUrl()));
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change is posted with the flag false, so listeners can follow
                // whether the list is idle or moving.
                EventBus.getDefault().post(new CountFlagPair(newState, false));
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * refresh=true restarts at page 1 and scrolls to the top; false appends the following page.
     */
    private void loadData(final boolean refresh) {
        // A second call while a request runs is dropped rather than queued.
        if (loadCallback != null) {
            // A dropped refresh still ends the pull-to-refresh header.
            if (refresh) refreshLayout.refreshComplete();
            return;
        }

        if (refresh) {
            page = 1;
            // recyclerView is only assigned in findViews, hence the null check.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }

        loadCallback = new FeedIndexRequest() {
            @Override
            public void onResult(boolean success, String msg, RecommendListBean data) {
                // Old rows are cleared only when the refresh result arrives, so the list keeps its
                // content meanwhile; a failed refresh still leaves it empty.
                if (refresh) {
                    refreshLayout.refreshComplete();
                    adapter.clear();
                }

                if (success) {
                    if (data != null && data.getList() != null && data.getList().size() != 0) {
                        List<RecommendBean> list = data.getList();
                        removeDuplicates(list);
                        adapter.addAll(list);
                    }
                } else {
                    ToastUtils.show(context, msg);

                }
                // Load-more stays on while the adapter holds fewer rows than the server total: 40
                // rows of 55 keeps it on, 55 of 55 turns it off; a result without a list turns it
                // off.
                boolean loadMore = false;
                if (data != null && data.getList() != null) {
                    if (adapter.getData().size() < data.getTotal()) {
                        loadMore = true;
                    }
                    adapter.setLoading(loadMore);
                } else {
                    adapter.setLoading(false);
                }

                adapter.notifyDataSetChanged();
                // Cleared last, after the adapter is updated, so the next loadData call is
                // accepted.
                loadCallback = null;
            }
        };
        loadCallback.loadFeed("" + (page++), "20");
    }

    public void postScrollEvent(final boolean isSelected) {
        // only notify while the list is idle
        if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // Posts 0 when selected and 2 otherwise, after 300 ms, and only if the list was idle
            // when this was called.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new CountFlagPair(isSelected ? 0 : 2, false));
                }
            }, 300);
        }
    }

    public void autoRefresh() {
        // Returns early so a refresh already running is not started a second time.
        if (refreshLayout.isRefreshing()) return;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Drops incoming items whose id matches one of the last 20 rows (one page), so items repeated
     * across consecutive pages are not shown twice. It does nothing while fewer than 20 rows
     * exist, which includes every refresh because the adapter is cleared first. Example: with 45
     * rows, rows 25 to 44 are compared, and an incoming item sharing an id with row 30 is removed.
     */
    private void removeDuplicates(List<RecommendBean> list) {
        if (list == null || list.size() == 0) return;
        List<RecommendBean> olds = adapter.getData();
        if (olds == null || olds.size() == 0) return;
        int size = olds.size();
        int defaultPageSize = Integer.valueOf("20");
        if (size < defaultPageSize) return;

        int from = size - defaultPageSize;
        from = from < 0 ? 0 : from;
        size = size < 0 ? 0 : size;
        List<RecommendBean> oldSub = olds.subList(from, size);
        for (RecommendBean old : oldSub) {
            Iterator<RecommendBean> iterator = list.iterator();
            // Removal goes through the iterator, since removing from list directly inside this
            // loop would throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                RecommendBean recommendBean = iterator.next();
                if (recommendBean.getId().equals(old.getId())) {
                    iterator.remove();
                }
            }
        }
    }
}
