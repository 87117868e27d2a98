/*
 * Binds one recommendation item shown as a single cover image with a title into a recycled row.
 * bind stores the item in a field, fills author, highlighted comment, bottom bar, then cover and
 * title, and re-installs the click handlers; the cover handler opens a full-screen pager over all
 * of the item's sources. The handlers and the bottom bar's refresh callback read the stored field,
 * so they act on the item bound last, and the callback redraws only the comment block.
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
import com.yixia.homelibrary.activity.ViewPagerActivity;
import com.yixia.homelibrary.model.TextWrapper;
import com.yixia.homelibrary.util.NewsNavigator;
import com.yixia.homelibrary.view.ItemBottomView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecommendViewHolder extends BaseRecommendViewHolder {
    private Context context;

    /**
     * Set by each bind call with a non-null item; openImageViewer and all listeners read it.
     */
    private RecommendBean recommend;

    private SimpleDraweeView coverView;

    //header
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView nameView;

    private TextView requestView;
    private LinearLayout godCommentLayout;
    private TextView godCommentView;
    private ImageView godImageView;

    private ItemBottomView bottomView;

    public RecommendViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
        titleView = (TextView) itemView.findViewById(R.id.tv_title_news);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        requestView = (TextView) itemView.findViewById(R.id.tv_reqeuset);
        godCommentLayout = (LinearLayout) itemView.findViewById(R.id.layout_godcomment);
        godCommentView = (TextView) itemView.findViewById(R.id.tv_godcomment);
        godImageView = (ImageView) itemView.findViewById(R.id.iv_god);
        bottomView = (ItemBottomView) itemView.findViewById(R.id.view_bottom);

        // Installed once per holder and may run before any bind, hence the null check; it re-runs
        // only the comment binding.
        bottomView.setRefreshListener(new ItemBottomView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (recommend != null)
                    bindComment(recommend);
            }
        });
    }

    @Override
    public void bind(RecommendBean recommend, int position) {
        // Null input returns immediately, so views keep the previous item's data.
        if (recommend == null)
            return;

        this.recommend = recommend;

        bindAuthor(recommend);

        bindComment(recommend);

        bindBottom(recommend);

        bindCover(recommend);

        // Replaced on every bind; the item id is handed to whichever event-bus subscriber takes
        // TextWrapper.
        requestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TextWrapper(RecommendViewHolder.this.recommend.getId()));
            }
        });

        godCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsNavigator.openComment(context, RecommendViewHolder.this.recommend.getId());
            }
        });

        // An empty start url is passed, so the pager's start index is -1 unless some content entry
        // is itself an empty string.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(v, "");
            }
        });
    }

    /**
     * No member info means a null avatar for the loader and a name label chosen by type code;
     * codes other than 1, 3, 4, 5, 6 and 7 keep the default label.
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
     * Type 1 shows the comment text with an icon picked by is_sup == 1; other types collapse the
     * block with GONE.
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
     * The cover is hidden when the source list is null or empty or its first entry has no
     * thumbnail; otherwise that first thumbnail is loaded. The title is set here with no
     * visibility change, unlike the title binding of the other holders.
     */
    private void bindCover(RecommendBean recommend) {
        List<SourceBean> source = recommend.getSource();
        if (source == null || source.size() == 0 || TextUtils.isEmpty(source.get(0).getThumbnail())) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageURI(source.get(0).getThumbnail());
        }

        titleView.setText(recommend.getTitle());
    }

    /**
     * Builds two parallel lists, one entry per source in order, then starts the pager with them.
     * For sources with urls a.jpg and b.gif, contents becomes [a.jpg, thumbnail of b] and
     * thumbnails becomes [thumbnail of a, thumbnail of b]. A null or empty source list returns
     * without opening anything.
     */
    public void openImageViewer(View v, String startUrl) {
        List<SourceBean> source = recommend.getSource();
        if (source == null || source.size() == 0) {
            return;
        }

        ArrayList<String> contents = new ArrayList<>();
        ArrayList<String> thumbnails = new ArrayList<>();

        for (SourceBean bean : source) {
            String url = bean.getUrl();
            // full-size url only for jpg/png images, thumbnail otherwise
            if (!TextUtils.isEmpty(url) && (url.endsWith("jpg") || url.endsWith("png"))) {
                contents.add(url);
            } else {
                contents.add(bean.getThumbnail());
            }
            thumbnails.add(bean.getThumbnail());
        }

        // Start index is the position of startUrl in contents, or -1 when no entry equals it.
        ViewPagerActivity.start(context, contents, thumbnails, contents.indexOf(startUrl));
    }
}
