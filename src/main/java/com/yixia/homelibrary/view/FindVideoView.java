/*
 * Video card with a seek bar, a play/pause button, elapsed and total time text, and a blurred
 * background from a header image. setData stores the URL and load mode, loads the background and
 * may start playback. Progress runs as a loop of Handler messages with what=1, each carrying
 * duration and position and sent 500 ms ahead by onPrepared, togglePlay or seek changes, re-sent
 * while playing. While attached the view is registered on EventBus, and CountFlagPair events start
 * or pause playback. Playback off Wi-Fi first asks in a dialog.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.image.ImageBlur;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.homelibrary.util.TimeFormatter;
import tv.garvoza.base.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindVideoView extends RelativeLayout {
    private Context context;

    private TextureVideoView videoView;
    private SeekBar seekBar;
    private ImageView pauseButton;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * A new dialog is built on each non-Wi-Fi play.
     */
    private CommonDialog dialog;

    private String videoUrl;
    private RelativeLayout markLayout;
    /**
     * 0 makes setData try to auto-play and makes canAutoPlay test isVisibleOnScreen; any other
     * value makes canAutoPlay test isCenterVisible.
     */
    private int loadMode;

    public FindVideoView(Context context) {
        super(context);
        init(context);
    }

    public FindVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflation must precede bindViews, whose lookups search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.home_found_video, this);
        this.context = context;
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        videoView = (TextureVideoView) findViewById(R.id.vv_VideoView);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        pauseButton = (ImageView) findViewById(R.id.pause);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        markLayout = (RelativeLayout) findViewById(R.id.mark_rl);
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(seekListener);
        // An empty listener makes markLayout clickable, so taps on it are consumed and never reach
        // the toggle listener set on this view.
        markLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        markLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A tap anywhere else on the view toggles playback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts the progress loop once the video is ready; arg1 and arg2 hold the
                // duration and position read now.
                Message message = Message.obtain();
                message.arg1 = videoView.getDuration();
                message.arg2 = videoView.getCurrentPosition();
                message.what = 1;
                progressHandler.sendMessageDelayed(message, 500);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion rewinds and pauses; it shows the icon togglePlay uses for the paused
                // state. The loop then ends because the video no longer plays.
                videoView.seekTo(0);
                videoView.pause();
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.mv_video_pause));
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /**
     * Runs on the thread that builds the view, and handles only what=1 progress messages.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int duration = msg.arg1;
                // These values were read when the message was sent, up to 500 ms earlier.
                int currentPosition = msg.arg2;

                startTimeView.setText(TimeFormatter.formatDuration(currentPosition));
                endTimeView.setText(TimeFormatter.formatDuration(duration));
                // Max is the duration in ms, so progress is a position in ms that seekListener can
                // pass straight to seekTo.
                seekBar.setMax(duration);
                // A changed value also runs seekListener.onProgressChanged, which clears pending
                // messages and posts its own, so updates go on while the position keeps moving.
                seekBar.setProgress(currentPosition);

                Message message = Message.obtain();
                message.arg1 = videoView.getDuration();
                message.arg2 = videoView.getCurrentPosition();
                message.what = 1;
                // Fresh values are read for the next tick; it is posted only while playing, so a
                // pause ends this part of the loop.
                if (videoView.isPlaying())
                    progressHandler.sendMessageDelayed(message, 500);
            }
        }
    };

    public void setData(String path, String headerImageUrl, int mode) {
        videoUrl = path;
        loadMode = mode;
        setBg(headerImageUrl);
        // Auto-play here needs mode 0, a view not already playing, and a passing position check.
        if (mode == 0 && videoView != null && !videoView.isPlaying() && canAutoPlay()) {
            play(videoUrl);
        }
    }

    public void play(String path) {
        // An empty path only shows a toast; the start logic below still runs with whatever URI the
        // video view already has.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(context, "视频地址为空");
        } else {
            videoView.setVideoURI(Uri.parse(path));
        }
        if (!videoView.isPlaying()) {
            // Wi-Fi starts at once. Otherwise the dialog's confirm starts playback and its cancel
            // shows the paused icon; progress then begins from onPrepared.
            if (isWifi(context)) {
                videoView.start();
            } else {
                dialog = new CommonDialog(context, "", "非WiFi网络，是否继续观看", "播放", "取消");
                dialog.show();
                dialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        videoView.start();
                    }
                });
                dialog.setCancelListener(new CommonDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.mv_video_pause));
                    }
                });
            }
        }
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi, which leads to the dialog.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    protected void togglePlay() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.mv_video_pause));
        } else {
            // Pending progress messages are dropped before one fresh message is posted, so only
            // one tick is queued from here.
            progressHandler.removeMessages(1);
            videoView.start();
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.mv_video_restart));

            Message message = Message.obtain();
            message.arg1 = videoView.getDuration();
            message.arg2 = videoView.getCurrentPosition();
            message.what = 1;
            progressHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Fires for user drags and for the handler's setProgress calls, but only user changes seek;
     * each change restarts the 500 ms timer.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            progressHandler.removeMessages(1);
            if (fromUser) {
                videoView.seekTo(progress);
            }
            Message message = Message.obtain();
            message.arg1 = videoView.getDuration();
            message.arg2 = videoView.getCurrentPosition();
            message.what = 1;
            progressHandler.sendMessageDelayed(message, 500);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow, and drops all queued progress
        // messages so none update a detached view.
        EventBus.getDefault().unregister(this);
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for CountFlagPair events, delivered to onScrollStateChanged on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollStateChanged(CountFlagPair event) {
        // A count of 0 starts or resumes playback when auto-play applies; any other count pauses.
        // At progress 0 playback goes through play and its Wi-Fi prompt; otherwise a paused video
        // resumes through togglePlay, which also shows the playing icon and restarts the progress
        // loop.
        if (event != null && isShown() && videoView != null) {
            if (event.getCount() == 0) {
                if (!TextUtils.isEmpty(videoUrl) && canAutoPlay()) {
                    if (seekBar.getProgress() == 0) {
                        play(videoUrl);
                    } else if (!videoView.isPlaying()) {
                        togglePlay();
                    }
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }

        } else {
            // Reached when the event is null or the view is not shown; only a playing view that is
            // hidden gets paused.
            if (videoView.isPlaying() && !isShown()) {
                videoView.pause();
            }
        }
    }

    private boolean canAutoPlay() {
        if (loadMode == 0) {
            // Mode 0 uses the top-edge test; other modes need the screen's vertical center inside
            // the view.
            return isVisibleOnScreen();
        } else {
            return isCenterVisible();
        }
    }

    private boolean isVisibleOnScreen() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // loc[1] is the view's top on screen. It passes at 0 or below 60dp plus status bar minus
        // 50 px; at density 3 with a 72 px status bar the cutoff is 202, so a top at 300 passes
        // and one at 100 fails.
        return loc[1] == 0 || loc[1] > DensityUtil.dp2px(getContext(), 60) + ScreenUtil.getStatusBarHeight(getContext()) - 50;
    }

    private boolean isCenterVisible() {
        int yCenter = ScreenUtil.getDisplayMetrics(getContext()).heightPixels / 2;
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // True when the screen's middle row lies strictly inside the view: height 1920 gives 960,
        // so a top at 500 with height 600 spans 500 to 1100 and passes.
        return loc[1] < yCenter && yCenter < loc[1] + getHeight();
    }

    private void setBg(String headerImageUrl) {
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadBitmap(context, headerImageUrl, null, new BitmapCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // The source bitmap is recycled once blurred, so only the blurred copy is used
                // after this.
                final Bitmap blurred = ImageBlur.blurBitmap(context, bitmap, 3);
                bitmap.recycle();
                final Drawable drawable = new BitmapDrawable(blurred);
                // Posting to the view runs the background change on the UI thread; below API 16
                // the background is left unchanged.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//不支持
                            FindVideoView.this.setBackground(drawable);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });


    }
}
