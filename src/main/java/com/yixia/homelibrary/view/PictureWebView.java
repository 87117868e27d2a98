/*
 * Shows one picture from a url and picks how to draw it from the url's ending. A gif url goes to a
 * Fresco controller with autoplay off. A jpg or png url is loaded as a bitmap and placed in the
 * drawee view. Any other url is wrapped in a small HTML page and loaded into the web view. The
 * drawee view's tag holds the url requested last, so an asynchronous bitmap callback can tell
 * whether its result is still wanted. A label over the picture marks gif and long pictures, and
 * clicks on the drawee view go to the listener along with the clickData.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.util.BitmapUtil;
import com.yixia.homelibrary.web.WebView;

import tv.garvoza.base.util.ResourceUtil;

public class PictureWebView extends FrameLayout {
    private Context context;
    private WebView webView;
    private SimpleDraweeView photoView;
    private TextView typeView;

    /**
     * Replaced on each showPicture call. It is passed to the click listener, and showBitmap also
     * tests it for a gif ending.
     */
    private String clickData;
    private PictureClickListener listener;

    public PictureWebView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PictureWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_layout_picture, this);
        webView = (WebView) findViewById(R.id.web_view);
        photoView = (SimpleDraweeView) findViewById(R.id.iv_photo);
        typeView = (TextView) findViewById(R.id.tv_photo_type);
        setupClickListener();
    }

    private void setupClickListener() {
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureClick(v, clickData);
                }
            }
        });
    }

    /**
     * The url must not be null, since endsWith is called on it. The checks are case-sensitive and
     * look only at the last characters. So "a.GIF", or ".jpg" followed by a query string, falls
     * through to the web view branch.
     */
    public void showPicture(String url, String clickData) {
        this.clickData = clickData;
        if (url.endsWith("gif")) {
            photoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            setGifAnim(url);
        } else if (url.endsWith("jpg") || url.endsWith("png")) {
            photoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            loadBitmap(url);
        } else {
            photoView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            String htmlData = buildHtmlPage(url);
            webView.loadData(htmlData, "text/html", "UTF-8");
            webView.loadData(htmlData, "text/html", "UTF-8");

            // The type label only describes drawee pictures, so it is hidden for web pages. Setting
            // the tag makes any pending loadBitmap callback discard its result.
            photoView.setTag(url);
            typeView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a page whose one img fills the box and is cropped with object-fit cover. The doubled
     * percent signs are format escapes that become literal percent signs in the CSS.
     */
    private String buildHtmlPage(String url) {
        // the url is placed inside an HTML attribute, so it is escaped first
        return String.format("<!DOCTYPE html>\n" +
                "    <html lang=\"en\">\n" +
                "    <head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=0\" />\n" +
                "    <title></title>\n" +
                "    <style>\n" +
                "    * {margin: 0;padding: 0;}\n" +
                "    .box { width: 100%%; height: 100%%; margin: 0; background-color: #F5F5F7; overflow: hidden; resize: both; }\n" +
                "    .box > img {width: 100%%; height: 100%%; background-color: #F5F5F7;}\n" +
                "    .box > video {width: 100%%; height: 100%%; background-color: #F5F5F7;}\n" +
                "    .cover { object-fit: cover; }\n" +
                "    </style>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <div class=\"box\">\n" +
                "\t\t<img src=\"%s\" class=\"cover\"/>\n" +
                "    </div>\n" +
                "    </body>\n" +
                "    </html>", url == null ? null : TextUtils.htmlEncode(url));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    /**
     * Setting the tag first marks this url as the current one, so a callback from an earlier
     * request sees a different tag. An empty url returns after only hiding the label, and leaves
     * the previous image in place.
     */
    private void loadBitmap(final String url) {
        photoView.setTag(url);
        typeView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadBitmap(context, url, null, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    // the view was reused for another url meanwhile
                    if (!photoView.getTag().equals(url)) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }

                    // The size and ratio are read from the untrimmed bitmap, before trimBitmap
                    // runs.
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    // Example: 400x1200 gives 2000 < 2400, so the picture is long. 400x1000 gives
                    // 2000 < 2000, which is false, so a ratio of exactly 2.5 is not long.
                    final boolean isLong;
                    // A bitmap with a zero dimension is never shown, and the label stays hidden.
                    if (width < 1 || height < 1) {
                        return;
                    }
                    // taller than 2.5 times its width counts as a long picture
                    isLong = width * 5 < height * 2;

                    final Bitmap trimmed = BitmapUtil.trimBitmap(bitmap);

                    // post queues the display step on the view's UI thread, whatever thread
                    // delivered the callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showBitmap(trimmed, isLong);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * The cast means the drawee view's parent in the layout must be a RelativeLayout, or it
     * throws. The long label wins over the gif label when both apply. isGif comes from clickData,
     * not from the url.
     */
    private void showBitmap(Bitmap bitmap, boolean isLong) {
        if (bitmap == null) {
            return;
        }
        boolean isGif = !TextUtils.isEmpty(clickData) && (clickData.endsWith("gif"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        photoView.requestLayout();

        if (isLong) {
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(ResourceUtil.getString(R.string.home_photo_type_long));
        } else if (isGif) {
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(ResourceUtil.getString(R.string.home_photo_type_gif));
        } else {
            typeView.setVisibility(View.GONE);
        }
        photoView.setImageBitmap(bitmap);
    }



    private void setGifAnim(String url) {
        // With autoplay off, the gif does not animate by itself. Passing the old controller lets
        // Fresco reuse it.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().
                setUri(url).setOldController(photoView.getController()).
                setAutoPlayAnimations(false).
                build();
        photoView.setController(controller);
        // Setting the tag to this url makes a pending bitmap callback for another url drop its
        // result.
        photoView.setTag(url);
        typeView.setVisibility(View.VISIBLE);
        typeView.setText(ResourceUtil.getString(R.string.home_photo_type_gif));
    }



    public interface PictureClickListener {
        void onPictureClick(View view, String clickUrl);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops click forwarding.
     */
    public void setPictureClickListener(PictureClickListener listener) {
        this.listener = listener;
    }

}
