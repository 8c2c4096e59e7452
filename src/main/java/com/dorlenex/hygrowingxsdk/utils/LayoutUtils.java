package com.dorlenex.hygrowingxsdk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 布局工具类
 */
public class LayoutUtils {
    private static final float MIN_SCALE = 0.85f;

    /**
     * Readies the poster's bottom card before it is filled and added to parent: 4dp of padding on
     * each side keeps its QR caption off the rounded edge.
     */
    public static void prepareChild(Context context, ViewGroup parent, View child) {
        int padding = DensityUtils.dpToPx(4);
        child.setPadding(padding, padding, padding, padding);
    }

    /**
     * The poster pager's page scale, for the androidx and the support transformer alike: position
     * is 0 for the centred page and ±1 for its neighbours; beyond that the scale stays at MIN_SCALE.
     */
    public static void scalePage(View page, float position) {
        // position 0.5 gives 1 − 0.15 × 0.5 = 0.925. position −2 is clamped to distance 1, giving
        // 0.85.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
