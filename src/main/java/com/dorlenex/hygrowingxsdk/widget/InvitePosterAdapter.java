package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * PosterPagerAdapter for the support library's ViewPager: the same PosterPages, and no androidx
 * class, so a host that brings only the support library can load it.
 */
public class InvitePosterAdapter extends PagerAdapter {

    private PosterPages posterPages;

    public InvitePosterAdapter(Context context, JSONObject data) {
        // PosterPages holds the pages, so this adapter and the androidx one show the same count
        // and order.
        posterPages = new PosterPages(context, data);
    }

    @Override
    public int getCount() {
        return posterPages.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works only while PosterPages.instantiateItem returns the page's view itself as
        // the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return posterPages.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        posterPages.destroyItem(container, position, object);
    }
}
