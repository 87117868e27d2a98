/*
 * Chooses a row layout from each RecommendBean's type: 1 uses the photo layout, 3 the video
 * layout, and any other value the default layout. Each is built directly in onCreateViewHolder
 * under a private code of 10, 20 or 30. Types the base adapter reports as not normal, such as
 * non-item rows, are passed back to the superclass unchanged. Binding goes through
 * BaseRecommendViewHolder.bind, and taps are forwarded to the base click dispatch.
 */
package com.yixia.homelibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.recycler.HeaderLoadMoreAdapter;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.viewholder.BaseRecommendViewHolder;
import com.yixia.homelibrary.viewholder.PhotosViewHolder;
import com.yixia.homelibrary.viewholder.RecommendViewHolder;
import com.yixia.homelibrary.viewholder.VideoViewHolder;

public class RecommendAdapter extends HeaderLoadMoreAdapter<RecommendBean, RecyclerView.ViewHolder> {

    private Context context;


    public RecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes must match the ones returned by getItemViewType below.
        if (viewType == 10) {
            return new PhotosViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item_found_photos, null), context);
        } else if (viewType == 20) {
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item_found_video, null), context);
        } else if (viewType == 30) {
            return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item_found_default, null), context);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);    //先把loadmoreview的type拿出来
        if (viewType == ItemType.ITEM_TYPE_NORMAL.ordinal()) {   //如果拿到的type是普通类型
            // A position equal to the data size has no bean behind it, so it keeps the base type
            // and getData() is not indexed out of range.
            if (position == getData().size()) {
                return viewType;
            }
            if (getData().get(position).getType() == 1) {
                return 10;  // 图集的为10
            } else if (getData().get(position).getType() == 3) {
                return 20;  // 视频的为20
            } else {
                return 30;  // 其他的为30
            }
        }
        return viewType;
    }

    @Override
    public BaseRecommendViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // The item codes 10, 20 and 30 are built in onCreateViewHolder without calling this.
        return null;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RecommendBean recommendBean = getItem(position);
        if (recommendBean == null) {
            return;
        }
        // The cast works because each item code creates one of the three recommend holders, which
        // are used here as BaseRecommendViewHolder.
        BaseRecommendViewHolder item = (BaseRecommendViewHolder) holder;
        item.bind(recommendBean, position);

        // The click listener is set again on each bind and passes the holder itself to the base
        // item-click dispatch.
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, v);
            }
        });
    }
}
