/*
 * Stacks remote images vertically, one full-width Fresco view per photo, and caps the stack at six
 * times its own width. setPhotos rebuilds the rows and keeps a running height estimate from each
 * photo's declared size. setPhoto adds one row and attaches a controller listener that resizes the
 * row to the decoded image once it has loaded. Both read getWidth(), so they give useful sizes
 * only after the view has been laid out. When the estimate passes the cap and a listener is set,
 * the view's own height is fixed at the cap and the listener is called once.
 */
package com.yixia.sharelibrary;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.hflbaselibrary.bean.SourceBean;

import java.util.List;

public class PhotoListView extends LinearLayout {

    private Context context;

    public PhotoListView(Context context) {
        super(context);

        initContext(context);
    }

    public PhotoListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * Cap for the current setPhotos call; with a width of 0 it is 0, and since every estimate is
     * then 0 too, nothing is clipped.
     */
    private int maxHeight;
    /**
     * Running estimate of the stacked height, reset to 0 at the start of each setPhotos call.
     */
    private int totalHeight;

    public void setPhotos(List<SourceBean> photos) {
        // A later call replaces the rows of the earlier one.
        removeAllViews();
        totalHeight = 0;

        if (photos == null || photos.size() == 0) {
            return;
        }

        // The list is capped at six times its width; beyond that it is clipped and the listener is told.
        maxHeight = getWidth() * 6;

        for (SourceBean photo : photos) {
            setPhoto(photo);

            // A missing photo or one without a width adds nothing to the estimate.
            if (photo == null || photo.getWidth() == 0) {
                continue;
            }

            // Scales the photo's declared height to the view width. For example, at width 1080 a
            // 1000x2000 photo adds 2160, so three such photos reach 6480, which equals the cap but
            // does not exceed it. The fourth brings the total to 8640 and ends the loop, leaving
            // later photos without rows. A photo with an empty URL gets no row but still counts
            // here.
            totalHeight += photo.getHeight() * getWidth() / photo.getWidth();

            if (totalHeight > maxHeight) {
                break;
            }
        }

        // Without a listener nothing is clipped, even when the estimate exceeds the cap.
        if (totalHeight > maxHeight && showMoreListener != null) {
            getLayoutParams().height = maxHeight;
            requestLayout();

            showMoreListener.onShowMore();
        }
    }

    private void setPhoto(SourceBean photo) {
        if (photo == null) {
            return;
        }

        String photoUrl = photo.getUrl();
        if (TextUtils.isEmpty(photoUrl)) {
            return;
        }

        // Each row spans the full width with a 6 dp gap above it. Its height stays wrap-content
        // until the image arrives.
        final SimpleDraweeView view = new SimpleDraweeView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(context, 6.0F);
        view.setLayoutParams(params);

        addView(view);

        view.setImageURI(photoUrl);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        LayoutParams lp = (LayoutParams) view.getLayoutParams();
                        if (lp == null) {
                            return;
                        }

                        ImageInfo image = (ImageInfo) imageInfo;
                        // A missing or zero-sized image keeps the row's current height, which also
                        // avoids dividing by zero below.
                        if (image == null || image.getWidth() == 0 || image.getHeight() == 0) {
                            return;
                        }

                        // Scale the height to keep the image's aspect ratio at full width.
                        lp.height = getWidth() * image.getHeight() / image.getWidth();
                        view.requestLayout();
                    }
                })
                .setUri(Uri.parse(photoUrl))
                .build();

        view.setController(controller);
    }

    private OnShowMoreListener showMoreListener;

    public void setShowMoreListener(OnShowMoreListener listener) {
        showMoreListener = listener;
    }

    public interface OnShowMoreListener {
        void onShowMore();
    }
}
