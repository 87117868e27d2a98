/*
 * Full-screen image browser. start() puts the picture list, the display list and the first page
 * into the Intent, and initOnCreate reads them back. setupViews then attaches an adapter that
 * builds one PagerImageView per picture when needed. The adapter indexes both lists with the same
 * page number, so displays must be at least as long as pictures.
 */
package com.yixia.homelibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.homelibrary.R;
import com.yixia.homelibrary.view.PagerImageView;

import java.util.ArrayList;

import tv.garvoza.base.base.AppBaseActivity;

/**
 * 大图浏览：每张图一页 PagerImageView，点击图片关闭页面
 */

public class ViewPagerActivity extends AppBaseActivity {
    private ViewPager viewPager;
    private ArrayList<String> pictures;
    private ArrayList<String> displays;
    private int position;

    /**
     * pictures 是要显示的大图，displays 是同一下标的缩略图（加载时的占位），position 为打开时的页。
     */
    public static void start(Context context, ArrayList<String> pictures, ArrayList<String> displays, int position) {
        // The key names here must match the ones read in initOnCreate.
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.putStringArrayListExtra("pictures", pictures);
        intent.putStringArrayListExtra("displays", displays);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected boolean initOnCreate() {
        pictures = getIntent().getStringArrayListExtra("pictures");
        displays = getIntent().getStringArrayListExtra("displays");
        // Opens on the first page when no position was passed.
        position = getIntent().getIntExtra("position", 0);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void setupViews() {
        // The adapter is set first so that setCurrentItem has a page count to check against. false
        // jumps straight to the page with no scroll animation.
        viewPager.setAdapter(new ImagePagerAdapter());
        // -1（没找到点击的图）时 ViewPager 停在第一页
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Inner, non-static class, so it reads the lists of the Activity that owns it.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows pictures only; displays is not checked here.
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // PagerImageView 点击时 finish 它的 context，所以用当前 Activity 创建
            PagerImageView page = new PagerImageView(ViewPagerActivity.this);
            // Reads both lists at the same index, e.g. page 2 uses pictures.get(2) and
            // displays.get(2).
            page.setData(pictures.get(position), displays.get(position));
            // The page must be added to the container before it is returned, or the pager has
            // nothing to show for it.
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that scrolled out of range, using the key that instantiateItem
            // returned.
            container.removeView((View) object);
        }
    }
}
