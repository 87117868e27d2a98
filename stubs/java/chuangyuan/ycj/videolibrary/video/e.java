// Stand-in for the player manager chuangyuan.ycj.videolibrary.video.e of the video player
// library (not served): one shared instance that holds the current player.
package chuangyuan.ycj.videolibrary.video;

import android.content.res.Configuration;

public class e {
    private static final e instance = new e();
    private c_2 current;

    public static e a() {
        return instance;
    }

    /** 当前播放器，没有时为 null */
    public c_2 e() {
        return current;
    }

    // Called by c_2 when it is built or started.
    void a(c_2 player) {
        current = player;
    }

    /** onResume：恢复当前播放器 */
    public void c() {
        if (current != null) {
            current.b();
        }
    }

    /** onPause：暂停当前播放器；reset 为 true 时回到开头 */
    public void a(boolean reset) {
        if (current != null) {
            current.c();
            if (reset) {
                current.a(0L);
            }
        }
    }

    /** onDestroy：释放当前播放器 */
    public void d() {
        if (current != null) {
            current.e();
        }
    }

    public void a(Configuration newConfig) {
        if (current != null) {
            current.a(newConfig);
        }
    }
}
