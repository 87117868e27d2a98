// Stand-in for chuangyuan.ycj.videolibrary.widget.VideoPlayerView of the video player library
// (not served): a frame with a preview image and the back control (id exo_controls_back).
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yixia.homelibrary.R;

/**
 * Unlike the library view, it builds no video surface or controls, only a preview image and bare
 * back view.
 */
public class VideoPlayerView extends FrameLayout {
    private ImageView previewImage;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewImage = new ImageView(context);
        addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View controlBack = new View(context);
        controlBack.setId(R.id.exo_controls_back);
        addView(controlBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }
}
