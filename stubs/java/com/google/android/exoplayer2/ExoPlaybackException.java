// Stand-in for ExoPlayer's com.google.android.exoplayer2.ExoPlaybackException (not served):
// the error the video player stand-in hands to its listener.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
