/*
 * Keeps one shared record of the Fresco controller whose animation is playing, so that starting a
 * new animation first stops the tracked one. getInstance lazily builds the single instance, and
 * playAnimation swaps the tracked controller under the instance lock.
 */
package com.yixia.homelibrary.animation;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;

/**
 * Fresco动画的管理类
 */

public class DraweeAnimationManager {
    private static DraweeAnimationManager instance;
    private PipelineDraweeController controller;

    public static DraweeAnimationManager getInstance() {
        if (instance == null) {
            synchronized (DraweeAnimationManager.class) {
                // Checked again inside the class lock so two threads that both saw null cannot
                // each create an instance.
                if (instance == null) {
                    instance = new DraweeAnimationManager();
                }
            }
        }
        return instance;
    }

    // Starts the given controller's animation, stopping the one that is currently playing.
    public synchronized void playAnimation(PipelineDraweeController controller) {
        if (controller == null || controller.getAnimatable() == null) {
            return;
        }
        // The same controller already running is left as is rather than restarted.
        if (controller == this.controller && this.controller.getAnimatable().isRunning()) {
            return;
        }
        if (this.controller != null && this.controller.getAnimatable() != null && this.controller.getAnimatable().isRunning()) {
            this.controller.getAnimatable().stop();
        }
        // The old animation is stopped before its controller is replaced, since once the reference
        // is overwritten it could no longer be stopped here.
        this.controller = controller;
        this.controller.getAnimatable().start();
    }
}
