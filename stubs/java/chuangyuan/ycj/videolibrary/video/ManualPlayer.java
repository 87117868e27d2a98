// Stand-in for the video player chuangyuan.ycj.videolibrary.video.ManualPlayer of the video player
// library (not served). It decodes no video: it keeps the uri, the playing state and the
// position, and calls the listener on start, loading, error, progress and end.
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ManualPlayer {
    private String uri;
    private int tag;
    private boolean playing;
    private boolean resumePlaying;
    private long position;
    private VideoInfoListener listener;

    /**
     * playerView may be null (a screen may build the player before its views exist); nothing is
     * drawn into it.
     */
    public ManualPlayer(Activity activity, VideoPlayerView playerView) {
        VideoPlayerManager.getInstance().setCurrentVideoPlayer(this);
    }

    /** 设置播放地址，从头开始 */
    public void setPlayUri(String uri) {
        this.uri = uri;
        this.position = 0L;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.listener = listener;
    }

    /** 开始播放；没有地址时报错 */
    public void startPlayer() {
        VideoPlayerManager.getInstance().setCurrentVideoPlayer(this);
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onPlayerError(new ExoPlaybackException("no uri"));
            }
            return;
        }
        playing = true;
        if (listener != null) {
            listener.onLoadingChanged();
            listener.isPlaying(true);
            listener.onPlayStart(position);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 暂停，记住暂停前是否在播 */
    public void onPause() {
        resumePlaying = playing;
        setPlaying(false);
    }

    /** 恢复暂停前的播放 */
    public void onResume() {
        if (resumePlaying) {
            resumePlaying = false;
            startPlayer();
        }
    }

    /** 停止：播放结束 */
    public void onStop() {
        resumePlaying = false;
        setPlaying(false);
        if (listener != null) {
            listener.onPlayEnd();
        }
    }

    /** 释放 */
    public void onDestroy() {
        resumePlaying = false;
        playing = false;
        listener = null;
        if (VideoPlayerManager.getInstance().getVideoPlayer() == this) {
            VideoPlayerManager.getInstance().setCurrentVideoPlayer(null);
        }
    }

    /** 返回键：没有全屏可退出，不消费 */
    public boolean onBackPressed() {
        return false;
    }

    /** 跳到 positionMs 毫秒，从那里接着播 */
    public void seekTo(long positionMs) {
        position = positionMs;
        if (listener != null) {
            listener.onPlayStart(position);
        }
    }

    // No full-screen mode here, so a configuration change changes nothing.
    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void setPlaying(boolean value) {
        if (playing != value) {
            playing = value;
            if (listener != null) {
                listener.isPlaying(value);
            }
        }
    }
}
