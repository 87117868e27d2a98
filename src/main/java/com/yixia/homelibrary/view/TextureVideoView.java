/*
 * Wraps one MediaPlayer at a time. Calls made before the player is ready are kept in
 * startWhenPrepared and seekWhenPrepared and carried out in onPrepared. The Surface comes from the
 * TextureView callbacks and is attached whenever both the player and the surface exist, in
 * whichever order they appear. release() drops the player and the prepared flag, but only
 * onDetachedFromWindow and completion clear the start request. A start() asked for before
 * setVideoURI therefore still plays the next video once it is prepared.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * 用 TextureView 显示的视频播放器，内部是一个 MediaPlayer。
 * setVideoURI 后异步准备，准备好之前调用的 start / seekTo 在准备完成时执行。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * While false, every query answers 0 or false and no player method is called, so calls before
     * preparation or after a failed setVideoURI do not touch the player.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * 0 means no pending seek, so a seekTo(0) before preparation is not replayed; playback starts
     * at 0 anyway.
     */
    private int seekWhenPrepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        // Frees any earlier player. The pending start and seek are kept, so they apply to the new
        // video.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek comes before the listener and before start, so the listener already
                // sees the requested position and playback begins there.
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared so a later prepare does not start playback on its own after the video
                // has ended.
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        // surface 还没准备好时先不设置，onSurfaceTextureAvailable 里再补上
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // On failure the player is dropped and prepared stays false, so the other methods act
            // as if nothing is loaded.
            release();
        }
    }

    public void start() {
        // Recorded even when a player is ready, so the request also covers a later prepare.
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Only the last seek made before preparation is kept.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before release so a view that comes back does not start playing on its own.
        startWhenPrepared = false;
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the texture; it is attached now if a player exists, or later in
        // setVideoURI.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is taken off the surface before that surface is released.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // true tells the TextureView to release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
