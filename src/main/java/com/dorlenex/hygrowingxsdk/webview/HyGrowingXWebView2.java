/*
 * Extends WebView into a page host that exposes a JavaScript bridge named HYBRIDGE, routes clicked
 * links and hands file downloads to the system. init wires three pieces: a WebViewClient that
 * opens deep links and other-host links through external intents while loading same-host links in
 * place, a WebChromeClient that forwards progress to the registered webViewCallback, and a
 * DownloadListener. Pages call jsCallAndroid with a JSON message whose action selects one of four
 * things: an HTTP request relay, a poster-sharing dialog, a QR code, or a title-bar update.
 * Replies go back by evaluating javascript:methodName(json). The title and titleBarColor fields
 * are set by the bridge and reset by in-host navigation, and the static deep-link listener is
 * shared by every instance.
 */
package com.dorlenex.hygrowingxsdk.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Dimension;

import com.dorlenex.hygrowingxsdk.activity.base.HyGrowingXOpenPluginBaseActivity;
import com.dorlenex.hygrowingxsdk.widget.DeletableTextView;
import com.dorlenex.hygrowingxsdk.widget.InvitePosterAdapter;
import com.dorlenex.hygrowingxsdk.widget.PosterPagerAdapter;
import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetPicToShare;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXJsBridgeRequest;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShareImageToWeChat;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShareLinkToWeChat;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShowQRCode;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXActivityPageListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetPicToShareListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXShareToWeChatListener;
import com.dorlenex.hygrowingxsdk.utils.ClickUtils;
import com.dorlenex.hygrowingxsdk.utils.DensityUtils;
import com.dorlenex.hygrowingxsdk.utils.DeepLinkUtils;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.utils.LegacyScalePageTransformer;
import com.dorlenex.hygrowingxsdk.utils.Logger;
import com.dorlenex.hygrowingxsdk.utils.ScalePageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge paths cast mContext to Activity, so the view must be created from an Activity, or
 * from a HyGrowingXOpenPluginBaseActivity whose getProxyActivity() returns one.
 */
public class HyGrowingXWebView2 extends WebView {

    /**
     * Context used for every intent, toast, dialog and system service. For a
     * HyGrowingXOpenPluginBaseActivity it is the activity returned by getProxyActivity() rather
     * than the wrapper.
     */
    private Context mContext;
    /**
     * Static, so one listener is shared by all instances and the last setOnJumpDeepLinkListener
     * call wins. While it is null, no deep-link status is reported.
     */
    private static OnJumpDeepLinkListener mListener;
    /**
     * Receives progress and page-finished events. It is null until setOnWebViewCallback is called,
     * and each forward checks for null first.
     */
    private webViewCallback webViewCallback;
    private WebViewClient webViewClient;
    /**
     * Snapshot taken by the poster-share button, overwritten on each click.
     */
    private Bitmap bitmap;
    /**
     * Only the pager matching Global.isUseAndroidx is created for a dialog, and the share button
     * reads the same flag to pick which pager to snapshot.
     */
    private androidx.viewpager.widget.ViewPager vpImage;
    private android.support.v4.view.ViewPager v4VpImage;
    /**
     * Screen size in pixels, refreshed from the default display each time the poster dialog is
     * built and used for the pager and close-control geometry. Both are 0 before the first dialog.
     */
    private int height, width;
    public PosterPagerAdapter adapter;
    public InvitePosterAdapter v4Adapter;
    /**
     * Updated from data.invite_code when that key is present and non-null; otherwise it keeps its
     * previous value.
     */
    private String inviteCode = "";
    /**
     * Share target type taken from param.type of a shareImage message. When param is absent it
     * keeps the previous value (0 at first), and both share buttons read it.
     */
    private int shareType;
    /**
     * Set by the customTitleBar action and reset to an empty string on each in-host navigation.
     */
    public String title = "";
    /**
     * Colour string for the title bar, set by customTitleBar and reset to #ffffff on in-host
     * navigation.
     */
    public String titleBarColor = "";

    /**
     * Every constructor calls the superclass first and then init, so settings, bridge and clients
     * are installed however the view is created or inflated.
     */
    public HyGrowingXWebView2(Context context) {
        super(context);
        init(context);
    }

    public HyGrowingXWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HyGrowingXWebView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HyGrowingXWebView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    public HyGrowingXWebView2(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);

    }

    /**
     * Configures settings, the JS bridge and the three clients. The anonymous clients read this
     * view's fields at call time, so a callback or listener registered after init is still seen.
     */
    private void init(Context context) {
        // Unwraps the plugin base activity so intents, toasts and dialogs use the activity
        // returned by getProxyActivity().
        if (context instanceof HyGrowingXOpenPluginBaseActivity) {
            mContext = ((HyGrowingXOpenPluginBaseActivity) context).getProxyActivity();
        } else {
            mContext = context;
        }

        getSettings().setJavaScriptEnabled(true);
        // Pages are fetched fresh every time, with neither the HTTP cache nor the app cache used.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
        getSettings().setAppCacheEnabled(false);
        // Registers the bridge object under the name HYBRIDGE, so page scripts call
        // HYBRIDGE.jsCallAndroid(json, callbackName).
        addJavascriptInterface(new ActivityPageJavascriptInterface(), "HYBRIDGE");
        getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(true);
        }
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Logger.debug("tan", "shouldOverrideUrlLoading: " + s);
                // A null URL returns false and leaves the navigation to the WebView.
                if (s != null) {
                    try {
                        if (DeepLinkUtils.isDeepLink(s)) {
                            // Deep links are never loaded in the page. A resolvable one starts an
                            // ACTION_VIEW intent and reports success. Otherwise failure is
                            // reported, and a toast is shown when DeepLinkUtils.getAppName returns
                            // a non-empty name.
                            if (DeepLinkUtils.canOpenDeepLink(mContext, s)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                                mContext.startActivity(intent);
                                if (mListener != null) {
                                    mListener.OnJumpDeepLinkStatus(true, s);
                                }

                            } else {
                                if (mListener != null) {
                                    mListener.OnJumpDeepLinkStatus(false, s);
                                }

                                String appName = DeepLinkUtils.getAppName(s);
                                if (appName.length() != 0) {
                                    Toast.makeText(mContext, "未安装" + appName + "，无法跳转", Toast.LENGTH_SHORT).show();
                                }

                            }
                            // Returned for both deep-link outcomes, so the WebView never tries to
                            // load the custom scheme itself.
                            return true;
                        } else {
                            // Non-deep links also report false to the listener, even when they go
                            // on to load normally.
                            if (mListener != null) {
                                mListener.OnJumpDeepLinkStatus(false, s);
                            }
                            // 其他站点的页面交给浏览器打开，不在带 HYBRIDGE 的 WebView 中加载
                            if (!TextUtils.equals(Uri.parse(s).getHost(), Uri.parse(webView.getUrl()).getHost())) {
                                // Hosts are compared with TextUtils.equals, so two null hosts
                                // count as equal and the URL stays in this view.
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while checking or launching, such as no app handling the
                        // intent, is logged and toasted, and the URL is still treated as handled.
                        HyGrowingXErrorHandler.handler(e);
                        Toast.makeText(mContext, "跳转" + s + "失败！", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // A same-host navigation clears the custom title and restores a white bar
                    // colour before loading. The next page can set them again through
                    // customTitleBar.
                    title = "";
                    titleBarColor = "#ffffff";
                    // Loading explicitly and returning true keeps the navigation inside this view.
                    webView.loadUrl(s);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Forwards page completion to the registered callback after the default handling.
                super.onPageFinished(view, url);
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(view, url);
                }
            }
        };

        setWebViewClient(webViewClient);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards loading progress (0 to 100) to the registered callback.
                super.onProgressChanged(view, newProgress);
                if (webViewCallback != null) {
                    webViewCallback.onProgressChanged(view, newProgress);
                }
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String minetype, long contentLength) {
                Logger.debug("tan", "url:" + url + " ua:" + userAgent + " contentDisposition:" + contentDisposition + " minetype:" + minetype + " contentLength:" + contentLength);
                // Without the permission, the URL is given to whatever app handles ACTION_VIEW for
                // it, and nothing is downloaded here.
                if (!DeepLinkUtils.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // The system notification stays visible while the download runs and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // The file name is inferred from the URL, the Content-Disposition header and
                    // the MIME type, and the file is saved in the public Downloads directory.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, minetype);
                    Logger.debug("tan", "fileName:" + fileName);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // enqueue returns an ID at once and the transfer runs in the system service,
                    // so this callback does not wait for the file.
                    long downloadId = downloadManager.enqueue(request);

                    Logger.debug("tan", "downloadId:{}" + downloadId);
                    Toast.makeText(mContext, "开始下载" + fileName, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Inner class, so its handlers can call this view's loadUrl and write its shared fields.
     */
    public class ActivityPageJavascriptInterface {
        @JavascriptInterface
        public void jsCallAndroid(String jsonString, String methodName) {
            Logger.debug("jsCallAndroid", jsonString + " " + methodName);

            try {
                JSONObject msgObject = new JSONObject(jsonString);
                // A missing or null action is ignored, with no reply to the page.
                if (msgObject.isNull("action")) {
                    return;
                }

                String action = msgObject.getString("action");

                // request relays an HTTP call through HyGrowingXJsBridgeRequest. url defaults to
                // an empty string and param to null when they are absent.
                if (action.equals("request")) {

                    JSONObject param = null;
                    if (!msgObject.isNull("param")) {
                        param = msgObject.getJSONObject("param");
                    }
                    String url = "";
                    if (!msgObject.isNull("url")) {
                        url = msgObject.getString("url");
                    }

                    // Both branches build the same listener and differ only in whether param is
                    // null.
                    if (param == null) {

                        new HyGrowingXJsBridgeRequest(url, param, new HyGrowingXActivityPageListener() {

                            @Override
                            public void onActivityPageDataSuccess(final int code, JSONObject object) {
                                // On success the response object goes straight to the page
                                // callback. For example, methodName cb and a response {"ok":1}
                                // evaluate javascript:cb({"ok":1}).
                                loadUrl("javascript:" + methodName + "(" + object.toString() + ")");
                            }

                            @Override
                            public void onActivityPageDataError(int code, final String msg) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject res = new JSONObject();
                                        try {
                                            if (msg.isEmpty()) {
                                                res.put("error_msg", "请求出错");
                                            } else {
                                                res.put("error_msg", msg);
                                            }
                                            loadUrl("javascript:" + methodName + "(" + res.toString() + ")");
                                        } catch (JSONException e) {
                                            HyGrowingXErrorHandler.handler(e);
                                        }
                                    }
                                });

                            }
                        });

                    } else {
                        // Same reply handling as the null-param branch, with param sent along with
                        // the request.
                        new HyGrowingXJsBridgeRequest(url, param, new HyGrowingXActivityPageListener() {

                            @Override
                            public void onActivityPageDataSuccess(final int code, JSONObject object) {

                                loadUrl("javascript:" + methodName + "(" + object.toString() + ")");
                            }

                            @Override
                            public void onActivityPageDataError(int code, final String msg) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject res = new JSONObject();
                                        try {
                                            if (msg.isEmpty()) {
                                                res.put("error_msg", "请求出错");
                                            } else {
                                                res.put("error_msg", msg);
                                            }
                                            loadUrl("javascript:" + methodName + "(" + res.toString() + ")");
                                        } catch (JSONException e) {
                                            HyGrowingXErrorHandler.handler(e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else if (action.equals("shareImage")) {
                    // shareImage is handled only when ClickUtils.isFastClick() returns false;
                    // otherwise the message is dropped without a reply.
                    if (!ClickUtils.isFastClick()) {
                        Logger.debug("HyGrowingXGetPicToShare", "shareImage");

                        if (!msgObject.isNull("param")) {
                            JSONObject param = msgObject.getJSONObject("param");
                            // getInt throws JSONException if type is missing or cannot be read as
                            // an int. That reaches the outer catch and is reported to methodName.
                            shareType = param.getInt("type");
                        }

                        // Fetches poster data for Global.UID. The dialog is built only in the
                        // success callback.
                        new HyGrowingXGetPicToShare(Global.UID, new HyGrowingXGetPicToShareListener() {
                            @Override
                            public void onGetPicToShareSuccess(int code, JSONObject jsonObject) {
                                Logger.debug("HyGrowingXGetPicToShare", jsonObject.toString());
                                // 页面已关闭时不再弹窗
                                if (((Activity) mContext).isFinishing()
                                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed())) {
                                    return;
                                }
                                List<String> images = new ArrayList<>();
                                try {
                                    // Every key below except invite_code is read with a throwing
                                    // getter. If any is missing, the catch at the end skips the
                                    // dialog.
                                    JSONArray posterArray = jsonObject.getJSONObject("data").getJSONArray("background_urls");
                                    for (int i = 0; i < posterArray.length(); i++) {
                                        images.add(posterArray.getString(i));
                                    }
                                    String qrCode = jsonObject.getJSONObject("data").getString("qrcode_url");
                                    if (!jsonObject.getJSONObject("data").isNull("invite_code")) {
                                        inviteCode = jsonObject.getJSONObject("data").getString("invite_code");
                                    }
                                    final String wxAppid = jsonObject.getJSONObject("data").getString("wx_appid");
                                    String src = jsonObject.getJSONObject("data").getString("icon");
                                    String name = jsonObject.getJSONObject("data").getString("user_name");
                                    final String shortUrl = jsonObject.getJSONObject("data").getString("short_url");
                                    // This local title shadows the field, so the poster response
                                    // never changes the title bar.
                                    String title = jsonObject.getJSONObject("data").getString("activity_title");
                                    final String shareContent = jsonObject.getJSONObject("data").getString("share_content");

                                    final Dialog dialog = new Dialog(mContext);


                                    // Screen size comes from the default display. If the
                                    // WindowManager is null, the previous width and height (0 at
                                    // first) are reused.
                                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                                    if (null != wm) {
                                        Display d = wm.getDefaultDisplay();
                                        HyGrowingXWebView2.this.width = d.getWidth();
                                        HyGrowingXWebView2.this.height = d.getHeight();
                                    }

                                    LinearLayout hyGrowingXDownloadPictureView = new LinearLayout(mContext);
                                    hyGrowingXDownloadPictureView.setOrientation(LinearLayout.VERTICAL);
                                    // The root column is full width and one screen tall.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

                                    hyGrowingXDownloadPictureView.setLayoutParams(params);

                                    DeletableTextView ivClose = new DeletableTextView(mContext);
                                    ivClose.setDeletable(true);
                                    LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
                                    ivLayoutParams.gravity = Gravity.RIGHT;
                                    ivLayoutParams.bottomMargin = DensityUtils.dpToPx(5);
                                    // Aligns the close control with the pager's right edge. The
                                    // pager is height*7/10*9/16 px wide and centred, so each side
                                    // gap is half of what remains. Example: on 1080x1920,
                                    // 1920*7/10 = 1344, then *9/16 = 756, so the margin is
                                    // (1080-756)/2 = 162.
                                    ivLayoutParams.rightMargin = (width - (height * 7 / 10 * 9 / 16)) / 2;

                                    ivClose.setLayoutParams(ivLayoutParams);

                                    ivClose.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    hyGrowingXDownloadPictureView.addView(ivClose);

                                    // Children of this column, including the pager, may draw
                                    // outside their own bounds.
                                    hyGrowingXDownloadPictureView.setClipChildren(false);

                                    if (Global.isUseAndroidx) {
                                        // Androidx or support-library pager according to
                                        // Global.isUseAndroidx. Both keep up to 3 pages on each
                                        // side of the current one alive and apply a scale
                                        // transformer with reverse drawing order.
                                        vpImage = new androidx.viewpager.widget.ViewPager(mContext);
                                        vpImage.setOffscreenPageLimit(3);
                                        vpImage.setPageTransformer(true, new ScalePageTransformer());
                                        // The pager is 70% of screen height tall with a 9:16
                                        // width, for example 756x1344 on a 1920-pixel-tall screen.
                                        // Integer division runs left to right.
                                        LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(height * 7 / 10 * 9 / 16, height * 7 / 10);
                                        vpParams.gravity = Gravity.CENTER;
                                        vpImage.setLayoutParams(vpParams);


                                        hyGrowingXDownloadPictureView.addView(vpImage);
                                    } else {
                                        v4VpImage = new android.support.v4.view.ViewPager(mContext);
                                        v4VpImage.setOffscreenPageLimit(3);
                                        v4VpImage.setPageTransformer(true, new LegacyScalePageTransformer());
                                        LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(height * 7 / 10 * 9 / 16, height * 7 / 10);
                                        vpParams.gravity = Gravity.CENTER;
                                        v4VpImage.setLayoutParams(vpParams);
                                        hyGrowingXDownloadPictureView.addView(v4VpImage);
                                    }


                                    //占位
                                    View view = new View(mContext);
                                    // A zero-height spacer with weight 1 takes up the leftover
                                    // height, pushing the bottom bar to the bottom of the screen.
                                    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                                    viewParams.weight = 1;
                                    hyGrowingXDownloadPictureView.addView(view, viewParams);

                                    LinearLayout llBottom = new LinearLayout(mContext);
                                    // A weight sum of 2, with weight 1 on each button column,
                                    // splits the bar into two equal halves.
                                    llBottom.setWeightSum(2);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    gradientDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形
                                    // Rounded white background; the radius of 20 is in pixels, not
                                    // dp.
                                    gradientDrawable.setCornerRadius(20);
                                    gradientDrawable.setColor(Color.parseColor("#ffffff"));
                                    llBottom.setBackground(gradientDrawable);
                                    llBottom.setOrientation(LinearLayout.HORIZONTAL);
                                    llBottom.setGravity(Gravity.BOTTOM);
                                    LinearLayout llLink = new LinearLayout(mContext);
                                    llLink.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams llLinkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    llLinkParams.gravity = Gravity.CENTER;
                                    llLinkParams.bottomMargin = DensityUtils.dpToPx(8);
                                    llLinkParams.weight = 1;

                                    llLink.setLayoutParams(llLinkParams);
                                    ImageView ivLink = new ImageView(mContext);
                                    LinearLayout.LayoutParams ivLinkParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(36), DensityUtils.dpToPx(36));
                                    ivLinkParams.gravity = Gravity.CENTER;
                                    ivLinkParams.topMargin = DensityUtils.dpToPx(10);
                                    // Icons load asynchronously through ImageLoader from remote
                                    // resources, so the buttons can appear before their images.
                                    ImageLoader.loadImage((Activity) mContext, "https://resource.sdk.example/sdk-res/icon/link.png", ivLink);

                                    llLink.addView(ivLink, ivLinkParams);

                                    TextView tvLink = new TextView(mContext);
                                    LinearLayout.LayoutParams tvLinkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tvLinkParams.gravity = Gravity.CENTER;
                                    tvLinkParams.bottomMargin = DensityUtils.dpToPx(8);
                                    tvLinkParams.topMargin = DensityUtils.dpToPx(2);
                                    tvLink.setText("分享链接");
                                    tvLink.setTextColor(Color.parseColor("#333333"));
                                    tvLink.setTextSize(Dimension.SP, 12f);
                                    llLink.addView(tvLink, tvLinkParams);
                                    llBottom.addView(llLink, llLinkParams);

                                    LinearLayout llShare = new LinearLayout(mContext);
                                    llShare.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams llShareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    llShareParams.gravity = Gravity.CENTER;
                                    llShareParams.weight = 1;
                                    llShareParams.bottomMargin = DensityUtils.dpToPx(8);
                                    llShare.setLayoutParams(llShareParams);
                                    ImageView ivShare = new ImageView(mContext);
                                    LinearLayout.LayoutParams ivShareParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(36), DensityUtils.dpToPx(36));
                                    ivShareParams.gravity = Gravity.CENTER;
                                    ivShareParams.topMargin = DensityUtils.dpToPx(10);

                                    ImageLoader.loadImage((Activity) mContext, "https://resource.sdk.example/sdk-res/icon/share.png", ivShare);
                                    llShare.addView(ivShare, ivShareParams);

                                    TextView tvShare = new TextView(mContext);
                                    LinearLayout.LayoutParams tvShareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tvShareParams.gravity = Gravity.CENTER;
                                    tvShareParams.topMargin = DensityUtils.dpToPx(2);
                                    tvShareParams.bottomMargin = DensityUtils.dpToPx(8);
                                    tvShare.setText("分享海报");
                                    tvShare.setTextColor(Color.parseColor("#333333"));
                                    tvShare.setTextSize(Dimension.SP, 12f);
                                    llShare.addView(tvShare, tvShareParams);
                                    llBottom.addView(llShare, llShareParams);


                                    // The bar spans the full measured screen width with a small
                                    // bottom margin.
                                    LinearLayout.LayoutParams llBottomParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    llBottomParams.bottomMargin = DensityUtils.dpToPx(4);
                                    llBottomParams.gravity = Gravity.BOTTOM;

                                    hyGrowingXDownloadPictureView.addView(llBottom, llBottomParams);

                                    llLink.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The listener callbacks are empty, so the outcome is
                                            // judged only by the boolean returns below.
                                            HyGrowingXShareLinkToWeChat hyGrowingXOpenShareLinkToWeChat = new HyGrowingXShareLinkToWeChat((Activity) mContext, new HyGrowingXShareToWeChatListener() {
                                                @Override
                                                public void onShareToWeChatSuccess() {
                                                }

                                                @Override
                                                public void onShareToWeChatError(String errMsg) {
                                                }
                                            });
                                            // An empty share_content stops here with a toast and
                                            // no share attempt.
                                            if (shareContent != null && !shareContent.isEmpty()) {
                                                if (!wxAppid.isEmpty()) {
                                                    boolean res = hyGrowingXOpenShareLinkToWeChat.shareText(wxAppid, shareType, shareContent);
                                                    if (!res) {
                                                        boolean res2 = hyGrowingXOpenShareLinkToWeChat.shareLink(shareType, shareContent);
                                                        if (!res2) {
                                                            Uri uri = Uri.parse("weixin://");
                                                            Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                                                            // 未安装微信时没有能打开的应用
                                                            if (DeepLinkUtils.canOpenDeepLink(mContext, "weixin://")) {
                                                                mContext.startActivity(intent2);
                                                            }
                                                            ImageLoader.copyToClipboard(mContext, shareContent);
                                                            Toast.makeText(mContext, "分享短链已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                } else {
                                                    // Without an app id the text route is skipped and
                                                    // the chain starts at shareLink.
                                                    boolean res2 = hyGrowingXOpenShareLinkToWeChat.shareLink(shareType, shareContent);
                                                    if (!res2) {
                                                        Uri uri = Uri.parse("weixin://");
                                                        Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                                                        // 未安装微信时没有能打开的应用
                                                        if (DeepLinkUtils.canOpenDeepLink(mContext, "weixin://")) {
                                                            mContext.startActivity(intent2);
                                                        }
                                                        ImageLoader.copyToClipboard(mContext, shareContent);
                                                        Toast.makeText(mContext, "分享短链已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            } else {
                                                Toast.makeText(mContext, "短链为空！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Poster share sends an image of what the pager is currently
                                    // drawing, so the result depends on which poster page is
                                    // showing.
                                    llShare.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            HyGrowingXShareImageToWeChat hyGrowingXOpenShareImageToWeChat = new HyGrowingXShareImageToWeChat((Activity) mContext, new HyGrowingXShareToWeChatListener() {
                                                @Override
                                                public void onShareToWeChatSuccess() {
                                                    Logger.debug("HyGrowingXOpenShareImageToWeChat", "share success");
                                                }

                                                @Override
                                                public void onShareToWeChatError(String errMsg) {
                                                }
                                            });
                                            if (Global.isUseAndroidx) {
                                                // The drawing cache is enabled, built, copied with
                                                // createBitmap and disabled again. The result, taken
                                                // from the pager's current rendering, is kept in the
                                                // bitmap field.
                                                vpImage.setDrawingCacheEnabled(true);
                                                vpImage.buildDrawingCache();
                                                bitmap = Bitmap.createBitmap(vpImage.getDrawingCache());
                                                vpImage.setDrawingCacheEnabled(false);
                                            } else {
                                                v4VpImage.setDrawingCacheEnabled(true);
                                                v4VpImage.buildDrawingCache();
                                                bitmap = Bitmap.createBitmap(v4VpImage.getDrawingCache());
                                                v4VpImage.setDrawingCacheEnabled(false);
                                            }

                                            if (bitmap != null) {
                                                if (!wxAppid.isEmpty()) {
                                                    boolean res = hyGrowingXOpenShareImageToWeChat.share(wxAppid, shareType, bitmap);
                                                    if (!res) {
                                                        boolean res2 = hyGrowingXOpenShareImageToWeChat.shareImage(shareType, bitmap);
                                                        if (!res2) {
                                                            ImageLoader.saveBitmap(bitmap);
                                                            Uri uri = Uri.parse("weixin://");
                                                            Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                                                            // 未安装微信时没有能打开的应用
                                                            if (DeepLinkUtils.canOpenDeepLink(mContext, "weixin://")) {
                                                                mContext.startActivity(intent2);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    boolean res2 = hyGrowingXOpenShareImageToWeChat.shareImage(shareType, bitmap);
                                                    if (!res2) {
                                                        ImageLoader.saveBitmap(bitmap);
                                                        Uri uri = Uri.parse("weixin://");
                                                        Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                                                        // 未安装微信时没有能打开的应用
                                                        if (DeepLinkUtils.canOpenDeepLink(mContext, "weixin://")) {
                                                            mContext.startActivity(intent2);
                                                        }
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(mContext, "获取海报失败,请重试！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });


                                    // Each adapter receives the whole response object, and its
                                    // type matches the pager created above for the same flag.
                                    if (Global.isUseAndroidx) {
                                        //海报


                                        adapter = new PosterPagerAdapter(mContext, jsonObject);


                                        vpImage.setAdapter(adapter);


                                    } else {

                                        //海报


                                        v4Adapter = new InvitePosterAdapter(mContext, jsonObject);


                                        v4VpImage.setAdapter(v4Adapter);

                                    }

                                    // Because the dialog is not cancelable, back presses and
                                    // outside taps leave it open; only the close control dismisses
                                    // it.
                                    dialog.setContentView(hyGrowingXDownloadPictureView);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    Window dialogWindow = dialog.getWindow();


                                    if (dialogWindow != null) {
                                        // After show, the window gets a transparent background and
                                        // the full display size, so the custom layout fills the
                                        // screen instead of the default dialog frame.
                                        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                                        //获取屏幕尺寸
                                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                        lp.height = display.getHeight();
                                        lp.width = display.getWidth();
                                        dialogWindow.setAttributes(lp);
                                    }


                                } catch (JSONException e) {
                                    // Parse failures are only logged; the page gets no reply and
                                    // no dialog appears.
                                    HyGrowingXErrorHandler.handler(e);
                                }
                            }

                            @Override
                            public void onGetPicToShareError(int code, String msg) {
                                // Fetch errors show msg as a toast, and nothing is sent back to
                                // the page.
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else if (action.equals("showCode")) {
                    // showCode passes the host activity to HyGrowingXShowQRCode.showQRCode.
                    HyGrowingXShowQRCode.showQRCode(((Activity) mContext));
                } else if (action.equals("customTitleBar")) {
                    // customTitleBar needs both titleBarColor and title in param. titleBarColor is
                    // stored before title is read, and a missing key throws to the outer catch,
                    // which replies with error_msg. A missing param does nothing.
                    if (!msgObject.isNull("param")) {
                        JSONObject param = msgObject.getJSONObject("param");
                        titleBarColor = param.getString("titleBarColor");
                        title = param.getString("title");

                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view update is posted to the UI thread because this
                                    // method runs on the bridge thread. HyGrowingXTitleBar2.title
                                    // and HyGrowingXWebViewLayout2.titleBar are static, so this
                                    // changes whichever views they currently hold.
                                    HyGrowingXTitleBar2.title.setText(title);
                                    if (HyGrowingXWebViewLayout2.titleBar != null) {
                                        // 颜色格式不对时保留原来的颜色
                                        try {
                                            HyGrowingXWebViewLayout2.titleBar.setBackgroundColor(Color.parseColor(titleBarColor));
                                        } catch (IllegalArgumentException e) {
                                            HyGrowingXErrorHandler.handler(e);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            HyGrowingXErrorHandler.handler(e);
                        }
                    }
                }

            } catch (final JSONException e) {
                // A JSONException from parsing or from a missing key is logged and reported to the
                // page callback as an object whose error_msg is the exception text, posted on the
                // UI thread.
                HyGrowingXErrorHandler.handler(e);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject res = new JSONObject();
                        try {
                            res.put("error_msg", e.toString());
                            loadUrl("javascript:" + methodName + "(" + res.toString() + ")");
                        } catch (JSONException err) {
                            HyGrowingXErrorHandler.handler(err);
                        }
                    }
                });

            }
        }

    }

    /**
     * Replaces any earlier callback; passing null stops the forwarding.
     */
    public void setOnWebViewCallback(webViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * Static, so it sets the listener for every instance at once.
     */
    public static void setOnJumpDeepLinkListener(OnJumpDeepLinkListener listener) {
        mListener = listener;
    }

    /**
     * Receives events forwarded from this view's chrome client (progress) and web client (page
     * finished).
     */
    public interface webViewCallback {
        void onProgressChanged(WebView view, int newProgress);

        void onPageFinished(WebView view, String url);
    }

    public interface OnJumpDeepLinkListener {
        /**
         * success is true only when a deep link resolved and its intent was started. msg always
         * carries the URL, never an error text.
         */
        void OnJumpDeepLinkStatus(boolean success, String msg);
    }
}
