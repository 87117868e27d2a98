/*
 * Abstract row holder for recommendation items: each subclass fills its row's views in bind, and
 * setClickListener attaches one listener to the whole item view captured at construction.
 */
package com.yixia.homelibrary.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yixia.hflbaselibrary.bean.RecommendBean;

public abstract class BaseRecommendViewHolder extends RecyclerView.ViewHolder {

    private View clickTarget;

    public BaseRecommendViewHolder(View itemView) {
        super(itemView);
        clickTarget = itemView;
    }

    public abstract void bind(RecommendBean recommend, int position);

    public void setClickListener(View.OnClickListener clickListener) {
        if (clickTarget != null) {
            clickTarget.setOnClickListener(clickListener);
        }
    }
}
