/*
 * Shows short toasts through the application context; the resource overload resolves its text
 * first.
 */
package com.yixia.base.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        CharSequence text = context.getResources().getText(resId);
        show(context, text);
    }

}
