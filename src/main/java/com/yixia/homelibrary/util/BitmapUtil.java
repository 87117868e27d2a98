/*
 * Crops or shrinks bitmaps. Each method either returns the input untouched or returns a new bitmap
 * and recycles the input, so callers must keep only the returned bitmap.
 */
package com.yixia.homelibrary.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * 根据比例裁剪bitmap
     */
    public static Bitmap trimBitmap(Bitmap srcBitmap) {

        int w = srcBitmap.getWidth();
        // Width under two fifths of height keeps only the top square; for example, 400x1200 gives
        // 400x400.
        if (w * 5 < srcBitmap.getHeight() * 2) {
            Bitmap srcBmp = Bitmap.createBitmap(srcBitmap, 0, 0, w, w, null, false);
            srcBitmap.recycle();
            return srcBmp;
        }
        if (srcBitmap.getByteCount() > 1000 * 1000) {
            // Each side is divided by byte count over one million; at 4 bytes per pixel, 1000x1000
            // gives 4.0, so the result is 250x250.
            float size = srcBitmap.getByteCount() / (1000 * 1000.0f);
            Bitmap srcBmp = Bitmap.createScaledBitmap(srcBitmap, (int) (srcBitmap.getWidth() / size), (int) (srcBitmap.getHeight() / size), true);
            srcBitmap.recycle();
            return srcBmp;
        }
        return srcBitmap;
    }

    public static Bitmap cropToRatio(Bitmap srcBitmap, int x, int y) {
        int w = srcBitmap.getWidth();
        int scaledHeight = srcBitmap.getHeight() * x;
        int scaledWidth = y * w;
        // Taller than x:y cuts the height to w*y/x; for example, x=3, y=4 on 300x600 gives 1200 >
        // 1800 false... no: 1800 > 1200, so the result is 300x400.
        if (scaledHeight > scaledWidth) {
            Bitmap srcBmp = Bitmap.createBitmap(srcBitmap, 0, 0, w, scaledWidth / x, null, false);
            srcBitmap.recycle();
            return srcBmp;
        }
        if (srcBitmap.getByteCount() > 1000 * 1000) {
            float size = srcBitmap.getByteCount() / (1000 * 1000.0f);
            Bitmap srcBmp = Bitmap.createScaledBitmap(srcBitmap, (int) (srcBitmap.getWidth() / size), (int) (srcBitmap.getHeight() / size), true);
            srcBitmap.recycle();
            return srcBmp;
        }
        return srcBitmap;
    }
}
