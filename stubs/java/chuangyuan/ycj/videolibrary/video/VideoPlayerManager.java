// Stand-in for the player manager chuangyuan.ycj.videolibrary.video.VideoPlayerManager of the video
// player library (not served): one shared instance that holds the current player.
package chuangyuan.ycj.videolibrary.video;

import android.content.res.Configuration;

public class VideoPlayerManager {
    private static final VideoPlayerManager instance = new VideoPlayerManager();
    private ManualPlayer current;

    public static VideoPlayerManager getInstance() {
        return instance;
    }

    /** 当前播放器，没有时为 null */
    public ManualPlayer getVideoPlayer() {
        return current;
    }

    // Called by ManualPlayer when it is built or started.
    void setCurrentVideoPlayer(ManualPlayer player) {
        current = player;
    }

    /** onResume：恢复当前播放器 */
    public void onResume() {
        if (current != null) {
            current.onResume();
        }
    }

    /** onPause：暂停当前播放器；isReset 为 true 时回到开头 */
    public void onPause(boolean isReset) {
        if (current != null) {
            current.onPause();
            if (isReset) {
                current.seekTo(0L);
            }
        }
    }

    /** onDestroy：释放当前播放器 */
    public void onDestroy() {
        if (current != null) {
            current.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (current != null) {
            current.onConfigurationChanged(newConfig);
        }
    }
}
