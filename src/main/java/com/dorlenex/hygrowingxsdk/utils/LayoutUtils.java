package com.dorlenex.hygrowingxsdk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 布局工具类
 */
public class LayoutUtils {
    /**
     * Readies the poster's bottom card before it is filled and added to parent: 4dp of padding on
     * each side keeps its QR caption off the rounded edge.
     */
    public static void prepareChild(Context context, ViewGroup parent, View child) {
        int padding = DensityUtils.dpToPx(4);
        child.setPadding(padding, padding, padding, padding);
    }
}
