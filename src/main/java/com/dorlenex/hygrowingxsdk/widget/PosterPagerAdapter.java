/*
 * Adapts PosterPages to a ViewPager. The page count, creation and removal are all delegated to one
 * PosterPages object, built once from the constructor's context and JSON data.
 */
package com.dorlenex.hygrowingxsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.json.JSONObject;

public class PosterPagerAdapter extends PagerAdapter {


    private PosterPages posterPages;


    public PosterPagerAdapter(Context context, JSONObject data) {
        posterPages = new PosterPages(context, data);
    }


    @Override
    public int getCount() {
        return posterPages.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison means a page shows only if PosterPages.instantiateItem returns the
        // page View itself.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        return posterPages.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        posterPages.destroyItem(container, position, object);
    }


}
