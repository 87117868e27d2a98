/*
 * Resolves string resources through ContextHolder, so it works only after ContextHolder.init has
 * run.
 */
package tv.garvoza.base.util;

/**
 * 读取资源，通过 ContextHolder 的 Context
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return ContextHolder.getInstance().getContext().getString(resId);
    }
}
