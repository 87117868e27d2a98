/*
 * Shows one image in a full-screen pager. GIFs play in a Fresco drawee and other images in a
 * BigImageView, each over a placeholder loaded from the second URL. For a GIF, a ranged HTTP
 * request fetches only the header's width and height, and both drawees are resized to fit the
 * screen at that ratio. A progress bar stays until Fresco sets the final image. For a still image,
 * the placeholder bitmap is cropped to this view's size and shown while BigImageView loads the
 * full image. Tapping the view or either image finishes the host Activity.
 */
package com.yixia.homelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.piasy.biv.view.BigImageView;
import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.util.BitmapUtil;

import java.io.IOException;

import tv.garvoza.base.util.ScreenUtil;

public class PagerImageView extends FrameLayout {
    private SimpleDraweeView gifView;
    private BigImageView bigImageView;
    private ImageView defaultImageView;
    private SimpleDraweeView gifDefaultView;
    private ProgressBar progressBar;

    public PagerImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PagerImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pager_image, this);
        findViews();
        setListeners();
    }

    private void findViews() {
        gifView = (SimpleDraweeView) findViewById(R.id.iv_gif);
        bigImageView = (BigImageView) findViewById(R.id.iv_img);
        defaultImageView = (ImageView) findViewById(R.id.iv_img_default);
        gifDefaultView = (SimpleDraweeView) findViewById(R.id.iv_gif_default);
        progressBar = (ProgressBar) findViewById(R.id.view_progress);
    }

    private void setListeners() {
        // Each click casts the context to Activity, so this view must be inflated from an Activity
        // context.
        bigImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setData(String imageUrl, String linkUrl) {
        // An empty imageUrl leaves all child views as they were.
        if (TextUtils.isEmpty(imageUrl))
            return;
        // The test is a plain suffix match: ".../a.gif" counts as a GIF, but ".../a.GIF" and
        // "a.gif?x=1" take the still-image path.
        final boolean isGif = imageUrl.endsWith("gif");
        // These visibility calls leave exactly one set showing: the GIF drawee, GIF placeholder
        // and progress bar, or the BigImageView and still placeholder.
        gifView.setVisibility(isGif ? VISIBLE : GONE);
        gifDefaultView.setVisibility(isGif ? VISIBLE : GONE);
        progressBar.setVisibility(isGif ? VISIBLE : GONE);
        bigImageView.setVisibility(isGif ? GONE : VISIBLE);
        defaultImageView.setVisibility(isGif ? GONE : VISIBLE);
        if (isGif) {
            setGifWidthAndHeight(imageUrl);
            setGifAnim(imageUrl);
            gifDefaultView.setImageURI(linkUrl);
        } else {
            loadImage(linkUrl);
            bigImageView.showImage(Uri.parse(imageUrl));
        }
    }

    private void setGifAnim(String url) {
        // setOldController lets Fresco reuse the drawee's current controller, and auto-play starts
        // the animation as soon as the image is set.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setUri(url).setOldController(gifView.getController())
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                        onFinalImageReady(id, (ImageInfo) imageInfo, anim);
                    }

                    public void onFinalImageReady(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Only a final image hides the progress bar; no failure callback is
                        // overridden.
                        progressBar.setVisibility(GONE);
                    }
                })
                .setAutoPlayAnimations(true).build();
        gifView.setController(controller);
    }


    /**
     * Compares the screen's and the image's aspect ratios by cross-multiplying integers. If the
     * image is relatively wider, it takes full width and height screenWidth*height/width;
     * otherwise it takes full height. For example, a 1080x1920 screen and a 400x300 GIF give
     * 768000 > 324000, so the height is 324000/400 = 810.
     */
    private void adjustSize(final short width, final short height) {
        int screenWidth = ScreenUtil.getDisplayMetrics(getContext()).widthPixels;
        int screenHeight = ScreenUtil.getDisplayMetrics(getContext()).heightPixels;
        RelativeLayout.LayoutParams gifParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
        RelativeLayout.LayoutParams gifDefaultParams = (RelativeLayout.LayoutParams) gifDefaultView.getLayoutParams();

        int screenRadio = screenHeight * width;
        int imageRadio = screenWidth * height;
        if (screenRadio > imageRadio) {
            gifParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            gifParams.height = imageRadio / width;
            gifDefaultParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            gifDefaultParams.height = imageRadio / width;
        } else {
            gifParams.width = screenRadio / height;
            gifParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            gifDefaultParams.width = screenRadio / height;
            gifDefaultParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        gifView.requestLayout();
        gifDefaultView.requestLayout();
    }

    /**
     * 只请求GIF头中的宽高字段（第6到9字节，小端序）
     */
    private void setGifWidthAndHeight(final String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).addHeader("Range", "bytes=6-9")
                .get().build();

        // enqueue runs the callback on OkHttp's worker thread, so the resize is posted back to the
        // view's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // Only a 4-byte body, as a server honoring the Range header returns, is used; any
                // other body leaves the drawees at their layout size.
                if (bytes != null && bytes.length == 4) {
                    // Masking with 0xFF stops Java's signed bytes from sign-extending. Bytes 0x90
                    // then 0x01 give 0x90 | 0x0100 = 0x0190 = 400.
                    final short width = (short) (bytes[0] & 0xFF | ((bytes[1] & 0xFF) << 8));
                    final short height = (short) (bytes[2] & 0xFF | ((bytes[3] & 0xFF) << 8));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adjustSize(width, height);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    private void loadImage(final String url) {
        // The tag records the URL this placeholder expects. Clearing the image first keeps the
        // previous page's placeholder from showing while the new one loads.
        defaultImageView.setTag(url);
        defaultImageView.setImageResource(0);
        if (TextUtils.isEmpty(url))
            return;
        new ImageLoader().loadBitmap(getContext(), url, null, new BitmapCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                if (null == bitmap) {
                    return;
                }
                // A bitmap whose URL no longer matches the tag is recycled and dropped.
                if (!defaultImageView.getTag().equals(url)) {
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width < 1 || height < 1) {
                    return;
                }
                // Cropped to this view's width and height as measured when the bitmap arrives;
                // only setting it is posted to the view's thread.
                final Bitmap cropped = BitmapUtil.cropToRatio(bitmap, getWidth(), getHeight());
                post(new Runnable() {
                    @Override
                    public void run() {
                        defaultImageView.setImageBitmap(cropped);
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });
    }

}
