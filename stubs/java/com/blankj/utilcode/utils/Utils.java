// Stand-in for the old com.blankj.utilcode.utils.Utils of utilcode (the served utilcode 1.30
// needs AndroidX and has another package): keeps the application context.
package com.blankj.utilcode.utils;

import android.content.Context;

public final class Utils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
