package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The poster pager when the host app brings the support library.
 */
public class LegacyViewPager extends ViewPager {
    public LegacyViewPager(Context context) {
        super(context);
    }
}
