/*
 * Shows one animated GIF at a time, either inside an embedded web page or through a Fresco drawee,
 * with a thumbnail and a progress bar while it loads. showMedia drives each item: it stores the
 * list position, loads the thumbnail, starts a ranged HTTP request that reads the GIF's pixel size
 * and resizes this view, then fills the web view or the drawee. The static useWebView flag picks
 * the path for every instance at once. In drawee mode, DraweeAnimationManager starts playback only
 * when a viewport check passes, either when the image has loaded or on scroll events received over
 * EventBus while the view is attached.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.model.CountFlagPair;
import com.yixia.homelibrary.animation.DraweeAnimationManager;
import com.yixia.homelibrary.web.WebView;
import com.yixia.homelibrary.web.callback.WebLoadListener;
import tv.garvoza.base.util.ScreenUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GifView extends RelativeLayout {

    /**
     * Static, so one value applies to every GifView in the process; it decides both which child is
     * visible and how the media is loaded.
     */
    private static boolean useWebView = true;
    /**
     * List position of the current item; position 0 gets a different viewport rule in
     * isInViewport.
     */
    private int position;
    private SimpleDraweeView defaultImage;
    private SimpleDraweeView gifImage;
    private ProgressBar progressBar;
    private WebView webView;

    public GifView(Context context) {
        super(context);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_gifview, this);
        findViews();
        bindWebListener();
    }

    private void findViews() {
        gifImage = findViewById(R.id.iv_gif);
        defaultImage = findViewById(R.id.iv_gif_default);
        progressBar = findViewById(R.id.view_progress);
        webView = findViewById(R.id.web_gif);
    }

    private void bindWebListener() {
        webView.setWebLoadListener(new WebLoadListener() {
            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description) {

            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return false;
            }

            @Override
            public void onTitleReceived(String title) {

            }
        });
    }

    /**
     * The progress bar is hidden again by onPageFinished in web mode or by onImageReady in drawee
     * mode. The size probe runs asynchronously, so the view may be resized after the content has
     * started loading.
     */
    public void showMedia(int position, String thumbnail, String url) {
        this.position = position;
        progressBar.setVisibility(VISIBLE);
        loadDefaultImage(thumbnail);
        setGifWidthAndHeight(url);
        updateDisplay(url);
    }

    /**
     * Exactly one of the web view and the drawee is visible at a time, matching the loader that is
     * used.
     */
    private void updateDisplay(String url) {
        webView.setVisibility(useWebView ? VISIBLE : GONE);
        gifImage.setVisibility(useWebView ? GONE : VISIBLE);
        if (useWebView) {
            loadHtml(url);
        } else {
            setGifAnim(url);
        }
    }

    /**
     * Child views and back history left by the previous item are cleared before the new page is
     * loaded.
     */
    private void loadHtml(String url) {
        webView.removeAllViews();
        webView.clearHistory();
        String data = buildHtml(url);
        webView.loadData(data, "text/html", "UTF-8");
        webView.loadData(data, "text/html", "UTF-8");
    }

    /**
     * Only applies in drawee mode; a hidden view or web mode leaves playback alone.
     */
    public void resumeAnimation() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (useWebView) {
            return;
        }

        // Each check guards the next one, so the cast and the animatable call are reached only for
        // a pipeline controller that has an animation that is currently stopped.
        boolean isStopped = gifImage.getController() != null
                && gifImage.getController() instanceof PipelineDraweeController
                && gifImage.getController().getAnimatable() != null
                && !gifImage.getController().getAnimatable().isRunning();
        if (isStopped) {
            DraweeAnimationManager.getInstance().playAnimation((PipelineDraweeController) gifImage.getController());
        }
    }

    /**
     * Passing the old controller lets Fresco reuse it instead of building a new one for every
     * item. Autoplay is switched off, so frames advance only when DraweeAnimationManager is asked
     * to play them.
     */
    private void setGifAnim(String url) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setOldController(gifImage.getController());
        PipelineDraweeController controller = (PipelineDraweeController) builder
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        onImageReady(id, (ImageInfo) imageInfo, animatable);
                    }

                    // Once the final image is set, the progress bar is hidden and a synthetic
                    // scroll event with a false flag is sent, so the GIF starts at once if it is
                    // already in view.
                    public void onImageReady(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        progressBar.setVisibility(GONE);
                        onScrollStateChanged(new CountFlagPair(0, false));
                    }
                })
                .setAutoPlayAnimations(false)
                .build();
        gifImage.setController(controller);
    }

    /**
     * The thumbnail drawee is stretched to fill this layout before its URI is set.
     */
    private void loadDefaultImage(String thumbnail) {
        ViewGroup.LayoutParams params = defaultImage.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultImage.requestLayout();
        defaultImage.setImageURI(thumbnail);
    }

    /**
     * The URL stored as this view's tag identifies the item the request belongs to; a later
     * showMedia call overwrites it.
     */
    private void setGifWidthAndHeight(final String url) {
        setTag(url);
        // Bytes 6-9 of a GIF header hold the logical screen width and height (little-endian)
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=6-9")
                .get()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // The callbacks run on an OkHttp worker thread, not the UI thread. A failed request leaves
        // the current size unchanged.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // A server that ignores the Range header returns the whole file, so any body that
                // is not exactly four bytes is ignored.
                if (bytes == null || bytes.length != 4) {
                    return;
                }
                // Masking with 0xff turns signed bytes into 0..255 before they are combined.
                short low = (short) (bytes[0] & 0xff);
                short high = (short) (bytes[1] & 0xff);
                // Low byte first: bytes 0x40 0x01 give 64 + 256 = 320. The short cast wraps any
                // value above 32767 to a negative number.
                final short width = (short) (Math.abs(low) + (high << 8));
                final short height = (short) (((((short) (bytes[3] & 0xff)) << 8) + ((short) (bytes[2] & 0xff))));
                // If the view was rebound to another URL while the request was in flight, the
                // stale size is dropped.
                if (!getTag().equals(url)) {
                    return;
                }
                // Layout changes must happen on the UI thread, so the resize is posted to this
                // view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        adjustSize(width, height);
                    }
                });
            }
        });
    }

    /**
     * The available width is the screen width minus 20dp. With a 1080px screen at 3x density it is
     * 1080 - 60 = 1020.
     */
    private void adjustSize(short width, short height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int screenWidth = ScreenUtil.getDisplayMetrics(getContext()).widthPixels;
        int margin = DensityUtil.dp2px(getContext(), 20.0F);
        int realWidth = screenWidth - margin;
        // Wider than tall: full width, height scaled, e.g. 400x200 gives height 1020*200/400 =
        // 510. Otherwise the height is pinned to the available width and the width is scaled, e.g.
        // 200x400 gives width 510 and height 1020.
        if (width > height) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = realWidth * height / width;
        } else {
            params.width = realWidth * width / height;
            params.height = realWidth;
        }
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registering on attach and unregistering on detach keeps the subscription tied to the window
     * lifetime, so detached views receive no scroll events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. Plays only when the pair's flag is false, the view and its
     * ancestors are shown, and the viewport rule passes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollStateChanged(CountFlagPair pair) {
        if (pair != null && !pair.getFlag() && isShown()) {
            boolean canAutoPlay = isInViewport();
            if (canAutoPlay) {
                DraweeAnimationManager.getInstance().playAnimation((PipelineDraweeController) gifImage.getController());
            }
        }
    }

    /**
     * The first item in the list only needs its top below the header; every other item needs the
     * screen's vertical center inside it.
     */
    private boolean isInViewport() {
        if (position != 0) {
            return isCenterInView();
        }

        return isTopBelowHeader();
    }

    /**
     * A top at y = 0 is treated as visible.
     */
    private boolean isTopBelowHeader() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (location[1] == 0) {
            return true;
        }

        // Header bottom is 60dp plus the status bar, minus a 50px allowance. At 3x density with a
        // 72px status bar: 180 + 72 - 50 = 202, so a top at 300 passes and a top at 100 does not.
        int bottom = DensityUtil.dp2px(getContext(), 60.0F) + ScreenUtil.getStatusBarHeight(getContext());
        int threshold = bottom - 50;
        return location[1] > threshold;
    }

    /**
     * The check is strict on both edges. With a 2340px screen the center is 1170, so a view at top
     * 900 with height 600 passes (900 < 1170 < 1500).
     */
    private boolean isCenterInView() {
        int screenCenterY = ScreenUtil.getDisplayMetrics(getContext()).heightPixels / 2;
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (location[1] < screenCenterY && screenCenterY < location[1] + getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * The doubled percent signs are literal CSS percentages for String.format; the single %s is
     * the image address. A null address is formatted as the text "null".
     */
    private String buildHtml(String picture) {
        String content = "<!DOCTYPE html>\n" +
                "    <html lang=\"en\">\n" +
                "    <head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=0\" />\n" +
                "    <title></title>\n" +
                "    <style>\n" +
                "    * {margin: 0;padding: 0;}\n" +
                "    .box { width: 100%%; height: 100%%; margin: 0; background-color: #00000000; overflow: hidden; resize: both; }\n" +
                "    .box > img {width: 100%%; height: 100%%; background-color: #000000;}\n" +
                "    .box > video {width: 100%%; height: 100%%; background-color: #F5F5F7;}\n" +
                "    .cover { object-fit: contain; }\n" +
                "    </style>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <div class=\"box\">\n" +
                "\t\t<img src=\"%s\" class=\"cover\"/>\n" +
                "    </div>\n" +
                "    </body>\n" +
                "    </html>";
        // Escape the address so it cannot break out of the src attribute
        return String.format(content, picture == null ? null : TextUtils.htmlEncode(picture));
    }
}
