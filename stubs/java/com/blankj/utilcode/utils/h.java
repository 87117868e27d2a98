// Stand-in for the old com.blankj.utilcode.utils.h (Utils) of utilcode (the served utilcode 1.30
// needs AndroidX and has another package): keeps the application context.
package com.blankj.utilcode.utils;

import android.content.Context;

public final class h {
    private static Context context;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
