/*
 * Header of the comment detail screen. It inflates its layout, then binds views and click
 * listeners. setNewsContentBean stores a RecommendBean and fills the title, author or type label,
 * time, first thumbnail and bottom bar. A content tap either reports to the host listener or opens
 * the item through NewsNavigator; a tap on the bottom bar's comment icon goes to the listener.
 * showRefreshing and stopRefreshing swap that icon for a spinning refresh icon and back.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.hflbaselibrary.bean.MemberInfo;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.bean.SourceBean;
import com.yixia.hflbaselibrary.image.DefaultHeaderLoader;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.activity.NewsContentVideoActivity;
import com.yixia.homelibrary.activity.NewsWebViewActivity;
import com.yixia.homelibrary.util.NewsNavigator;

import java.util.List;

import tv.garvoza.base.util.TimeUtil;

/**
 * 评论详情页标题
 */

public class CommentDetailTitleLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for NewsNavigator calls made from onClick.
     */
    private Context context;
    private ItemBottomView bottomView;
    public TextView titleView;
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView timeView;
    public SimpleDraweeView rightImage;
    private RelativeLayout contentLayout;
    private RelativeLayout userLayout;
    /**
     * Item on display; it stays null until a non-null bean arrives, and onClick ignores every tap
     * while it is null.
     */
    public RecommendBean news;

    /**
     * May be null, in which case both callbacks are skipped.
     */
    public CommentClickListener listener;

    public CommentDetailTitleLayout(Context context) {
        super(context);
        init(context);
    }

    public CommentDetailTitleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentDetailTitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout must be inflated into this view before bindViews, since findViewById searches
        // the inflated children; initListeners then needs contentLayout and bottomView to be
        // bound.
        LayoutInflater.from(context).inflate(R.layout.view_comment_detail_title, this);
        bindViews();
        initListeners();
    }

    /**
     * Nothing happens until news is set; setNewsContentBean sets it and then calls this.
     */
    public void bindData() {
        if (news != null) {
            // A null title shows as empty.
            String title = news.getTitle() == null ? "" : news.getTitle().trim();
            titleView.setText(title);

            MemberInfo member = news.getMember_info();
            // With no member the loader is passed a null URL.
            String headerUrl = member == null ? null : member.getAvatar();
            DefaultHeaderLoader.setHeaderImage(headerUrl, avatarView);
            if (member != null) {
                nameView.setText(member.getNickname());
            } else {
                // Fallback label by type when there is no member; types without a case, such as 2,
                // keep this default.
                String name = "新闻";
                switch (news.getType()) {
                    case 4:
                        name = "段子";
                        break;
                    case 1:
                        name = "图片";
                        break;
                    case 3:
                        name = "视频";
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
            String time = news.getCreate_time();
            time = TimeUtil.formatTime(time);
            timeView.setText(time);

            List<SourceBean> sources = news.getSource();
            // Only the first source's thumbnail is used; the image is hidden when the list is null
            // or empty or that thumbnail is empty.
            if (sources != null && sources.size() != 0) {
                String thumb = sources.get(0).getThumbnail();
                if (!TextUtils.isEmpty(thumb)) {
                    rightImage.setVisibility(VISIBLE);
                    rightImage.setImageURI(thumb);
                } else {
                    rightImage.setVisibility(GONE);
                }
            } else {
                rightImage.setVisibility(GONE);
            }
            bottomView.setData(news);
        }
    }


    public void setNewsContentBean(RecommendBean bean) {
        // A null bean is ignored, so the previous item stays shown.
        if (bean == null) return;
        // The incoming bean is changed so the shown comment count never drops: old 12, new 10
        // leaves 12.
        if (news != null) {
            if (news.getComment_num() > bean.getComment_num())
                bean.setComment_num(news.getComment_num());
        }
        news = bean;
        bindData();
    }


    private void initListeners() {
        contentLayout.setOnClickListener(this);
        bottomView.getCommentIV().setOnClickListener(this);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_user_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        rightImage = (SimpleDraweeView) findViewById(R.id.sdv_right_image);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        userLayout = (RelativeLayout) findViewById(R.id.rl_user);
        bottomView = (ItemBottomView) findViewById(R.id.view_bottom);
    }

    public void setOnCallBack(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (news == null) return;
        if (v.equals(contentLayout)) {
            // Static flags of the two news screens; while either is active the host is told,
            // instead of another screen being started.
            if (NewsWebViewActivity.isActive || NewsContentVideoActivity.isActive) {
                if (listener != null) {
                    listener.onContentClick();
                }
            } else {
                String path = null;
                List<SourceBean> sources = news.getSource();
                if (sources != null && sources.size() > 0) {
                    // With no sources the path stays null when passed to openNews.
                    path = sources.get(0).getUrl();
                }
                NewsNavigator.openNews(context, news.getId(), news.getType(), path);
            }
        } else if (!v.equals(userLayout) && v.equals(bottomView.getCommentIV())) {
            if (listener != null) {
                listener.onCommentClick();
            }
        }
    }

    public interface CommentClickListener {
        void onContentClick();

        void onCommentClick();
    }

    /**
     * The refresh icon spins about its center, one turn per 500 ms, repeating until stopRefreshing
     * clears the animation.
     */
    public void showRefreshing() {
        bottomView.getCommentIV().setImageResource(R.drawable.icon_refresh);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        bottomView.getCommentIV().startAnimation(rotateAnimation);
    }

    public void stopRefreshing() {
        bottomView.getCommentIV().clearAnimation();
        // Restores the comment icon that showRefreshing replaced.
        bottomView.getCommentIV().setImageResource(R.drawable.selector_content_commemt);
    }
}
