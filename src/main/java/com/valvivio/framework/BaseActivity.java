/*
 * Abstract activity base that registers each instance with ContextTracker for its lifetime and, on
 * every resume and pause, calls static hooks of a class found by name through reflection.
 * Subclasses get both behaviours without any code of their own.
 */
package com.valvivio.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.yixia.base.activity.BasicActivity;
import com.valvivio.statistics.ContextTracker;

import java.lang.reflect.Method;

/**
 * Activity基类，抽象类。
 */
public abstract class BaseActivity extends BasicActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate, and onDestroy unregisters before super.onDestroy,
        // so the tracker holds this activity only between those two points.
        ContextTracker.register(this);
    }

    @Override
    protected void onDestroy() {
        ContextTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The class is looked up by name rather than imported, so the call happens only when
            // that class is present at run time. A ClassNotFoundException, a missing method or an
            // exception thrown by the call lands in the catch below and is dropped.
            Class clz = Class.forName("com.yixia.live.utils.third.UmengUtil");
            if (clz == null) {
                return;
            }
            Method method = clz.getMethod("onActivityResume", Context.class);
            if (method == null) {
                return;
            }
            // The null receiver invokes the method as static, and it is passed the inherited
            // context field.
            method.invoke(null, context);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class clz = Class.forName("com.yixia.live.utils.third.UmengUtil");
            if (clz == null) {
                return;
            }
            Method method = clz.getMethod("onActivityPause", Context.class);
            if (method == null) {
                return;
            }
            method.invoke(null, context);
        } catch (Exception e) {
            // ignore
        }
    }
}
