/*
 * Shows a preview of a shared post and, when any share icon is tapped, saves an image of a second,
 * share-styled card to the device gallery. initOnCreate reads the post as a RecommendBean from the
 * "bean" intent extra. initViews looks up the views that initData and initListeners use, so it
 * must run before them. initData fills the visible page with the title, the photo list, a blurred
 * background from the first photo's thumbnail, and either the featured comment or a no-comment
 * icon, then starts the entry animations. Each share tap runs showShareOptions, which fills the
 * card and schedules a message on handler; when the message arrives, saveScreenshot draws the card
 * into a JPEG.
 */
package com.yixia.sharelibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.base.image.BitmapCallback;
import com.yixia.base.image.ImageLoader;
import com.yixia.base.toast.ToastUtils;
import com.yixia.hflbaselibrary.bean.GodComment;
import com.yixia.hflbaselibrary.bean.MemberInfo;
import com.yixia.hflbaselibrary.bean.RecommendBean;
import com.yixia.hflbaselibrary.bean.SourceBean;
import com.yixia.hflbaselibrary.image.DefaultHeaderLoader;
import com.yixia.hflbaselibrary.image.ImageBlur;
import com.yixia.sharelibrary.PhotoListView;
import com.yixia.sharelibrary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import tv.garvoza.base.base.AppBaseActivity;
import tv.garvoza.base.util.ResourceUtil;

public class SharePhotosPreviewActivity extends AppBaseActivity {
    private TextView cancelText;
    private ImageView background;

    private PhotoListView photoList;
    private TextView titleText;
    private ImageView noCommentIcon;

    private RelativeLayout commentLayout;
    private SimpleDraweeView headerImage;
    private TextView messageText;
    private TextView likeAndCommentText;
    private TextView contentText;

    private ImageView shareWeiboIcon;
    private ImageView shareWechatIcon;
    private ImageView shareWechatCircleIcon;
    private ImageView shareQqIcon;
    private ImageView shareQzoneIcon;
    private View shareLayout;
    private RelativeLayout shareMessageLayout;
    private ImageView tag2Icon;
    private ImageView tagIcon;
    private View tagView;
    private HorizontalScrollView shareScroll;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.share_activity_sharephotos_preview;
    }

    @Override
    protected boolean initOnCreate() {
        // May be null if the extra is missing. initData, showShareOptions and both bind methods
        // return early in that case.
        recommend = getIntent().getParcelableExtra("bean");
        return true;
    }

    @Override
    protected void initViews() {
        // Uses the same animation pair that the cancel button applies when closing.
        overridePendingTransition(R.anim.anim_activity_in_trans, R.anim.anim_activity_out_trans);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        background = (ImageView) findViewById(R.id.iv_bg);
        photoList = (PhotoListView) findViewById(R.id.layout_photos);
        titleText = (TextView) findViewById(R.id.tv_txt);
        noCommentIcon = (ImageView) findViewById(R.id.iv_no_comment);

        commentLayout = (RelativeLayout) findViewById(R.id.layout_comment);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
        messageText = (TextView) findViewById(R.id.tv_message);
        likeAndCommentText = (TextView) findViewById(R.id.tv_liekandcomment);
        contentText = (TextView) findViewById(R.id.tv_content);

        shareWeiboIcon = (ImageView) findViewById(R.id.iv_wb);
        shareWechatIcon = (ImageView) findViewById(R.id.iv_wx);
        shareWechatCircleIcon = (ImageView) findViewById(R.id.iv_wx_circle);
        shareQqIcon = (ImageView) findViewById(R.id.iv_qq);
        shareQzoneIcon = (ImageView) findViewById(R.id.iv_qzone);
        shareLayout = findViewById(R.id.layout_share);

        shareScroll = (HorizontalScrollView) findViewById(R.id.sv_share);
        shareMessageLayout = (RelativeLayout) findViewById(R.id.layout_share_message);

        tag2Icon = (ImageView) findViewById(R.id.iv_tag2);
        tagIcon = (ImageView) findViewById(R.id.iv_tag);
        tagView = findViewById(R.id.view_tag);
        progressBar = (ProgressBar) findViewById(R.id.view_progress);
    }

    private RecommendBean recommend;

    @Override
    protected void initData() {
        if (recommend == null) {
            return;
        }

        titleText.setText(recommend.getTitle());

        List<SourceBean> sources = recommend.getSource();
        // setPhotos sizes rows from getWidth(), which is 0 before the first layout pass. The 100
        // ms delay gives the list time to be laid out. The source list is read again when the
        // runnable runs.
        photoList.postDelayed(new Runnable() {
            @Override
            public void run() {
                photoList.setPhotos(recommend.getSource());
            }
        }, 100);

        if (sources != null && sources.size() > 0) {
            String blurUrl = sources.get(0).getThumbnail();
            // The blur runs only on API 17 and later, and only when the first photo has a
            // non-empty thumbnail; otherwise the background is left unchanged.
            if (!TextUtils.isEmpty(blurUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                blurBackground(blurUrl);
            }
        }

        GodComment comment = recommend.getComment();
        // The comment block is shown only for a comment of type 1 whose content has is_sup equal
        // to 1. A null anywhere along the chain falls through to the no-comment icon.
        if (comment != null
                && comment.getType() == 1
                && comment.getContent() != null
                && comment.getContent().getIs_sup() == 1) {
            commentLayout.setVisibility(View.VISIBLE);
            bindCommentView();
        } else {
            noCommentIcon.setVisibility(View.VISIBLE);
        }

        animateTag2();
        animateShareMessage();
        animateShareButtons();
    }

    private void animateTag2() {
        // TranslateAnimation offsets are in pixels, so the tag drops in from 50 px above its place
        // over half a second.
        Animation anim = new TranslateAnimation(0, 0, -50, 0);
        anim.setDuration(500);
        tag2Icon.startAnimation(anim);
    }

    private void animateShareMessage() {
        // One Animation instance is shared by three views, so they slide down together from 1500
        // px above over one second.
        Animation anim = new TranslateAnimation(0, 0, -1500, 0);
        anim.setDuration(1000);
        shareMessageLayout.startAnimation(anim);
        tagIcon.startAnimation(anim);
        tagView.startAnimation(anim);
    }

    private void animateShareButtons() {
        // This mirrors animateShareMessage, rising from 1500 px below, and applies to the cancel
        // text and the share icon row.
        Animation anim = new TranslateAnimation(0, 0, 1500, 0);
        anim.setDuration(1000);
        cancelText.startAnimation(anim);
        shareScroll.startAnimation(anim);
    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_activity_in_trans, R.anim.anim_activity_out_trans);
            }
        });

        // All five share icons run the same showShareOptions path.
        shareWeiboIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });
        shareQzoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });
        shareWechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });
        shareWechatCircleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });
        shareQqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareOptions();
            }
        });

        // Called when setPhotos clips the page's photo list, and reveals the iv_more view.
        photoList.setShowMoreListener(new PhotoListView.OnShowMoreListener() {
            @Override
            public void onShowMore() {
                findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the page's comment block from the comment author's member info. It stops early when
     * any link in the chain recommend, comment, content, member info is null.
     */
    private void bindCommentView() {
        if (recommend == null
                || recommend.getComment() == null
                || recommend.getComment().getContent() == null
                || recommend.getComment().getContent().getMember_info() == null) {
            return;
        }

        MemberInfo memberInfo = recommend.getComment().getContent().getMember_info();

        DefaultHeaderLoader.setHeaderImage(memberInfo.getAvatar(), headerImage);
        messageText.setText(memberInfo.getNickname() + " " + recommend.getRecommend_time());
        contentText.setText(recommend.getComment().getContent().getContent());
        // The likeAndCommentNum format takes the ups count first, then the downs count.
        likeAndCommentText.setText(String.format(ResourceUtil.getString(R.string.likeAndCommentNum),
                recommend.getComment().getContent().getUps(), recommend.getComment().getContent().getDowns()));
    }

    // Loads the thumbnail and shows a blurred copy of it as the background.
    private void blurBackground(String blurUrl) {
        // The callback may arrive after the activity has started finishing; in that case the
        // bitmap is recycled unused.
        new ImageLoader().loadBitmap(context, blurUrl, null, new BitmapCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                if (isFinishing()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return;
                }

                // The loaded bitmap is recycled as soon as blurBitmap returns, and only the result
                // reaches the view.
                final Bitmap blurred = ImageBlur.blurBitmap(context, bitmap, 25F);
                bitmap.recycle();

                // runOnUiThread makes the view update happen on the main thread, whichever thread
                // delivered the callback. The finishing check is repeated because time may pass
                // before the runnable runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        background.setImageBitmap(blurred);
                    }
                });
            }

            @Override
            public void onFailure() {}
        });
    }

    /**
     * This is only an id that identifies the capture message; the same value schedules, cancels
     * and matches it.
     */
    private final int messageWhat = 17;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * handleMessage runs on that thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == messageWhat) {
                progressBar.setVisibility(View.GONE);
                // Hides the progress bar first, then captures synchronously within this message.
                saveScreenshot();
            }
        }
    };

    // Fills the share card, then saves it as an image after one second.
    private void showShareOptions() {
        if (recommend == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // The capture waits one second so the share card's images have time to load. The progress
        // bar covers that wait; another tap within it starts the wait again, so one image is saved.
        handler.removeMessages(messageWhat);
        handler.sendEmptyMessageDelayed(messageWhat, 1000);

        // All card views are looked up inside shareLayout, the view that saveScreenshot draws, not
        // in the visible page.
        SimpleDraweeView shareHeader = (SimpleDraweeView) shareLayout.findViewById(R.id.iv_userheader_s);
        TextView shareName = (TextView) shareLayout.findViewById(R.id.iv_username_s);
        PhotoListView shareList = (PhotoListView) shareLayout.findViewById(R.id.layout_photos_s);
        TextView shareText = (TextView) shareLayout.findViewById(R.id.tv_txt_s);
        ImageView shareNoComment = (ImageView) shareLayout.findViewById(R.id.iv_no_comment_s);
        RelativeLayout shareCommentLayout = (RelativeLayout) shareLayout.findViewById(R.id.layout_comment_s);

        // When the card's photo list is clipped, this reveals iv_more_s, which is looked up on the
        // whole activity.
        shareList.setShowMoreListener(new PhotoListView.OnShowMoreListener() {
            @Override
            public void onShowMore() {
                findViewById(R.id.iv_more_s).setVisibility(View.VISIBLE);
            }
        });

        MemberInfo shareHeaderInfo = recommend.getMember_info();
        if (shareHeaderInfo != null) {
            DefaultHeaderLoader.setHeaderImage(shareHeaderInfo.getAvatar(), shareHeader);
            shareName.setText(shareHeaderInfo.getNickname() + "");
        }
        shareText.setText(recommend.getTitle());
        // setPhotos clears the card's earlier rows, so repeated taps don't stack photos. It sizes
        // them from the card list's current width.
        shareList.setPhotos(recommend.getSource());

        GodComment comment = recommend.getComment();
        if (comment != null
                && comment.getType() == 1
                && comment.getContent() != null
                && comment.getContent().getIs_sup() == 1) {

            shareCommentLayout.setVisibility(View.VISIBLE);
            // Same comment test as initData, applied to the card.
            bindShareView(shareLayout);
        } else {
            shareNoComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Card counterpart of bindCommentView with the same null guard; the parameter shadows the
     * field of the same name.
     */
    private void bindShareView(View shareLayout) {
        if (recommend == null
                || recommend.getComment() == null
                || recommend.getComment().getContent() == null
                || recommend.getComment().getContent().getMember_info() == null) {
            return;
        }

        MemberInfo memberInfo = recommend.getComment().getContent().getMember_info();

        SimpleDraweeView headerView = (SimpleDraweeView) shareLayout.findViewById(R.id.iv_header_s);
        TextView messageText = (TextView) shareLayout.findViewById(R.id.tv_message_s);
        TextView contentText = (TextView) shareLayout.findViewById(R.id.tv_content_s);
        TextView likeAndCommentText = (TextView) shareLayout.findViewById(R.id.tv_liekandcomment_s);

        messageText.setText(memberInfo.getNickname() + " " + recommend.getRecommend_time());
        contentText.setText(recommend.getComment().getContent().getContent());
        likeAndCommentText.setText(String.format(ResourceUtil.getString(R.string.likeAndCommentNum),
                recommend.getComment().getContent().getUps(), recommend.getComment().getContent().getDowns()));

        DefaultHeaderLoader.setHeaderImage(memberInfo.getAvatar(), headerView);
    }

    // Renders the share card into a JPEG under DCIM and asks the media scanner to index it.
    private void saveScreenshot() {
        // Only the card's layout_content child is captured, not the whole shareLayout.
        RelativeLayout contentLayout = (RelativeLayout) shareLayout.findViewById(R.id.layout_content);
        if (contentLayout == null) {
            return;
        }

        // createBitmap throws if either size is 0: a card with no size yields no image.
        Bitmap bitmap = contentLayout.getWidth() > 0 && contentLayout.getHeight() > 0 ? Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(),
                Bitmap.Config.ARGB_8888) : null;

        if (bitmap == null) {
            ToastUtils.show(context, R.string.shareError);
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        // Re-measures and lays out the content at its current size and position, so the text and
        // rows set in showShareOptions are placed before drawing. Content taller than the current
        // height is cut off.
        contentLayout.measure(
                View.MeasureSpec.makeMeasureSpec(contentLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(contentLayout.getHeight(), View.MeasureSpec.EXACTLY)
        );
        contentLayout.layout((int) contentLayout.getX(),
                (int) contentLayout.getY(),
                (int) contentLayout.getX() + contentLayout.getMeasuredWidth(),
                (int) contentLayout.getY() + contentLayout.getMeasuredHeight());

        contentLayout.draw(canvas);

        File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Images go to DCIM/<app name>, and mkdir creates only that last folder. If the folder is
        // missing, opening the stream throws FileNotFoundException, which shows the error toast.
        File appDir = new File(destDir, ResourceUtil.getString(R.string.app_name));

        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The name is the current time in milliseconds, so each save gets a new file unless two
        // saves land in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            // Asks the media scanner to index the new file so it appears in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            showSaveSuccessDialog();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(context, R.string.shareError);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show(context, R.string.shareError);
        } finally {
            // Runs on every path once the stream is done; the bitmap is not used after this.
            bitmap.recycle();
        }
    }

    private void showSaveSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share_tip);
        builder.setMessage(R.string.shareCreatImageSucceed);

        builder.setPositiveButton(R.string.share_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog also closes the preview screen.
                finish();
            }
        });

        builder.show();
    }

    @Override
    protected void onDestroy() {
        // A capture still waiting would save and show its dialog after the screen is gone.
        handler.removeMessages(messageWhat);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String getTitleText() {
        return null;
    }
}
