/*
 * Screen that previews a recommended item and, when a share button is pressed, renders it into a
 * separate card layout and saves that card as a JPEG in the public DCIM folder. The item arrives
 * as the parcelable "bean" extra. initData fills the visible preview (title, first source's
 * thumbnail, blurred background, optional comment) and starts the entry animations. Every platform
 * button calls prepareShare, which fills the parallel "_s" views inside shareLayout and schedules
 * the delayed handler message. saveShareImage then captures shareLayout from its drawing cache,
 * writes the file, asks the media scanner to index it, and shows a dialog whose OK button finishes
 * the activity.
 */
package com.yixia.sharelibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.yixia.sharelibrary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import tv.garvoza.base.base.AppBaseActivity;
import tv.garvoza.base.util.ResourceUtil;

/**
 * 分享预览
 */
public class SharePreviewActivity extends AppBaseActivity {

    private TextView cancel;
    private ImageView background;
    private SimpleDraweeView cover;
    private TextView title;
    private ImageView noComment;
    private RelativeLayout commentLayout;
    private SimpleDraweeView header;
    private TextView message;
    private TextView likeAndComment;
    private TextView content;
    private ImageView weiboButton;
    private ImageView wechatButton;
    private ImageView wechatCircleButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private View shareLayout;
    private HorizontalScrollView shareScroll;
    private RelativeLayout shareMessageLayout;
    private ImageView tag2Image;
    private ImageView tagImage;
    private View tagView;
    private ProgressBar progress;

    /**
     * The item both the visible preview and the share card read from.
     */
    private RecommendBean recommend;

    /**
     * The message code is private to this handler. prepareShare posts it with a 1000 ms delay,
     * giving the images set in shareLayout time to load before saveShareImage captures the view.
     * Another click within that second starts the wait again, so one image is saved.
     * onDestroy removes a message still waiting.
     */
    private final int saveWhat = 17;
    /**
     * The handler is built without a Looper argument on the thread that creates the activity, so
     * handleMessage runs on that looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == saveWhat) {
                progress.setVisibility(View.GONE);
                saveShareImage();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.share_activity_share_preview;
    }

    @Override
    protected boolean initOnCreate() {
        // This is null when the extra is missing; initData and prepareShare both return early in
        // that case.
        recommend = getIntent().getParcelableExtra("bean");
        return true;
    }

    @Override
    protected void initViews() {
        overridePendingTransition(R.anim.anim_activity_in_trans,R.anim.anim_activity_out_trans);
        cancel = (TextView) findViewById(R.id.tv_cancel);
        background = (ImageView) findViewById(R.id.iv_bg);
        cover = (SimpleDraweeView) findViewById(R.id.iv_cover);
        title = (TextView) findViewById(R.id.tv_title);
        noComment = (ImageView) findViewById(R.id.iv_no_comment);
        commentLayout = (RelativeLayout) findViewById(R.id.layout_comment);
        header = (SimpleDraweeView) findViewById(R.id.iv_header);
        message = (TextView) findViewById(R.id.tv_message);
        likeAndComment = (TextView) findViewById(R.id.tv_liekandcomment);
        content = (TextView) findViewById(R.id.tv_content);
        weiboButton = (ImageView) findViewById(R.id.iv_wb);
        wechatButton = (ImageView) findViewById(R.id.iv_wx);
        wechatCircleButton = (ImageView) findViewById(R.id.iv_wx_circle);
        qqButton = (ImageView) findViewById(R.id.iv_qq);
        qzoneButton = (ImageView) findViewById(R.id.iv_qzone);
        shareLayout = findViewById(R.id.layout_share);
        shareScroll = (HorizontalScrollView) findViewById(R.id.sv_share);
        shareMessageLayout = (RelativeLayout) findViewById(R.id.layout_share_message);
        tag2Image = (ImageView) findViewById(R.id.iv_tag2);
        tagImage = (ImageView) findViewById(R.id.iv_tag);
        tagView = findViewById(R.id.view_tag);
        progress = (ProgressBar) findViewById(R.id.view_progress);
    }

    @Override
    protected void initData() {
        // Without the bean, the views keep their layout defaults and no animation runs.
        if (recommend == null){
            return;
        }
        title.setText(recommend.getTitle());

        List<SourceBean> sources = recommend.getSource();
        // Only the first source is used. An empty or missing list, or an empty thumbnail URL,
        // leaves the cover unset and no blurred background is loaded.
        if (sources != null && sources.size() > 0){
            String cover_url = sources.get(0).getThumbnail();
            if (!TextUtils.isEmpty(cover_url)){
                cover.setImageURI(cover_url);
                // The blur is loaded only on API 17 and up; older devices keep the plain
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    loadBlurBackground(cover_url);
                }
            }
        }

        GodComment godComment = recommend.getComment();
        // The comment block appears only for type 1 with is_sup equal to 1. Any other case,
        // including a null comment or null content, shows the no-comment image. prepareShare
        // repeats this test, so the preview and the saved card show the same branch.
        if (godComment != null && godComment.getType() == 1 && godComment.getContent() != null && godComment.getContent().getIs_sup() == 1){
            commentLayout.setVisibility(View.VISIBLE);
            bindCommentView();
        }else{
            noComment.setVisibility(View.VISIBLE);
        }

        startTag2Animation();

        startTagAnimation();

        startBottomAnimation();
    }

    /**
     * tag2动画
     */
    private void startTag2Animation(){
        // TranslateAnimation with plain numbers works in pixels, so tag2 slides down from 50 px
        // above its place to its place in 500 ms.
        Animation translateAnimation = new TranslateAnimation(0,0,-50,0);
        translateAnimation.setDuration(500);
        tag2Image.startAnimation(translateAnimation);
    }

    /**
     * tag动画
     */
    private void startTagAnimation(){
        // One Animation object is shared by three views, so they drop 1500 px into place together
        // over one second.
        Animation translateAnimation = new TranslateAnimation(0,0,-1500,0);
        translateAnimation.setDuration(1000);
        shareMessageLayout.startAnimation(translateAnimation);
        tagImage.startAnimation(translateAnimation);
        tagView.startAnimation(translateAnimation);
    }

    /**
     * 底部动画
     */
    private void startBottomAnimation(){
        // The cancel button and the share row rise 1500 px from below, mirroring the tag drop.
        Animation translateAnimation = new TranslateAnimation(0,0,1500,0);
        translateAnimation.setDuration(1000);
        cancel.startAnimation(translateAnimation);
        shareScroll.startAnimation(translateAnimation);
    }

    @Override
    protected void initListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applied after finish() so the exit uses the same transition pair as the entry in
                // initViews.
                overridePendingTransition(R.anim.anim_activity_in_trans,R.anim.anim_activity_out_trans);
            }
        });
        // None of the five listeners passes its platform, so each produces the same saved image.
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
        qzoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
        wechatCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });
    }

    /**
     * 绑定评论
     */
    private void bindCommentView(){
        // Returns before any view is set when the commenter info is missing, leaving the comment
        // layout visible but with default content.
        if (null == recommend || recommend.getComment() == null || recommend.getComment().getContent() == null || recommend.getComment().getContent().getMember_info() == null){
            return;
        }
        MemberInfo member_info = recommend.getComment().getContent().getMember_info();
        DefaultHeaderLoader.setHeaderImage(member_info.getAvatar(),header);
        // The nickname and recommend time are joined by one space, e.g. "nick" and "time" give
        // "nick time".
        message.setText(member_info.getNickname()+" "+recommend.getRecommend_time());
        content.setText(recommend.getComment().getContent().getContent());
        // The likeAndCommentNum resource is a format pattern filled with ups first, then downs.
        likeAndComment.setText(String.format(ResourceUtil.getString(R.string.likeAndCommentNum),recommend.getComment().getContent().getUps(),recommend.getComment().getContent().getDowns()));
    }

    /**
     * 加载模糊背景
     * @param path 图片地址
     */
    private void loadBlurBackground(String path) {
        // The callback can arrive after the activity has started closing, which the isFinishing
        // checks below handle.
        new ImageLoader().loadBitmap(context, path, null, new BitmapCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(final Bitmap bitmap) {
                // When the screen is closing, the downloaded bitmap is recycled at once because
                // nothing will display it.
                if (isFinishing()){
                    if (null != bitmap){
                        bitmap.recycle();
                    }
                    return;
                }
                // The image is blurred at radius 25 and the source bitmap is recycled. Only
                // setImageBitmap goes through runOnUiThread, which posts it when the callback is
                // on another thread and runs it at once on the UI thread.
                final Bitmap blurBitmap = ImageBlur.blurBitmap(context, bitmap, 25);
                bitmap.recycle();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked again because it may begin finishing between the
                        // blur and this run.
                        if (isFinishing()){
                            return;
                        }
                        background.setImageBitmap(blurBitmap);
                    }
                });
            }
        });
    }

    /**
     * 准备分享
     */
    private void prepareShare(){
        if (recommend == null){
            return;
        }
        // The spinner stays up until the handler message fires.
        progress.setVisibility(View.VISIBLE);
        handler.removeMessages(saveWhat);
        handler.sendEmptyMessageDelayed(saveWhat,1000);
        // These locals shadow the preview fields of the same names. They are the "_s" copies
        // inside shareLayout, the view that gets captured.
        SimpleDraweeView cover = (SimpleDraweeView) shareLayout.findViewById(R.id.iv_cover_s);
        TextView title = (TextView) shareLayout.findViewById(R.id.tv_title_s);
        ImageView noComment = (ImageView) shareLayout.findViewById(R.id.iv_no_comment_s);
        RelativeLayout commentLayout = (RelativeLayout) shareLayout.findViewById(R.id.layout_comment_s);

        title.setText(recommend.getTitle());

        List<SourceBean> sources = recommend.getSource();
        if (sources != null && sources.size() > 0){
            String cover_url = sources.get(0).getThumbnail();
            cover.setImageURI(cover_url);
        }

        GodComment godComment = recommend.getComment();
        if (godComment != null && godComment.getType() == 1 && godComment.getContent() != null && godComment.getContent().getIs_sup() == 1){
            commentLayout.setVisibility(View.VISIBLE);
            // shareLayout is passed so that fillShareComment finds the "_s" views inside it.
            fillShareComment(shareLayout);
        }else{
            noComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the share card's comment views, the "_s" twins of those bindCommentView fills, from
     * the same bean fields, and returns early on the same missing commenter info.
     */
    private void fillShareComment(View v){
        if (null == recommend || recommend.getComment() == null || recommend.getComment().getContent() == null || recommend.getComment().getContent().getMember_info() == null){
            return;
        }
        MemberInfo member_info = recommend.getComment().getContent().getMember_info();
        SimpleDraweeView header = (SimpleDraweeView) v.findViewById(R.id.iv_header_s);
        TextView message = (TextView) v.findViewById(R.id.tv_message_s);
        TextView content = (TextView) v.findViewById(R.id.tv_content_s);
        TextView likeAndComment = (TextView) v.findViewById(R.id.tv_liekandcomment_s);

        message.setText(member_info.getNickname()+" "+recommend.getRecommend_time());
        content.setText(recommend.getComment().getContent().getContent());
        likeAndComment.setText(String.format(ResourceUtil.getString(R.string.likeAndCommentNum),recommend.getComment().getContent().getUps(),recommend.getComment().getContent().getDowns()));

        DefaultHeaderLoader.setHeaderImage(member_info.getAvatar(),header);
    }

    /**
     * 保存分享图片
     */
    private void saveShareImage(){
        // Enabling the drawing cache lets getDrawingCache render shareLayout into a bitmap. A null
        // result means the view could not be drawn, for example when it has no size.
        shareLayout.setDrawingCacheEnabled(true);
        Bitmap shareBitmap = shareLayout.getDrawingCache();
        if (shareBitmap == null){
            ToastUtils.show(context,R.string.shareError);
            return;
        }
        // The image is saved under DCIM/<app name>. mkdir creates only that last level; if the
        // folder cannot be made, the stream below fails with FileNotFoundException and the error
        // toast shows.
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),ResourceUtil.getString(R.string.app_name));
        if (!parent.exists()){
            parent.mkdir();
        }
        // A millisecond timestamp names the file, so successive saves do not overwrite each other.
        File shareImageFile = new File(parent,System.currentTimeMillis()+".jpg");

        try (FileOutputStream fos = new FileOutputStream(shareImageFile)) {
            // JPEG quality 100 is the highest value compress accepts.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();
            // The scan broadcast makes the new file appear in gallery apps without waiting for a
            // full media scan.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(shareImageFile)));
            // Reached only after a successful write. An I/O failure shows the error toast instead.
            showSaveSuccessDialog();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(context,R.string.shareError);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show(context,R.string.shareError);
        } finally {
            shareBitmap.recycle();
            // This runs on success and on failure. Turning the cache off after each capture makes
            // the next capture render the card anew.
            shareLayout.setDrawingCacheEnabled(false);
        }
    }


    /**
     * 显示保存成功弹出框
     */
    private void showSaveSuccessDialog(){
        // The dialog is built on the inherited context field. Its OK button finishes the activity,
        // so a successful save ends the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.share_tip);
        builder.setMessage(R.string.shareCreatImageSucceed);
        builder.setPositiveButton(R.string.share_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // A capture still waiting would save and show its dialog on a destroyed screen.
        handler.removeMessages(saveWhat);
        super.onDestroy();
    }


    @Override
    protected String getTitleText() {
        // A null title is returned for this screen.
        return null;
    }

    /**
     * Clicks are wired through the listeners set in initListeners, so this override does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
