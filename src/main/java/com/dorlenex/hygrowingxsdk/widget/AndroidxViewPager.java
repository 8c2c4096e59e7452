package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The poster pager when the host app brings androidx.
 */
public class AndroidxViewPager extends ViewPager {
    public AndroidxViewPager(Context context) {
        super(context);
    }
}
