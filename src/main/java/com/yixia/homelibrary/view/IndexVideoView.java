/*
 * Shows one feed item's video in a list cell. setData sizes the player box from the item's aspect
 * ratio, blurs the thumbnail into the player's preview image and hands the URL to a ManualPlayer,
 * which starts at once only if the cell is already in the play area. While attached, the view
 * receives CountFlagPair scroll events over the EventBus and starts playback from position 0 when
 * a scroll brings it into that area. Detaching stops playback and unregisters the view. The
 * layoutMode passed to setData picks the rule: 0 means the top band, any other value means
 * covering the screen's vertical center.
 */
package com.yixia.homelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.hflbaselibrary.bean.SourceBean;
import com.yixia.hflbaselibrary.image.ImageBlur;
import com.yixia.homelibrary.R;
import tv.garvoza.base.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexVideoView extends LinearLayout {
    private VideoPlayerView playerView;
    private ImageView noviceImage;
    private ManualPlayer player;
    private RelativeLayout playerLayout;
    private Context mContext;
    /**
     * Stored by loadVideo and read by isInPlayArea to choose between the top-band test and the
     * center test.
     */
    private int layoutMode;
    private String videoUrl;
    /**
     * Cleared by setData, onDetachedFromWindow and onPlayStart; while it is true,
     * onScrollStateChanged returns without starting playback.
     */
    private boolean stopped;

    public IndexVideoView(Context context) {
        super(context);
        init(context);
    }

    public IndexVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.home_layout_player, this);
        findViews();
        setupPlayer();
    }

    private void findViews() {
        playerView = (VideoPlayerView) findViewById(R.id.player_video);
        playerLayout = (RelativeLayout) findViewById(R.id.layout_player);
        noviceImage = (ImageView) findViewById(R.id.iv_novice);
    }

    private void setupPlayer() {
        // The context is cast to Activity for ManualPlayer, so inflating this view with any other
        // kind of context throws ClassCastException during construction.
        player = new ManualPlayer((Activity) mContext, playerView);
        setupPlayerListener();
    }

    public void setData(final SourceBean sourceBean, int layoutMode) {
        stopped = false;
        // An audio_count of exactly 1 hides the novice image; any other count, 0 included, shows
        // it.
        noviceImage.setVisibility(sourceBean.getAudio_count() == 1 ? View.GONE : View.VISIBLE);
        adjustLayoutHeight(sourceBean);
        setCover(sourceBean);
        loadVideo(sourceBean, layoutMode);
    }

    /**
     * The usable width is the screen width minus the layout's side margins. Items with missing,
     * portrait or square dimensions get a square box; a landscape item keeps its ratio, multiplied
     * before dividing. For example, a 1080 screen with 15px margins gives 1050, and a 1920x1080
     * item gets 1050*1080/1920 = 590.
     */
    private void adjustLayoutHeight(SourceBean sourceBean) {
        LayoutParams params = (LayoutParams) playerLayout.getLayoutParams();
        int screenWidth = ScreenUtil.getDisplayMetrics(mContext).widthPixels - params.leftMargin - params.rightMargin;
        if (0 == sourceBean.getHeight() || 0 == sourceBean.getWidth() || sourceBean.getWidth() <= sourceBean.getHeight()) {
            params.height = screenWidth;
        } else {
            params.height = screenWidth * sourceBean.getHeight() / sourceBean.getWidth();
        }
        playerLayout.requestLayout();
    }

    private void setCover(SourceBean sourceBean) {
        final String thumbnail = sourceBean.getThumbnail();
        // The tag records which thumbnail this view expects now, empty ones included; a bitmap that
        // arrives after the view was rebound to another item fails the equals check and is dropped.
        this.setTag(thumbnail);
        if (TextUtils.isEmpty(thumbnail))
            return;
        new ImageLoader().loadBitmap(mContext, thumbnail, null, new BitmapCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Blurring and recycling the source happen on the thread that delivers the
                // callback; only setting the preview is posted to the view's thread.
                if (null != bitmap && null != getTag() && thumbnail.equals(getTag())) {
                    final Bitmap blurred = ImageBlur.blurBitmap(mContext, bitmap, 3);
                    bitmap.recycle();
                    playerView.post(new Runnable() {
                        @Override
                        public void run() {
                            playerView.getPreviewImage().setVisibility(View.VISIBLE);
                            playerView.getPreviewImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                            playerView.setPreviewImage(blurred);
                        }
                    });
                } else if (null != bitmap) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    private void loadVideo(SourceBean sourceBean, int layoutMode) {
        this.layoutMode = layoutMode;
        videoUrl = sourceBean.getUrl();
        // Without a URL nothing starts, and a player still playing the previous item's video stops.
        if (TextUtils.isEmpty(videoUrl)) {
            if (player.isPlaying()) {
                player.onStop();
            }
            return;
        }
        player.setPlayUri(videoUrl);
        player.setTag(layoutMode);

        // If the cell is outside the play area, playback waits for a later scroll event.
        if (isInPlayArea()) {
            player.startPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopped = false;
        // A view scrolled away or torn down stops its player, so nothing plays off screen; a scroll
        // event after it is attached again, or the next setData, starts it again. The fragments
        // release the current player when they are destroyed.
        if (player.isPlaying()) {
            player.onStop();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow, so only attached cells compete for
        // playback.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollStateChanged(CountFlagPair pair) {
        // Every attached instance receives every scroll event; hidden views, stopped views and
        // views whose player.isPlaying() is true ignore it.
        if (null != pair && isShown() && null != playerView && null != player) {
            if (stopped) {
                return;
            }
            if (player.isPlaying()) {
                return;
            }
            if (isInPlayArea() && !TextUtils.isEmpty(videoUrl)) {
                player.startPlayer();
                // A scroll-triggered start always plays from the beginning.
                player.seekTo(0L);
            }
        }
    }

    /**
     * 判断是否应该播放视频
     */
    private boolean isInPlayArea() {
        // Both tests read the view's current screen position, so the answer changes as the list
        // scrolls.
        return layoutMode != 0 ? isCenterVisible() : isTopVisible();
    }

    /**
     * 判断视频是否刚好进入顶部播放区域
     */
    private boolean isTopVisible() {
        int[] position = new int[2];
        getLocationOnScreen(position);
        // A top edge at exactly y=0 counts; otherwise it must lie below status bar height plus
        // 60dp minus 50px. With a 72px status bar and 60dp = 180px, the threshold is 202, so y=203
        // plays and y=150 does not.
        return position[1] == 0 || position[1] > ScreenUtil.getStatusBarHeight(getContext()) + DensityUtil.dp2px(getContext(), 60) - 50;
    }

    /**
     * 判断视频是否覆盖屏幕垂直方向的中心点
     */
    private boolean isCenterVisible() {
        int centerY = ScreenUtil.getDisplayMetrics(getContext()).heightPixels / 2;
        int[] position = new int[2];
        getLocationOnScreen(position);
        // Strict comparisons mean the view must straddle the center. On a 1920px screen centerY is
        // 960; a 590px view at y=500 spans 500 to 1090 and plays, while one at y=960 does not.
        return position[1] < centerY && centerY < position[1] + getHeight();
    }

    private void setupPlayerListener() {
        // Only the start and end callbacks act: a start clears stopped, and reaching the end
        // rewinds to 0.
        player.setVideoInfoListener(new VideoInfoListener() {
            @Override
            public void isPlaying(boolean playWhenReady) {

            }

            @Override
            public void onLoadingChanged() {

            }

            @Override
            public void onPlayerError(@Nullable ExoPlaybackException e) {

            }

            @Override
            public void onPlayStart(long currentPosition) {
                stopped = false;
            }

            @Override
            public void onPlayEnd() {
                player.seekTo(0L);
            }
        });
    }
}
