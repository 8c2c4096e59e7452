package com.dorlenex.hygrowingxsdk.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ScalePageTransformer for the support library's ViewPager.
 */
public class LegacyScalePageTransformer implements ViewPager.PageTransformer {
    private ScalePageTransformer scalePageTransformer = new ScalePageTransformer();

    @Override
    public void transformPage(View page, float position) {
        scalePageTransformer.transformPage(page, position);
    }
}
