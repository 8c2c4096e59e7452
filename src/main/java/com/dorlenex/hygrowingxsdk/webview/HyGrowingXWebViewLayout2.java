/*
 * Stacks HyGrowingXTitleBar2 above HyGrowingXWebView2 in a vertical column. The bar is 48dp tall;
 * the web view has height 0 and weight 1, so it fills the rest.
 */
package com.dorlenex.hygrowingxsdk.webview;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorlenex.hygrowingxsdk.utils.DensityUtils;

/**
 * 任务中心 View：标题栏在上，网页占满其余部分
 */
public class HyGrowingXWebViewLayout2 extends LinearLayout {
    /**
     * Static, so it always points at the bar of the layout built last.
     */
    public static HyGrowingXTitleBar2 titleBar;
    public HyGrowingXWebView2 webView;

    public HyGrowingXWebViewLayout2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Each new layout replaces the static bar reference, so only the last one built is
        // reachable.
        titleBar = new HyGrowingXTitleBar2(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48)));
        webView = new HyGrowingXWebView2(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
