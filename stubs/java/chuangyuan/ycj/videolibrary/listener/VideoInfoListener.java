// Stand-in for the listener interface chuangyuan.ycj.videolibrary.listener.VideoInfoListener of
// the video player library (not served), with the callbacks IndexVideoView implements.
package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface VideoInfoListener {

    /** 播放状态变化：true 播放中，false 暂停或停止 */
    void isPlaying(boolean playWhenReady);

    /** 开始加载 */
    void onLoadingChanged();

    /** 播放出错 */
    void onPlayerError(ExoPlaybackException e);

    /** 从 currPosition 毫秒处开始播放 */
    void onPlayStart(long currPosition);

    /** 播放结束 */
    void onPlayEnd();
}
