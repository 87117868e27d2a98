/*
 * Shows a recommendation feed under a header image in a pull-to-refresh list, loading 20 items per
 * page through RecommendRequest into a RecommendAdapter. initData, a pull-down and autoRefresh
 * start a refresh from page 1, and the adapter's load-more callback requests the following page.
 * The loadCallback field keeps requests from overlapping. Scroll-state changes and resume are
 * posted on EventBus as CountFlagPair, and lifecycle and configuration events go to the shared
 * VideoPlayerManager.
 */
package com.yixia.homelibrary.fragment;

import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.recycler.OnItemClickListener;
import com.yixia.hflbaselibrary.recycler.OnLoadMoreListener;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.RecommendAdapter;
import com.yixia.homelibrary.bean.RecommendListBean;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.homelibrary.request.RecommendRequest;
import com.yixia.homelibrary.util.NewsNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import tv.garvoza.base.base.BaseFragment;
import tv.garvoza.base.recycler.LinearLayoutManager;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RecommendFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private PtrClassicFrameLayout refreshLayout;

    private SimpleDraweeView headerImage;

    /**
     * Page to request next; the value is sent and then incremented, so a refresh sends "1" and
     * leaves 2 for the next load-more.
     */
    private int page = 1;

    private RecommendAdapter adapter;

    /**
     * Set while a request is pending and reset to null at the end of onResult; loadData refuses to
     * start another while it is set.
     */
    private RecommendRequest loadCallback;



    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_recommend;
    }

    @Override
    protected void initData() {
        adapter = new RecommendAdapter(context);
        loadData(true);
    }

    @Override
    protected void findViews() {
        headerImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_header);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Load-more is disabled until a result shows the total exceeds the loaded rows.
        adapter.setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance().onResume();
        // Only a visible fragment posts the delayed event, which puts 2 in the slot the scroll
        // listener fills with the scroll state and sets the flag to true.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void initListeners() {
        rootView.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only once the list is scrolled to its top; without the list
                // view, pulling is refused.
                View list = frame.findViewById(R.id.list);
                return list != null ? !ViewCompat.canScrollVertically(list, -1) : false;
            }
        });


        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // A null item is ignored; type 6 opens comments; any other type opens with its
                // first source's URL and is ignored when it has no sources.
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
                // Each scroll-state change is forwarded with the flag false.
                EventBus.getDefault().post(new CountFlagPair(newState, false));
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * A refresh resets to page 1 and jumps to the top before requesting; a non-refresh call
     * fetches the following page.
     */
    private void loadData(final boolean refresh) {
        // Calls arriving while a request is pending are dropped, not queued.
        if (loadCallback != null) {
            // A dropped refresh still ends the pull-to-refresh header.
            if (refresh) refreshLayout.refreshComplete();
            return;
        }

        if (refresh) {
            page = 1;
            // recyclerView is set only in findViews, so it is checked for null first.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }

        loadCallback = new RecommendRequest() {
            @Override
            public void onResult(boolean success, String msg, RecommendListBean data) {
                // The list is cleared when the refresh result arrives, even if it failed, leaving
                // an empty list on error.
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
                // Example: with 20 rows loaded and a total of 35 load-more stays on; with 35 of
                // 35, or a result with no list, it turns off.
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
                // Reset only after the adapter is notified, allowing the next load.
                loadCallback = null;
            }
        };
        loadCallback.loadRecommend("" + (page++), "20");
    }

    public void autoRefresh() {
        // Ignored while a refresh is running so it is not triggered twice.
        if (refreshLayout.isRefreshing()) return;
        refreshLayout.autoRefresh();
    }

    /**
     * Removes incoming items that share an id with one of the last 20 existing rows, matching the
     * page size requested in loadData. With under 20 rows, as after each refresh clear, nothing is
     * removed. Example: with 60 rows, rows 40 to 59 are checked, and an incoming item with the
     * same id as row 52 is dropped before addAll.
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
            // The iterator's remove is used because removing from list inside this loop would
            // throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                RecommendBean recommendBean = iterator.next();
                if (recommendBean.getId().equals(old.getId())) {
                    iterator.remove();
                }
            }
        }
    }

}
