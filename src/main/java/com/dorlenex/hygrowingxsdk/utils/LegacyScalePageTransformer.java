package com.dorlenex.hygrowingxsdk.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ScalePageTransformer for the support library's ViewPager; it loads no androidx class.
 */
public class LegacyScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Shares LayoutUtils.scalePage, so both pager kinds scale pages alike.
        LayoutUtils.scalePage(page, position);
    }
}
