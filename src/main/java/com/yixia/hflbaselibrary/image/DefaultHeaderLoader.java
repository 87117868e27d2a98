/*
 * Shows an avatar in a Fresco `SimpleDraweeView`, using one of four bundled default images when no
 * URL is given. The default also serves as the placeholder while a real URL loads.
 */
package com.yixia.hflbaselibrary.image;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.utils.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

import tv.garvoza.base.util.ContextHolder;

/**
 * 设置默认头像库
 */

public class DefaultHeaderLoader {

  public static void setHeaderImage(String url, SimpleDraweeView view){
    Context context = ContextHolder.getInstance().getContext();
    Random random = new Random();
    // `nextInt(4)` yields 0 to 3, so the drawable is looked up by name among
    // `img_default_header_0` to `img_default_header_3`. `getIdentifier` returns 0 when no drawable
    // has that name.
    int index = random.nextInt(4);
    int resId = context.getResources().getIdentifier("img_default_header_" + index, "drawable", AppUtils.getAppPackageName(context));
    if (TextUtils.isEmpty(url)){
      view.setImageURI("res://" + AppUtils.getAppPackageName(context) + "/" + resId);
    }else {

      view.getHierarchy().setPlaceholderImage(resId);
      view.setImageURI(url);


    }
  }

}
