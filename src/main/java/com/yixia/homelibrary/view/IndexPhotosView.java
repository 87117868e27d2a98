/*
 * Lays out a feed item's media from a list of SourceBean entries, either as one large item or as a
 * grid of up to nine PictureWebView cells in three rows. setData is the entry point: an empty list
 * hides the view, one entry goes to showSingleMedia, and more entries size the grid in setHieght
 * and fill the cells in setPhotos. A single entry is shown through GifView if its URL ends in gif,
 * through a loaded and trimmed bitmap if it ends in jpg or png, and otherwise through an HTML page
 * in a WebView. Every click, from a grid cell or from the single view, goes to onPictureClick,
 * which opens ViewPagerActivity with all the URLs in the list.
 */
package com.yixia.homelibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.base.prefs.DensityUtil;
import com.yixia.hflbaselibrary.bean.SourceBean;
import com.yixia.homelibrary.R;
import com.yixia.homelibrary.activity.ViewPagerActivity;
import com.yixia.homelibrary.util.BitmapUtil;
import com.yixia.homelibrary.web.WebView;

import java.util.ArrayList;
import java.util.List;

import tv.garvoza.base.util.ResourceUtil;
import tv.garvoza.base.util.ScreenUtil;

public class IndexPhotosView extends LinearLayout implements PictureWebView.PictureClickListener {
    private Context context;
    /**
     * Last list passed to setData; click handling reads it, so clicks before the first setData
     * return early in onPictureClick.
     */
    private List<SourceBean> sources;
    private ImageView singleImage;
    private TextView typeLabel;
    private WebView webView;
    private GifView gifView;
    private LinearLayout moreLayout;
    private FrameLayout oneLayout;
    private LinearLayout photoLayout1;
    private LinearLayout photoLayout2;
    private LinearLayout photoLayout3;
    private PictureWebView photo1;
    private PictureWebView photo2;
    private PictureWebView photo3;
    private PictureWebView photo4;
    private PictureWebView photo5;
    private PictureWebView photo6;
    private PictureWebView photo7;
    private PictureWebView photo8;
    private PictureWebView photo9;

    public IndexPhotosView(Context context) {
        super(context);
        init(context);
    }

    public IndexPhotosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_layout_photos, this);
        bindViews();
        setListeners();
    }

    /**
     * Photos 1-9 fill the three photo rows in order, three per row, as setHieght and setPhotos
     * expect.
     */
    private void bindViews() {
        photo1 = findViewById(R.id.iv_photo1);
        photo2 = findViewById(R.id.iv_photo2);
        photo3 = findViewById(R.id.iv_photo3);
        photo4 = findViewById(R.id.iv_photo4);
        photo5 = findViewById(R.id.iv_photo5);
        photo6 = findViewById(R.id.iv_photo6);
        photo7 = findViewById(R.id.iv_photo7);
        photo8 = findViewById(R.id.iv_photo8);
        photo9 = findViewById(R.id.iv_photo9);
        photoLayout1 = findViewById(R.id.layout_photo1);
        photoLayout2 = findViewById(R.id.layout_photo2);
        photoLayout3 = findViewById(R.id.layout_photo3);
        oneLayout = findViewById(R.id.latoyt_one);
        moreLayout = findViewById(R.id.parent_more);
        webView = findViewById(R.id.web_view_one);
        gifView = findViewById(R.id.view_gifview);
        typeLabel = findViewById(R.id.tv_photo_type_one);
        singleImage = findViewById(R.id.iv_img);
    }

    private void setListeners() {
        photo1.setPictureClickListener(this);
        photo2.setPictureClickListener(this);
        photo3.setPictureClickListener(this);
        photo4.setPictureClickListener(this);
        photo5.setPictureClickListener(this);
        photo6.setPictureClickListener(this);
        photo7.setPictureClickListener(this);
        photo8.setPictureClickListener(this);
        photo9.setPictureClickListener(this);
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClick(v);
            }
        });
        singleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClick(v);
            }
        });
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClick(v);
            }
        });
    }

    /**
     * The single-item views always open the viewer at the first source's URL. Tapping also
     * restarts a stopped GIF in drawee mode.
     */
    private void onPhotoClick(View v) {
        onPictureClick(v, sources.get(0).getUrl());
        if (gifView != null) {
            gifView.resumeAnimation();
        }
    }

    /**
     * A null or empty list hides the whole view and keeps the previous sources.
     */
    public void setData(int position, List<SourceBean> list) {
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        this.sources = list;
        // Clearing the tag drops a single bitmap still on its way for the previous item; only the
        // jpg/png branch sets it again.
        singleImage.setTag(null);
        // Exactly one entry uses the single-media frame; two or more use the grid and hide that
        // frame.
        if (list.size() == 1) {
            oneLayout.setVisibility(VISIBLE);
            moreLayout.setVisibility(GONE);
            // 显示单图
            showSingleMedia(position, list.get(0).getThumbnail(), list.get(0).getUrl());
        } else {
            oneLayout.setVisibility(GONE);
            moreLayout.setVisibility(VISIBLE);
            setHieght(list);
            setPhotos(list);
        }
    }

    /**
     * Precondition: this view's layout params must be LinearLayout.LayoutParams and moreLayout's
     * must be FrameLayout.LayoutParams, or the casts throw. The usable width is the display width
     * minus this view's side margins.
     */
    private void setHieght(List<SourceBean> list) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        FrameLayout.LayoutParams moreParams = (FrameLayout.LayoutParams) moreLayout.getLayoutParams();
        int screenWidth = ScreenUtil.getDisplayMetrics(getContext()).widthPixels - layoutParams.leftMargin - layoutParams.rightMargin;
        if (list.size() == 1) {
            SourceBean sourceBean = list.get(0);
            if (sourceBean != null && sourceBean.getHeight() != 0 && sourceBean.getWidth() != 0) {
                moreParams.height = screenWidth * sourceBean.getHeight() / sourceBean.getWidth();
            } else {
                String url = sourceBean.getUrl();
                if (!TextUtils.isEmpty(url) && (url.endsWith("jpg") || url.endsWith("png"))) {
                    // 不确定图片大小
                    moreParams.height = LayoutParams.WRAP_CONTENT;
                } else if (Build.MODEL.equals("vivo Y31A")) {
                    moreParams.height = screenWidth;
                } else {
                    moreParams.height = LayoutParams.WRAP_CONTENT;
                }
            }
            photoLayout2.setVisibility(GONE);
            photoLayout3.setVisibility(GONE);
        } else if (list.size() == 2) {
            moreParams.height = screenWidth / 2;
            photoLayout2.setVisibility(GONE);
            photoLayout3.setVisibility(GONE);
        } else if (list.size() == 3) {
            moreParams.height = screenWidth / 3;
            photoLayout2.setVisibility(GONE);
            photoLayout3.setVisibility(GONE);
        } else if (list.size() == 4) {
            moreParams.height = screenWidth;
            photoLayout2.setVisibility(VISIBLE);
            photoLayout3.setVisibility(GONE);
        } else if (list.size() < 7) {
            moreParams.height = screenWidth * 2 / 3;
            photoLayout2.setVisibility(VISIBLE);
            photoLayout3.setVisibility(GONE);
        } else if (list.size() > 6) {
            moreParams.height = screenWidth;
            photoLayout2.setVisibility(VISIBLE);
            photoLayout3.setVisibility(VISIBLE);
        }
        moreLayout.requestLayout();
    }

    /**
     * Entries past the ninth are never shown. Each cell gets its list index or null when the list
     * is too short; bindPhoto decides how an empty cell is hidden.
     */
    private void setPhotos(List<SourceBean> list) {
        if (list == null) {
            return;
        }
        int size = list.size();
        // Four photos become a 2x2 block: photo3 and photo6 are given null and a size of 2, so
        // they are removed, leaving items 0-1 in the first row and items 2-3 in photo4 and photo5.
        if (size == 4) {
            bindPhoto(photo1, list.get(0).getThumbnail(), size, list.get(0).getUrl());
            bindPhoto(photo2, size > 1 ? list.get(1).getThumbnail() : null, size, size > 1 ? list.get(1).getUrl() : null);
            bindPhoto(photo3, null, 2, null);
            bindPhoto(photo4, list.get(2).getThumbnail(), size, size > 2 ? list.get(2).getUrl() : null);
            bindPhoto(photo5, list.get(3).getThumbnail(), size, size > 3 ? list.get(3).getUrl() : null);
            bindPhoto(photo6, size > 5 ? list.get(5).getThumbnail() : null, 2, size > 5 ? list.get(5).getUrl() : null);
            bindPhoto(photo7, size > 6 ? list.get(6).getThumbnail() : null, size, size > 6 ? list.get(6).getUrl() : null);
            bindPhoto(photo8, size > 7 ? list.get(7).getThumbnail() : null, size, size > 7 ? list.get(7).getUrl() : null);
            bindPhoto(photo9, size > 8 ? list.get(8).getThumbnail() : null, size, size > 8 ? list.get(8).getUrl() : null);
        } else {
            bindPhoto(photo1, list.get(0).getThumbnail(), size, list.get(0).getUrl());
            bindPhoto(photo2, size > 1 ? list.get(1).getThumbnail() : null, size, size > 1 ? list.get(1).getUrl() : null);
            bindPhoto(photo3, size > 2 ? list.get(2).getThumbnail() : null, size, size > 2 ? list.get(2).getUrl() : null);
            bindPhoto(photo4, size > 3 ? list.get(3).getThumbnail() : null, size, size > 3 ? list.get(3).getUrl() : null);
            bindPhoto(photo5, size > 4 ? list.get(4).getThumbnail() : null, size, size > 4 ? list.get(4).getUrl() : null);
            bindPhoto(photo6, size > 5 ? list.get(5).getThumbnail() : null, size, size > 5 ? list.get(5).getUrl() : null);
            bindPhoto(photo7, size > 6 ? list.get(6).getThumbnail() : null, size, size > 6 ? list.get(6).getUrl() : null);
            bindPhoto(photo8, size > 7 ? list.get(7).getThumbnail() : null, size, size > 7 ? list.get(7).getUrl() : null);
            bindPhoto(photo9, size > 8 ? list.get(8).getThumbnail() : null, size, size > 8 ? list.get(8).getUrl() : null);
        }
    }

    /**
     * With no thumbnail, a cell is removed when fewer than three items exist, and otherwise kept
     * INVISIBLE so that it still takes its share of the row. With five photos, for example, photo6
     * stays INVISIBLE and the second row keeps the same cell widths as the first.
     */
    private void bindPhoto(PictureWebView photo, String thumbnail, int haveSize, String url) {
        if (TextUtils.isEmpty(thumbnail)) {
            if (haveSize < 3) {
                photo.setVisibility(GONE);
            } else {
                photo.setVisibility(INVISIBLE);
            }
        } else {
            photo.setVisibility(VISIBLE);
            photo.showPicture(thumbnail, url);
        }
    }

    /**
     * 加载单张图片 - Bitmap加载
     */
    private void loadSingleBitmap(final String url) {
        // The tag marks which URL the image view currently expects, so results from earlier loads
        // can be recognised and dropped.
        singleImage.setTag(url);
        typeLabel.setVisibility(GONE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new ImageLoader().loadBitmap(context, url, null, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A bitmap that arrives after the view was rebound to another URL is recycled and
                // discarded.
                if (bitmap == null) {
                    return;
                }
                if (!url.equals(singleImage.getTag())) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width < 1 || height < 1) {
                    return;
                }
                // True when the height is more than 2.5 times the width: 400x1200 gives 2000 <
                // 2400 (long), 400x900 gives 2000 < 1800 (not long). It is taken from the
                // untrimmed bitmap, while showBitmap sizes from the trimmed one.
                boolean isBigSize = width * 5 < height * 2;
                Bitmap trimmed = BitmapUtil.trimBitmap(bitmap);
                // Layout and image changes are posted to this view's UI thread, and skipped if the
                // view was rebound meanwhile.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(singleImage.getTag())) {
                            showBitmap(trimmed, isBigSize);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 加载单张图片
     */
    public void showSingleMedia(int position, String thumbnail, String url) {
        // An empty URL returns before anything changes, so the frame keeps whatever the previous
        // item showed.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) oneLayout.getLayoutParams();
        // The type is chosen by case-sensitive URL suffix, so a URL ending in "GIF" or "jpeg"
        // falls through to the web page branch.
        if (url.endsWith("gif")) {
            singleImage.setVisibility(GONE);
            gifView.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
            typeLabel.setVisibility(VISIBLE);
            typeLabel.setText(ResourceUtil.getString(R.string.home_photo_type_gif));
            // gif
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.MATCH_PARENT;
            gifView.showMedia(position, thumbnail, url);
        } else if (url.endsWith("jpg") || url.endsWith("png")) {
            // 长图处理
            params.height = LayoutParams.WRAP_CONTENT;
            singleImage.setVisibility(VISIBLE);
            gifView.setVisibility(GONE);
            webView.setVisibility(GONE);
            singleImage.setImageResource(0);
            loadSingleBitmap(url);
        } else {
            singleImage.setVisibility(GONE);
            gifView.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
            // Before the first layout the width is 0, so it is estimated as the screen width minus
            // 20dp. The box is square, and the width is converted to dp for the CSS because the
            // page's viewport is device-width: 1020px at 3x density gives a 340x340 box.
            int webViewWidth = getWidth();
            if (webViewWidth == 0) {
                webViewWidth = ScreenUtil.getDisplayMetrics(getContext()).widthPixels - DensityUtil.dp2px(context, 20.0F);
            }
            params.width = LayoutParams.MATCH_PARENT;
            params.height = webViewWidth;
            int displayWidth = DensityUtil.px2dip(context, webViewWidth);
            loadWebPage(displayWidth, displayWidth, url);
            typeLabel.setVisibility(GONE);
        }
        requestLayout();
    }

    /**
     * The width and height are written into the CSS box as px values, so they must already be in
     * dp.
     */
    private void loadWebPage(int width, int height, String url) {
        String data = buildHtml(width, height, url);
        webView.loadData(data, "text/html", "UTF-8");
        webView.loadData(data, "text/html", "UTF-8");
    }

    private String buildHtml(int width, int height, String url) {
        String content = "<!DOCTYPE html>\n" +
                "    <html lang=\"en\">\n" +
                "    <head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=0\" />\n" +
                "    <title></title>\n" +
                "    <style>\n" +
                "    * {margin: 0;padding: 0;}\n" +
                "    .box { width: %spx; height: %spx; margin: 0; background-color: #F5F5F7; overflow: hidden; resize: both; }\n" +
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
        return String.format(content, width, height, url == null ? null : TextUtils.htmlEncode(url));
    }

    /**
     * Called on the UI thread through post. The long-image label is only ever turned on here;
     * loadSingleBitmap hides it before each load.
     */
    private void showBitmap(Bitmap bitmap, boolean bigSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (bigSize) {
            typeLabel.setVisibility(VISIBLE);
            typeLabel.setText(ResourceUtil.getString(R.string.home_photo_type_long));
        }

        // Uses the same width fallback as the web branch, since the view may not have been laid
        // out yet.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) oneLayout.getLayoutParams();
        int layoutWidth = getWidth();
        if (layoutWidth == 0) {
            layoutWidth = ScreenUtil.getDisplayMetrics(getContext()).widthPixels - DensityUtil.dp2px(context, 20.0F);
        }
        // With a layout width of 1020: 800x600 is wide, so its height becomes 765; 400x1200 is
        // long, so it gets a full-width 1020 square; 600x900 is tall, so it gets width 680 and
        // height 1020.
        if (width > height) {
            // 横图
            params.width = LayoutParams.MATCH_PARENT;
            params.height = layoutWidth * height / width;
        } else if (width * 5 < height * 2) {
            // 长图
            params.width = LayoutParams.MATCH_PARENT;
            params.height = layoutWidth;
        } else {
            // 竖图
            params.width = layoutWidth * width / height;
            params.height = layoutWidth;
        }
        oneLayout.requestLayout();
        singleImage.setImageBitmap(bitmap);
    }

    @Override
    public void onPictureClick(View v, String url) {
        if (sources == null || sources.size() == 0) {
            return;
        }

        // pictures and displays stay index-aligned: entries without a URL are skipped in both
        // lists, and a thumbnail is added even if it is null.
        ArrayList<String> pictures = new ArrayList<>();
        ArrayList<String> displays = new ArrayList<>();
        for (SourceBean source : sources) {
            String sourceUrl = source.getUrl();
            if (TextUtils.isEmpty(sourceUrl)) {
                continue;
            }
            pictures.add(sourceUrl);
            displays.add(source.getThumbnail());
        }
        // The first match wins when URLs repeat. A URL not in the list gives -1, and that value is
        // passed on to the activity unchanged.
        int position = pictures.indexOf(url);
        ViewPagerActivity.start(context, pictures, displays, position);
    }
}
