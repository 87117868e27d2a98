/*
 * Records the simple class names of registered Contexts, which are expected to be Activities, in
 * one shared list.
 */
package com.valvivio.statistics;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class ContextTracker {
    /**
     * 正在使用的 Activity
     */
    @NonNull
    private static ArrayList<String> activeContexts = new ArrayList<>();

    /**
     * @param context active Context, should be Activity
     */
    public static synchronized void register(@NonNull Context context) {
        // Only names are stored, so no Context is held, and registering two instances of one class
        // adds the name twice.
        activeContexts.add(context.getClass().getSimpleName());
    }

    public static synchronized void unregister(@NonNull Context context) {
        if (!activeContexts.isEmpty()) {
            // remove(Object) drops only the first equal name, so each unregister undoes one
            // register.
            activeContexts.remove(context.getClass().getSimpleName());
        }
    }
}
