/*
 * Builds the mission-center view: a layout with a title bar and web view that loads a given
 * address. The last web view built is kept in a static field, so getWebView and refreshWebView act
 * on whichever view was created most recently. A finished-page callback keeps the back button, the
 * title text and the title-bar colour in step with the page.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXTitleBar2;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebView2;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebViewLayout2;

/**
 * <p>
 * 描述：创建加载任务中心页面的View，返回给对接方展示
 */
public class HyGrowingXObtainMissionCenterView {


    /**
     * Shared across calls: each new view replaces it, and it holds the most recent view until the
     * next build.
     */
    @SuppressLint("StaticFieldLeak")
    private static HyGrowingXWebView2 webView;



    /**
     * Returns the whole layout, not just the web view; the caller adds it to its own hierarchy.
     */
    public static View obtainMissionCenterWebPageView(final Activity activity, String missionCenterPageUrl){
        final HyGrowingXWebViewLayout2 webViewLayout2 = new HyGrowingXWebViewLayout2(activity);

        // Back starts hidden and is shown by onPageFinished only once there is history to return
        // to.
        final TextView goBack = webViewLayout2.titleBar.goBack;
        goBack.setVisibility(View.INVISIBLE);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back acts on this layout's own web view.
                if (webViewLayout2.webView.canGoBack()) {
                    // Does nothing when there is no history, so a tap on the first page is
                    // ignored.
                    webViewLayout2.webView.goBack();
                }
            }
        });

        final TextView rightButton = webViewLayout2.titleBar.rightButton;
        // Hidden here, but if shown it ends the Activity that hosts this view.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Assigned before loading, so getWebView can return it while the first page is still
        // loading.
        webView = webViewLayout2.webView;
        if (webView != null) {
            webView.setOnWebViewCallback(new HyGrowingXWebView2.webViewCallback() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    //页面加载完成
                    if (webViewLayout2.webView.canGoBack()) {
                        goBack.setVisibility(View.VISIBLE);
                    } else {
                        goBack.setVisibility(View.INVISIBLE);
                    }

                    //设置标题
                    if (webViewLayout2.webView.title.isEmpty()) {
                        // The title is set through a static field on HyGrowingXTitleBar2, so it is
                        // shared rather than tied to this layout's bar.
                        HyGrowingXTitleBar2.title.setText(view.getTitle());
                    } else {
                        HyGrowingXTitleBar2.title.setText(webViewLayout2.webView.title);
                    }

                    //titleBarColor
                    if (!webViewLayout2.webView.titleBarColor.isEmpty()) {
                        // A malformed colour string keeps the bar's colour.
                        try {
                            // Color.parseColor accepts forms like #RRGGBB and #AARRGGBB.
                            webViewLayout2.titleBar.setBackgroundColor(Color.parseColor(webViewLayout2.webView.titleBarColor));
                        } catch (IllegalArgumentException e) {
                            HyGrowingXErrorHandler.handler(e);
                        }
                    }
                }

            });


        }

        //加载页面
        webView.loadUrl(missionCenterPageUrl);

        // The layout returned here is the view that the listener receives.
        return webViewLayout2;
    }



    // 获取 webview
    public static WebView getWebView() {
        // Null until obtainMissionCenterWebPageView has run at least once.
        if (webView == null) {
            return null;
        }

        return webView;
    }

    // 刷新 webview
    public static void refreshWebView() {
        if (webView != null) {
            // Without a built view this is a no-op.
            webView.reload();
        }
    }

}
