/*
 * The androidx side of the page scaling. LegacyScalePageTransformer does the same for the support
 * library, so a host needs to load only one of them.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 海报翻页效果：居中的海报原大，两侧的按离中心的距离缩小（LayoutUtils.scalePage）
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        LayoutUtils.scalePage(page, position);
    }
}
