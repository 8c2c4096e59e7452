/*
 * Stacks the title bar above the web view in a vertical column. The bar is 48dp tall; the web view
 * has height 0 and weight 1, so it takes all the height the bar leaves.
 */
package com.dorlenex.hygrowingxsdk.webview;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorlenex.hygrowingxsdk.utils.DensityUtils;

/**
 * HyGrowingXActivityWebView 的页面：标题栏在上，网页占满其余部分
 */
public class HyGrowingXWebViewLayout extends LinearLayout {
    /**
     * Static, so it always points at the bar of the layout built last.
     */
    public static HyGrowingXTitleBar titleBar;
    public HyGrowingXWebView webView;

    public HyGrowingXWebViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Assigning the static field here makes this newest layout's bar the one reachable from
        // anywhere, replacing the previous one.
        titleBar = new HyGrowingXTitleBar(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48)));
        webView = new HyGrowingXWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
