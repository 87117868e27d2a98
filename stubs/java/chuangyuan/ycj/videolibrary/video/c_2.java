// Stand-in for the video player chuangyuan.ycj.videolibrary.video.c_2 of the video player
// library (not served). It decodes no video: it keeps the uri, the playing state and the
// position, and calls the listener on start, loading, error, progress and end.
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import chuangyuan.ycj.videolibrary.b.i;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;

public class c_2 {
    private String uri;
    private int mode;
    private boolean playing;
    private boolean resumePlaying;
    private long position;
    private i listener;

    /**
     * playerView may be null (a screen may build the player before its views exist); nothing is
     * drawn into it.
     */
    public c_2(Activity activity, VideoPlayerView playerView) {
        e.a().a(this);
    }

    /** 设置播放地址，从头开始 */
    public void a(String uri) {
        this.uri = uri;
        this.position = 0L;
    }

    public void a(int mode) {
        this.mode = mode;
    }

    public void a(i listener) {
        this.listener = listener;
    }

    /** 开始播放；没有地址时报错 */
    public void g() {
        e.a().a(this);
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.a(new ExoPlaybackException("no uri"));
            }
            return;
        }
        playing = true;
        if (listener != null) {
            listener.a();
            listener.a(true);
            listener.a(position);
        }
    }

    public boolean j() {
        return playing;
    }

    /** 暂停，记住暂停前是否在播 */
    public void c() {
        resumePlaying = playing;
        setPlaying(false);
    }

    /** 恢复暂停前的播放 */
    public void b() {
        if (resumePlaying) {
            resumePlaying = false;
            g();
        }
    }

    /** 停止：播放结束 */
    public void d() {
        resumePlaying = false;
        setPlaying(false);
        if (listener != null) {
            listener.b();
        }
    }

    /** 释放 */
    public void e() {
        resumePlaying = false;
        playing = false;
        listener = null;
        if (e.a().e() == this) {
            e.a().a((c_2) null);
        }
    }

    /** 返回键：没有全屏可退出，不消费 */
    public boolean o() {
        return false;
    }

    /** 跳到 positionMs 毫秒 */
    public void a(long positionMs) {
        position = positionMs;
        if (listener != null) {
            listener.a(position);
        }
    }

    // No full-screen mode here, so a configuration change changes nothing.
    public void a(Configuration newConfig) {
    }

    private void setPlaying(boolean value) {
        if (playing != value) {
            playing = value;
            if (listener != null) {
                listener.a(value);
            }
        }
    }
}
