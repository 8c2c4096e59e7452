package com.dorlenex.hygrowingxsdk.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 海报翻页效果：居中的海报原大，两侧的按离中心的距离缩小，最小到 MIN_SCALE
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    /**
     * position is 0 for the centred page and ±1 for its neighbours; beyond that the scale stays
     * at MIN_SCALE.
     */
    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
