/*
 * Fetches an image through Fresco's image pipeline and hands a bitmap from it to a BitmapCallback.
 * loadBitmap builds an ImageRequest, downsized only when an ImageSize gives both sides, and
 * subscribes to the decoded-image data source. The subscriber pulls a bitmap from a static or
 * animated result and reports exactly one success or failure per finished result. It also closes
 * the image reference and the data source on each path.
 */
package com.yixia.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.SoftReference;

public class ImageLoader {

    public void loadBitmap(final Context context, final String uri, final ImageSize imageSize, final BitmapCallback callback) {
        // Without a callback nothing is requested at all.
        if (callback == null) {
            return;
        }
        // A null or empty uri fails at once, with no pipeline request.
        if (TextUtils.isEmpty(uri)) {
            callback.onFailure();
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setProgressiveRenderingEnabled(false);
        if (imageSize != null && imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
            // With resize options the pipeline can decode close to this size instead of at full
            // resolution. A size without both sides set is no resize.
            builder.setResizeOptions(new ResizeOptions(imageSize.getWidth(), imageSize.getHeight()));
        }
        ImageRequest imageRequest = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context.getApplicationContext());
        // CallerThreadExecutor runs the subscriber on whatever thread delivers the result, so the
        // callback may run off the main thread.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // An unfinished, intermediate result is reported as a failure and the data source
                // is closed.
                if (!dataSource.isFinished()) {
                    callback.onFailure();
                    dataSource.close();
                    return;
                }
                // getResult hands back a reference the caller owns, which the finally block
                // closes.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference == null) {
                    callback.onFailure();
                    dataSource.close();
                    return;
                }
                try {
                    Bitmap bitmap = null;
                    try {
                        // A static image yields its bitmap directly. An animated one yields only
                        // its preview bitmap, and without one the load fails.
                        if (imageReference.get() instanceof CloseableBitmap) {
                            bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                        }
                        else if(imageReference.get() instanceof CloseableAnimatedImage) {
                            CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) imageReference.get();
                            if (closeableAnimatedImage != null
                                    && closeableAnimatedImage.getImageResult() != null
                                    && closeableAnimatedImage.getImageResult().getPreviewBitmap() != null) {
                                bitmap = closeableAnimatedImage.getImageResult().getPreviewBitmap().get();
                            }
                        }

                        if (bitmap != null && !bitmap.isRecycled()) {
                            // The callback gets the bitmap from Bitmap.createBitmap, not the
                            // pipeline's own, whose reference is closed in the finally block right
                            // after.
                            SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(Bitmap.createBitmap(bitmap));
                            callback.onSuccess(bitmapSoftReference.get());
                        } else {
                            callback.onFailure();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        callback.onFailure();
                    }
                } finally {
                    CloseableReference.closeSafely(imageReference);
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                callback.onFailure();
                dataSource.close();
            }
        }, CallerThreadExecutor.getInstance());
    }
}
