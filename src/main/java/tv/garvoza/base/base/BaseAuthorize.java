/*
 * Passes the given context to ContextHolder, which keeps its application context for later lookups
 * such as ResourceUtil.
 */
package tv.garvoza.base.base;

import android.content.Context;

import tv.garvoza.base.util.ContextHolder;

/**
 * 请求层初始化时调用，让基础库拿到 Application 的 Context
 */
public class BaseAuthorize {

    public static void init(Context context) {
        ContextHolder.init(context);
    }
}
