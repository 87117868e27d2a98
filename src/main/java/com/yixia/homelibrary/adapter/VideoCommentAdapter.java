/*
 * Shows comment text and an avatar for each bean in a list handed in through the constructor. That
 * list, not the base adapter's data, is where the rows come from. getItemCount returns only that
 * list's size, so the rows line up with its indices.
 */
package com.yixia.homelibrary.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.hflbaselibrary.recycler.HeaderLoadMoreAdapter;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.R;

import java.util.List;

public class VideoCommentAdapter extends HeaderLoadMoreAdapter<RecommendBean, VideoCommentAdapter.VideoCommentViewHolder> {

    /**
     * The list is the caller's own, held by reference, so the caller's changes show up here after
     * a notify.
     */
    private List<RecommendBean> items;
    private Context context;

    public VideoCommentAdapter(List<RecommendBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public VideoCommentViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_video_comment, null);
        return new VideoCommentViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(final VideoCommentViewHolder holder, int position) {
        if (TextUtils.isEmpty(items.get(position).getContent())) {
            // A row with no text stays in the layout, taking its space, but is drawn fully
            // transparent.
            holder.itemView.setAlpha(0f);
        } else {
            // Alpha is set back to 1 because a recycled holder may still be transparent from an
            // empty row.
            holder.itemView.setAlpha(1);
        }
        holder.commentText.setText(items.get(position).getContent());
        // An empty avatar shows the placeholder, not the image the holder had before.
        if (!TextUtils.isEmpty(items.get(position).getMember_info().getAvatar())) {
            holder.userIcon.setImageURI(Uri.parse(items.get(position).getMember_info().getAvatar()));
        } else {
            holder.userIcon.setImageURI((Uri) null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoCommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView userIcon;
        TextView commentText;

        public VideoCommentViewHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(R.id.comment_tv);
            userIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_icon);
        }
    }
}
