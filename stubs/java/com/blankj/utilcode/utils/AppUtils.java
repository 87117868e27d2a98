// Stand-in for the old com.blankj.utilcode.utils.AppUtils of utilcode (the served utilcode 1.30
// needs AndroidX and has another package).
package com.blankj.utilcode.utils;

import android.content.Context;

public final class AppUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
