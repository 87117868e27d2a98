package com.yixia.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yixia.base.bean.event.EventAppStatusBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of {@link Application.ActivityLifecycleCallbacks}, which counts started and
 * stopped activities to track the app's foreground/background state and posts an
 * {@link EventAppStatusBean} whenever that state changes.
 *
 * @see Activity
 * @see Application.ActivityLifecycleCallbacks
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * These counters are static and shared by every instance, so constructing a new tracker resets
     * them for all.
     */
    private static int resumedCount;
    private static int pausedCount;
    private static int startedCount;
    private static int stoppedCount;

    /**
     * This starts false, so the first start after launch sends no FOREGROUND status. Only a return
     * from BACKGROUND does.
     */
    private boolean inBackground;

    public LifecycleTracker() {
        reset();
    }

    /**
     * Resets/initializes internal variables.
     */
    private void reset() {
        resumedCount = 0;
        pausedCount = 0;
        startedCount = 0;
        stoppedCount = 0;
        // Runs on every construction, before any activity callback.
        EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.INITIALIZATION));
    }

    // region Implementation of ActivityLifecycleCallbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only starts are counted here, not resumes. When a second activity starts before the
        // first stops, started exceeds stopped, so no change is reported.
        if (inBackground && isForeground()) {
            inBackground = false;
            EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.FOREGROUND));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        // Background means every start has a matching stop, for example 3 starts and 3 stops. On
        // Android the next activity starts before the previous one stops, so switching screens
        // does not reach this.
        if (isBackground()) {
            inBackground = true;
            EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.BACKGROUND));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // endregion

    /**
     * Returns {@code true} if there is at least one activity in "started" state, {@code false}
     * otherwise.
     * <p>
     * An app is in foreground as soon as first activity is in "started" state.
     *
     * @return {@code true} if app is in foreground, {@code false} otherwise.
     * @see Activity
     */
    public static boolean isForeground() {
        return startedCount > stoppedCount;
    }

    /**
     * Returns {@code true} if all activities are in "stopped" state, {@code false} otherwise.
     * <p>
     * An app is in background as soon as all activities are in {@code "stopped"} state.
     *
     * @return {@code true} if app is in background, {@code false} otherwise.
     * @see Activity
     */
    public static boolean isBackground() {
        return startedCount == stoppedCount;
    }
}
