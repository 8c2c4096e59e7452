/*
 * Hosts a web page inside a title-bar layout. onCreate builds a HyGrowingXWebViewLayout on the
 * proxy, reads the "SearchId" and "loadUrl" intent extras, wires the title bar's back and right
 * buttons, then loads the URL. When a page finishes, the callback fills the title and can recolour
 * the bar and status bar from settings held on the web view. Back presses first step back through
 * the web view's history. The title bar and title TextView are reached through static fields, so
 * the layout must exist before they are read.
 */
package com.dorlenex.hygrowingxsdk.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.activity.base.HyGrowingXOpenPluginBaseActivity;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.Logger;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXTitleBar;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebView;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebViewLayout;

public class HyGrowingXActivityWebView extends HyGrowingXOpenPluginBaseActivity {

  TextView goBack;
  @SuppressLint("StaticFieldLeak")
  public static TextView title;
  TextView rightButton;
  String searchId = "";



  HyGrowingXWebView webView = null;

  @Override
  public boolean interceptBackPressed() {
    boolean handled = false;
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      handled = true;
    }
    return handled;
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    HyGrowingXWebViewLayout webViewLayout = new HyGrowingXWebViewLayout(proxy);
    LinearLayout.LayoutParams webViewLayoutParams =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
    proxy.setContentView(webViewLayout, webViewLayoutParams);
    searchId = proxy.getIntent().getStringExtra("SearchId");
    Logger.debug("tan","onCreate: "+searchId);
    goBack = HyGrowingXWebViewLayout.titleBar.goBack;
    goBack.setOnClickListener(new View.OnClickListener() {
      @SuppressLint("NewApi")
      @Override
      public void onClick(View v) {
        // The back arrow goes through the host's back handling, so a page with history steps back
        // here instead of closing.
        proxy.onBackPressed();
      }
    });
    title = HyGrowingXTitleBar.title;
    rightButton = HyGrowingXWebViewLayout.titleBar.rightButton;
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The right button closes the activity at once, whatever the web view's history.
        proxy.finish();
      }
    });
    webView = webViewLayout.webView;
    webView.setOnWebViewCallback(new HyGrowingXWebView.webViewCallback() {
      @SuppressLint("NewApi")
      @Override
      public void onPageFinished(WebView view, String url) {
        // A non-empty webView.title overrides the page's own title. For example, an empty
        // webView.title with a page titled "Help" shows "Help".
        if (webView.title.isEmpty()) {
          title.setText(view.getTitle());
        } else {
          title.setText(webView.title);

        }
        // A colour string that Color.parseColor cannot read keeps the bar's colour.
        if (!webView.titleBarColor.isEmpty()) {
          try {
            HyGrowingXWebViewLayout.titleBar.setBackgroundColor(Color.parseColor(webView.titleBarColor));
            //当系统版本为5.0或以上是，设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              Window window = proxy.getWindow();
              window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
              //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
              window.setStatusBarColor(Color.parseColor(webView.titleBarColor));
              //白色背景时使用深色状态栏图标
              if (webView.titleBarColor.equals("#ffffff")) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
              }
            }
          } catch (IllegalArgumentException e) {
            HyGrowingXErrorHandler.handler(e);
          }


        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {

      }
    });
    String loadUrl = proxy.getIntent().getStringExtra("loadUrl");
  webView.loadUrl(loadUrl);
}



}
