/*
 * Binds one recommendation item whose body is an inline video player into a recycled row. bind
 * stores the item in a field, fills author, title, highlighted comment and bottom bar, hands the
 * first source to the player, and re-installs the click handlers on the request text and comment
 * area. The handlers and the bottom bar's refresh callback read the stored field, so they follow
 * the item bound last, and the callback only redraws the comment block.
 */
package com.yixia.homelibrary.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.hflbaselibrary.bean.MemberInfo;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.bean.SourceBean;
import com.yixia.hflbaselibrary.image.DefaultHeaderLoader;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.TextWrapper;
import com.yixia.homelibrary.util.NewsNavigator;
import com.yixia.homelibrary.view.IndexVideoView;
import com.yixia.homelibrary.view.ItemBottomView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class VideoViewHolder extends BaseRecommendViewHolder {
    private Context context;

    /**
     * Holds the last non-null item given to bind; null before that, which the refresh callback
     * guards against.
     */
    private RecommendBean recommend;

    //header
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView nameView;

    private TextView requestView;
    private LinearLayout godCommentLayout;
    private TextView godCommentView;
    private ImageView godImageView;

    private ItemBottomView bottomView;

    private IndexVideoView videoView;

    public VideoViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        requestView = (TextView) itemView.findViewById(R.id.tv_reqeuset);

        godCommentLayout = (LinearLayout) itemView.findViewById(R.id.layout_godcomment);
        godCommentView = (TextView) itemView.findViewById(R.id.tv_godcomment);
        godImageView = (ImageView) itemView.findViewById(R.id.iv_god);

        bottomView = (ItemBottomView) itemView.findViewById(R.id.view_bottom);

        videoView = (IndexVideoView) itemView.findViewById(R.id.view_player);

        // Installed once per holder and able to fire before the first bind, hence the null check;
        // it re-runs only bindComment.
        bottomView.setRefreshListener(new ItemBottomView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (recommend != null)
                    bindComment(recommend);
            }
        });
    }

    @Override
    public void bind(final RecommendBean recommend, int position) {
        // Returns early on null, so the row keeps the previous item's content.
        if (recommend == null)
            return;

        this.recommend = recommend;

        bindAuthor(recommend);
        bindTitle(recommend);
        bindComment(recommend);
        bindBottom(recommend);
        bindVideo(recommend, position);

        // Set anew on every bind; posting a TextWrapper with the id leaves the response to the
        // event bus subscriber.
        requestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TextWrapper(VideoViewHolder.this.recommend.getId()));
            }
        });

        godCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsNavigator.openComment(context, VideoViewHolder.this.recommend.getId());
            }
        });
    }

    /**
     * The avatar loader gets null without member info, and the name falls back to a label by type
     * code; any code outside 1, 3, 4, 5, 6 and 7 keeps the default.
     */
    private void bindAuthor(RecommendBean recommend) {
        MemberInfo info = recommend.getMember_info();
        DefaultHeaderLoader.setHeaderImage(info == null ? null : info.getAvatar(), avatarView);
        if (info != null) {
            nameView.setText(info.getNickname());
        } else {
            String name = "新闻";
            switch (recommend.getType()) {
                case 1:
                    name = "图片";
                    break;
                case 3:
                    name = "视频";
                    break;
                case 4:
                    name = "段子";
                    break;
                case 5:
                    name = "问答";
                    break;
                case 6:
                    name = "短文";
                    break;
                case 7:
                    name = "长文";
                    break;
            }
            nameView.setText(name);
        }
    }

    /**
     * Comment type 1 shows text and an icon chosen by is_sup == 1; any other type hides the block
     * with GONE.
     */
    private void bindComment(RecommendBean recommend) {
        if (recommend.getComment().getType() == 1) {
            godCommentLayout.setVisibility(View.VISIBLE);
            godCommentView.setText(recommend.getComment().getContent().getContent());
            int support = recommend.getComment().getContent().getIs_sup();
            godImageView.setImageResource(support == 1 ? R.drawable.img_good_comment : R.drawable.img_request_comment);
        } else {
            godCommentLayout.setVisibility(View.GONE);
        }
    }

    private void bindBottom(RecommendBean recommend) {
        bottomView.setData(recommend);
    }

    /**
     * Only the first source is given to the player, along with the row position; a null or empty
     * list returns early and leaves the player holding its previous data.
     */
    private void bindVideo(RecommendBean recommend, int position) {
        List<SourceBean> list = recommend.getSource();
        if (list == null || list.size() == 0) {
            return;
        }

        SourceBean data = list.get(0);

        videoView.setData(data, position);
    }

    /**
     * A title that is empty after trimming, such as "  ", hides the view; any other title is shown
     * as given, untrimmed.
     */
    private void bindTitle(RecommendBean recommend) {
        if (!TextUtils.isEmpty(recommend.getTitle().trim())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(recommend.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
