/*
 * Image result callback with one success or one failure path.
 */
package com.yixia.base.image;

import android.graphics.Bitmap;

/**
 * ImageLoader 的结果回调，可能不在主线程
 */
public interface BitmapCallback {

    void onSuccess(Bitmap bitmap);

    void onFailure();
}
