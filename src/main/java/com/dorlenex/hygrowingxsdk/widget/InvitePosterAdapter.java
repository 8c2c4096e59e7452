package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * PosterPagerAdapter for the support library's ViewPager: every call goes to a PosterPagerAdapter
 * built from the same arguments.
 */
public class InvitePosterAdapter extends PagerAdapter {

    private PosterPagerAdapter posterPagerAdapter;

    public InvitePosterAdapter(Context context, JSONObject data) {
        posterPagerAdapter = new PosterPagerAdapter(context, data);
    }

    @Override
    public int getCount() {
        return posterPagerAdapter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return posterPagerAdapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return posterPagerAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        posterPagerAdapter.destroyItem(container, position, object);
    }
}
