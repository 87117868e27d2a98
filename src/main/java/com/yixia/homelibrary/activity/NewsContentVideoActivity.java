/*
 * Shows a news video with its title, a bottom bar and a column of roll comments. The id and video
 * URL come from the intent. Once the storage permission is held, the player is built and the
 * article is loaded, and the article is loaded again on each resume. Playback starts at once on
 * Wi-Fi and otherwise only after the user confirms a dialog. Roll comments are requested 3 s after
 * setup, a Timer then scrolls the list one row every 3 s, and a scroll listener fades the top
 * rows. Lifecycle calls are passed to the player, and onDestroy stops the pending load, the player
 * and the timer.
 */
package com.yixia.homelibrary.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.adapter.VideoCommentAdapter;
import com.yixia.homelibrary.bean.RecommendListBean;
import com.yixia.homelibrary.request.ArticleRequest;
import com.yixia.homelibrary.request.PostRollCommentRequest;
import com.yixia.homelibrary.util.CustomLinearLayoutManager;
import com.yixia.homelibrary.util.SpacingItemDecoration;
import com.yixia.homelibrary.view.CommentRecyclerView;
import com.yixia.homelibrary.view.CommonDialog;
import com.yixia.homelibrary.view.ItemBottomView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.garvoza.base.base.AppBaseActivity;
import tv.garvoza.base.util.ScreenUtil;

/**
 * 新闻详情
 */

public class NewsContentVideoActivity extends AppBaseActivity {
    /**
     * Static, so it can be read without an instance; it is true from initOnCreate until onDestroy.
     */
    public static boolean isActive = false;

    private TextView contentText;
    /**
     * Grows with each successful roll-comment load; the adapter and the auto-scroll timer both
     * read this same list.
     */
    private List<RecommendBean> recommendList = new ArrayList<>();
    private ItemBottomView bottomView;

    private RecommendBean recommendBean;
    private String newsId;
    private CommentRecyclerView recyclerView;
    private VideoCommentAdapter adapter;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Holds only the most recently started auto-scroll timer, which onDestroy cancels.
     */
    private Timer timer;
    private Runnable rollCommentsLoad;
    private VideoPlayerView video;
    private String videoUrl;
    /**
     * Created once by initPlayer and null while no video URL has been set.
     */
    private ManualPlayer player;
    private CommonDialog wifiDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_content;
    }

    @Override
    protected String getTitleText() {
        return "视频";
    }

    @Override
    protected void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll and read when scrolling stops. visibleCount is last minus
            // first, one less than the rows on screen; for example, rows 3 to 5 give 2.
            int visibleCount = 0;
            int lastPosition = 0;
            int firstPosition = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fades rows using the counts from the most recent onScrolled.
                    animateVisibleItems(recyclerView, visibleCount);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                lastPosition = layoutManager.findLastVisibleItemPosition();
                visibleCount = lastPosition - firstPosition;
            }
        });
    }

    @Override
    protected boolean initOnCreate() {
        // The same id is used for both the article request and the roll-comment request.
        newsId = getIntent().getStringExtra("id");
        checkPermissionAndLoad();

        headerView.setLeftButton(R.drawable.btn_back_n, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentVideoActivity.this.finish();
            }
        });

        // Set after the permission check, so it is true even while a permission request is still
        // pending.
        isActive = true;
        return true;
    }

    @Override
    protected void initViews() {
        contentText = (TextView) findViewById(R.id.content_tv);
        bottomView = (ItemBottomView) findViewById(R.id.view_bottom);
        recyclerView = (CommentRecyclerView) findViewById(R.id.recyclerview);
        video = (VideoPlayerView) findViewById(R.id.player_video);
    }

    @Override
    protected void setupViews() {
        View controlBack = video.findViewById(R.id.exo_controls_back);
        // The player's own back control is hidden and made unclickable.
        controlBack.setVisibility(View.GONE);
        controlBack.setClickable(false);
        DisplayMetrics dm;
        dm = ScreenUtil.getDisplayMetrics(context);
        int width = dm.widthPixels;
        // The height is set to the screen width, giving a square player; a 1080 px wide screen
        // gives a 1080 px tall player.
        video.getLayoutParams().height = width;
        video.requestLayout();
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));

        // The roll-comment list is requested 3 s after setup, unless the screen is destroyed first.
        rollCommentsLoad = new Runnable() {
            @Override
            public void run() {
                loadRecommendList();
            }
        };
        recyclerView.postDelayed(rollCommentsLoad, 3 * 1000);
    }

    /**
     * 获取推荐列表
     */
    private void loadRecommendList() {
        PostRollCommentRequest request = new PostRollCommentRequest() {
            @Override
            public void onResult(boolean success, String msg, RecommendListBean response) {
                // Only a successful, non-empty list is shown, and only while the screen lives. Each
                // such result creates a new adapter and a new auto-scroll timer.
                if (success && response.getList().size() > 0 && !isDestroyed()) {
                    // Items are appended rather than replaced, so the list keeps earlier items if
                    // another load succeeds.
                    recommendList.addAll(response.getList());
                    adapter = new VideoCommentAdapter(recommendList, context);
                    recyclerView.setAdapter(adapter);
                    startAutoScroll(recyclerView, recommendList);
                }
            }
        };
        request.loadPostRollComments(newsId);
    }

    private int position = 0;

    /**
     * 设置定时滚动
     */
    private void startAutoScroll(RecyclerView recyclerView, List<RecommendBean> items) {
        // The first tick comes after 50 ms, then one every 3000 ms; each step is passed to the UI
        // thread because views may only be touched there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scroll target wraps at the end: with 4 items it goes 0, 1, 2, 3,
                        // then 0 again. position is a field, so its value carries over into any
                        // later timer.
                        if (position == items.size()) {
                            position = 0;
                        }
                        recyclerView.smoothScrollToPosition(position);
                        position++;
                    }
                });
            }
        }, 50, 3000);
    }

    private void checkPermissionAndLoad() {
        // onRequestPermissionsResult matches request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // Only reached when the permission is already granted.
            playVideo();
            loadNewsDetail();
        }
    }

    /**
     * 加载新闻详细信息
     */
    private void loadNewsDetail() {
        ArticleRequest request = new ArticleRequest() {
            @Override
            public void onResult(boolean isSuccess, String message, RecommendBean response) {
                if (isSuccess) {
                    //返回数据处理
                    recommendBean = response;
                    // An empty title hides the text view; a non-empty title is shown as it is.
                    if (TextUtils.isEmpty(recommendBean.getTitle())) {
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setText("" + response.getTitle());
                    }
                    bottomView.setData(recommendBean);
                } else {
                    // On failure only a toast with the server message is shown, and the views keep
                    // whatever they already had.
                    ToastUtils.show(NewsContentVideoActivity.this.context, "请求失败啦" + message);
                }
            }
        };
        request.loadArticle(newsId);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        videoUrl = getIntent().getStringExtra("videoUrl");
        // Without a URL no player is made, so player stays null and the start step below is
        // skipped.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.show(context, "视频地址为空");
        } else {
            initPlayer(videoUrl);
        }
        // On Wi-Fi, startPlayer() runs at once. On any other network the dialog asks first: confirm
        // calls startPlayer() and cancel calls onPause().
        if (player != null && !player.isPlaying()) {
            // A player that is already playing skips both the direct start and the dialog.
            if (isWifiConnected(context)) {
                player.startPlayer();
            } else {//非wifi网络提示用户
                wifiDialog = new CommonDialog(context, "", "非WiFi网络，是否继续观看", "播放", "取消");
                wifiDialog.show();
                wifiDialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        player.startPlayer();
                    }
                });
                wifiDialog.setCancelListener(new CommonDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        player.onPause();
                    }
                });
            }
        }
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean wifiConnected = false;
        // Having no active network also gives false, so the dialog is shown in that case too.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = true;
        }
        return wifiConnected;
    }

    private void animateVisibleItems(RecyclerView recyclerView, int visibleCount) {
        // Acts only when visibleCount is 2, meaning three rows are on screen. getChildAt counts
        // rows on screen, not list positions.
        if (visibleCount == 2) {
            for (int i = 0; i < visibleCount; i++) {
                if (recyclerView == null || recyclerView.getChildAt(i) == null) {
                    continue;
                }
                switch (i) {
                    case 0:
                        if (recyclerView.getChildAt(i).getAlpha() != 0) {
                            // The top row fades from 0.5 to 0 and the second row from 1 to 0.5; a
                            // row already at alpha 0 is not animated again.
                            ObjectAnimator.ofFloat(recyclerView.getChildAt(i), "Alpha", 0.5f, 0).start();
                        }
                        break;
                    case 1:
                        if (recyclerView.getChildAt(i).getAlpha() != 0) {
                            ObjectAnimator.ofFloat(recyclerView.getChildAt(i), "Alpha", 1.0f, 0.5f).start();
                        }
                        break;
                    case 3:
                        recyclerView.getChildAt(i).setAlpha(0.5f);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The player's pause and stop follow the activity's own.
            player.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) {
            player.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            player.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (player != null) {
            // The player receives the new configuration before super handles it.
            player.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the request made in checkPermissionAndLoad.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the video is started here; the article comes from the loadNewsDetail call
                // in onResume.
                playVideo();
            } else {
                ToastUtils.show(context, "拒绝将无法播放");
                // Without the permission the screen closes.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, in addition to the call from checkPermissionAndLoad, so the
        // article is refreshed each time the screen comes back.
        loadNewsDetail();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActive = false;
        // A roll-comment load still waiting for its 3 s is dropped, so it starts no timer.
        recyclerView.removeCallbacks(rollCommentsLoad);
        if (player != null) {
            player.onDestroy();
        }

        // Stops the auto-scroll, so no more scroll steps are posted.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer(String url) {
        // A second call keeps the existing player and its URL.
        if (player != null) {
            return;
        }
        player = new ManualPlayer(this, video);
        player.setPlayUri(url);
    }

    @Override
    public void onClick(View view) {

    }
}
