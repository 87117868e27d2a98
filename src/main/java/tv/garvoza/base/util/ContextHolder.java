package tv.garvoza.base.util;

import android.content.Context;

/**
 * 保存 Application 的 Context，应用启动时 init
 */
public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    private Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, so no activity is held.
     */
    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    /**
     * null until init runs.
     */
    public Context getContext() {
        return context;
    }
}
