// Stand-in for the listener interface chuangyuan.ycj.videolibrary.b.i of the video player
// library (not served), with the callbacks IndexVideoView implements.
package chuangyuan.ycj.videolibrary.b;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface i {

    /** 播放状态变化：true 播放中，false 暂停或停止 */
    void a(boolean playWhenReady);

    /** 开始加载 */
    void a();

    /** 播放出错 */
    void a(ExoPlaybackException e);

    /** 播放进度（毫秒） */
    void a(long currentPosition);

    /** 播放结束 */
    void b();
}
