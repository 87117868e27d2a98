/*
 * Draws the action bar under a feed item (like, favorite, share and comment) from a RecommendBean
 * and keeps it in step with changes made elsewhere. setData copies the bean's like, favorite and
 * comment state into the icons' selected flags and count texts. The like and favorite icons send a
 * request and change the bean only after the server reports success. While attached, the view
 * receives LikeEvent posts over the EventBus, applies those whose id matches its bean, and redraws
 * through setData. A RefreshListener is told when a posted comment is written into the bean's
 * GodComment, so the host can rebuild that part of the item.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.hflbaselibrary.bean.CommentBean;
import com.yixia.hflbaselibrary.bean.GodComment;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.LikeEvent;
import com.yixia.homelibrary.request.FavoriteRequest;
import com.yixia.homelibrary.request.LikeRequest;
import com.yixia.homelibrary.util.NewsNavigator;
import com.yixia.sharelibrary.activity.SharePhotosPreviewActivity;
import com.yixia.sharelibrary.activity.SharePreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemBottomView extends RelativeLayout {
    private Context mContext;
    private LinearLayout bottomLayout;
    private ImageView likeIcon;
    private ImageView saveIcon;
    private ImageView shareIcon;
    private ImageView commentIcon;
    private TextView likeNumText;
    private TextView commentNumText;

    /**
     * The item currently shown, replaced by each setData; toggleLike, toggleFavorite and
     * onBottomEvent return early while it is null.
     */
    private RecommendBean bean;

    private RefreshListener refreshListener;
    public ItemBottomView(Context context) {
        super(context);
        init(context);
    }

    public ItemBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item_bottom, this);
        mContext = context;
        findViews();
        setListeners();
    }

    private void findViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.layout_buttom);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        likeNumText = (TextView) findViewById(R.id.tv_like_num);
        commentNumText = (TextView) findViewById(R.id.tv_comment_num);
    }

    private void setListeners() {
        // The empty listener still makes the bar clickable, so taps on it are consumed here
        // instead of falling through to the views behind it.
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleLike(v);
            }
        });

        saveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleFavorite(v);
            }
        });

        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Type 1 items open the photo share preview and every other type opens the general
                // one; the bean travels as the "bean" extra, so RecommendBean must be storable in
                // an Intent.
                Intent intent = bean.getType() == 1 ? new Intent(context, SharePhotosPreviewActivity.class) : new Intent(context, SharePreviewActivity.class);
                intent.putExtra("bean", bean);
                context.startActivity(intent);
            }
        });

        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments(bean.getId(), v.getContext());
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomEvent(LikeEvent bottomEvent) {
        // Events for other ids, or arriving before any bean is set, are dropped.
        if (null == bottomEvent || null == bean || !bean.getId().equals(bottomEvent.getId())) {
            return;
        }
        // Type 0 sets the like flag and moves the count by one toward it: like_num 5 becomes 6 for
        // value 1 and 4 for any other value. Type 1 sets the favorite flag, 2 counts a comment,
        // and 3 also writes its text. Unknown types still redraw.
        if (bottomEvent.getType() == 0) {
            bean.setLike(bottomEvent.getValue());
            bean.setLike_num(bottomEvent.getValue() == 1 ? bean.getLike_num() + 1 : bean.getLike_num() - 1);
        } else if (bottomEvent.getType() == 1) {
            bean.setFavorites(bottomEvent.getValue());
        } else if (bottomEvent.getType() == 2) {
            bean.setComment_num(bean.getComment_num() + 1);
        } else if (bottomEvent.getType() == 3) {
            bean.setComment_num(bean.getComment_num() + 1);
            addComment(bottomEvent.getContent());
        }
        setData(bean);
    }

    /**
     * Counts below 1 show empty text instead of 0, and the comment icon is selected as soon as
     * there is at least one comment.
     */
    public void setData(RecommendBean bean) {
        this.bean = bean;
        likeIcon.setSelected(bean.getLike() == 1);
        if (bean.getLike_num() < 1) {
            likeNumText.setText("");
        } else {
            likeNumText.setText(String.valueOf(bean.getLike_num()));
        }
        saveIcon.setSelected(bean.getFavorites() == 1);
        commentIcon.setSelected(bean.getComment_num() > 0);
        if (bean.getComment_num() < 1) {
            commentNumText.setText("");
        } else {
            commentNumText.setText(String.valueOf(bean.getComment_num()));
        }
    }

    /**
     * 点赞
     */
    private void toggleLike(final View view) {
        if (null == view || null == bean) {
            return;
        }
        // The like flag is 0 or 1, so 1 minus it flips it: 0 becomes 1 and 1 becomes 0.
        final int newLike = 1 - bean.getLike();
        final RecommendBean item = bean;
        // The bean at tap time is kept in item, because setData may swap bean before the reply.
        // The icon stays unclickable until onResult runs, so a second tap cannot send a request in
        // the opposite direction meanwhile.
        view.setClickable(false);
        new LikeRequest() {
            @Override
            public void onResult(boolean success, String desc, Object data) {
                if (success && null != view) {
                    // The new state and the count change of plus or minus 1 are applied to the item
                    // the request was sent for once the server accepts it; the bar is redrawn only
                    // while it still shows that item.
                    item.setLike(newLike);
                    item.setLike_num(newLike == 1 ? item.getLike_num() + 1 : item.getLike_num() - 1);
                    if (item == bean) {
                        view.setSelected(newLike == 1);
                        setData(bean);
                    }
                }
                if (null != view) {
                    view.setClickable(true);
                }
            }
        }.sendLike(bean.getId(), String.valueOf(newLike));
    }

    /**
     * Same flow as toggleLike but without a count: the flipped flag is sent, and only a success
     * writes it to the item and, if that item is still shown, to the icon.
     */
    private void toggleFavorite(final View view) {
        if (null == view || null == bean)
            return;
        view.setClickable(false);
        final int newFavorite = 1 - bean.getFavorites();
        final RecommendBean item = bean;
        new FavoriteRequest() {
            @Override
            public void onResult(boolean success, String desc, Object data) {
                if (success && null != view) {
                    item.setFavorites(newFavorite);
                    if (item == bean) {
                        view.setSelected(newFavorite == 1);
                    }
                }
                if (null != view) {
                    view.setClickable(true);
                }
            }
        }.sendFavorite(bean.getId(), String.valueOf(newFavorite));
    }

    /**
     * 投稿之后立即更新
     */
    private void addComment(String content) {
        // Only the first posted comment is placed: empty text is ignored, and a GodComment already
        // of type 1 is left as it is. A missing GodComment is created on the bean first, and the
        // new CommentBean starts with is_sup 0.
        if (TextUtils.isEmpty(content))
            return;
        GodComment comment = bean.getComment();
        if (null == comment) {
            comment = new GodComment();
            bean.setComment(comment);
        }
        if (comment.getType() == 1)
            return;
        comment.setType(1);
        CommentBean commentBean = new CommentBean();
        commentBean.setContent(content);
        commentBean.setIs_sup(0);
        comment.setContent(commentBean);
        // The listener is optional; without it the bean changes but the host is not asked to
        // rebuild.
        if (null != refreshListener) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 打开评论页面
     */
    private void openComments(String id, Context context) {
        if (null == context)
            return;
        NewsNavigator.openComment(context, id);
    }

    public ImageView getCommentIV() {
        return commentIcon;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Set through setRefreshListener; addComment calls it after changing the bean's comment.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
