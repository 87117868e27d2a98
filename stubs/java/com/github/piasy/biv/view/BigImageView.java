// Stand-in for com.github.piasy.biv.view.BigImageView (not served): shows the image through a
// Fresco SimpleDraweeView, fitted into the view.
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class BigImageView extends FrameLayout {
    private SimpleDraweeView imageView;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Hands the URI to Fresco; the library view loads through the loader passed to
     * BigImageViewer.initialize.
     */
    public void showImage(Uri uri) {
        imageView.setImageURI(uri);
    }
}
