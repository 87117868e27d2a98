/*
 * Picks and starts the screen for a news item from its numeric type. openNews opens the video
 * player for type 3, a web view for other types, and nothing for type 6; openItem sends types 1
 * and 3 to the comment detail screen and other types to a web view. Each launched intent carries
 * the item id under "id".
 */
package com.yixia.homelibrary.util;

import android.content.Context;
import android.content.Intent;

import com.yixia.homelibrary.activity.CommentDetailActivity;
import com.yixia.homelibrary.activity.NewsContentVideoActivity;
import com.yixia.homelibrary.activity.NewsWebViewActivity;

public class NewsNavigator {
    public static void openNews(Context context, String id, int type, String url) {
        if (type == 6) {//短文不打开详情
            return;
        }
        Intent intent;
        if (type == 3) {
            intent = new Intent(context, NewsContentVideoActivity.class);
            intent.putExtra("videoUrl", url);
        } else {
            // Types 1 and 7 drop the passed url and load the bundled asset page instead.
            if (type == 1 || type == 7) {
                intent = new Intent(context, NewsWebViewActivity.class);
                url = "file:///android_asset/index1.html";
                intent.putExtra("url", url);
            } else {
                intent = new Intent(context, NewsWebViewActivity.class);
                intent.putExtra("url", url);
            }
        }
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void openComment(Context context, String id) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void openItem(Context context, String id, int type, String url) {
        // Type 6 is not skipped here; it falls to the last branch and opens the web view with the
        // passed url.
        if (type == 1 || type == 3) {
            openComment(context, id);
        } else {
            Intent intent;
            if (type == 7) {
                intent = new Intent(context, NewsWebViewActivity.class);
                url = "file:///android_asset/index1.html";
                intent.putExtra("url", url);
            } else {
                intent = new Intent(context, NewsWebViewActivity.class);
                intent.putExtra("url", url);
            }
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
