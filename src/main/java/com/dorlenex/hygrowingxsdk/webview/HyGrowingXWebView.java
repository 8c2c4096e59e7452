/*
 * A WebView subclass that hosts the SDK's hybrid pages. It configures page settings, routes link
 * clicks (deep links go to installed apps, other hosts go to outside handlers, same-host pages
 * load here), and hands downloads to the system download service. It also exposes a JavaScript
 * bridge: a page sends a JSON command plus a callback name, and the bridge runs a request, builds
 * a poster-sharing dialog, shows a QR code or restyles the title bar, answering through a
 * javascript: URL. Every constructor funnels into init, which fixes the Context later used for
 * toasts, intents and dialogs; most bridge paths cast that Context to Activity.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorlenex.hygrowingxsdk.utils.AppInstallUtils;
import com.dorlenex.hygrowingxsdk.utils.ClickUtils;
import com.dorlenex.hygrowingxsdk.utils.DeepLinkUtils;
import com.dorlenex.hygrowingxsdk.utils.DensityUtils;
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
 * Embedders observe navigation through the static OnJumpDeepLinkListener and page load and
 * progress through the per-instance webViewCallback; both are optional and null-checked before
 * every call.
 */
public class HyGrowingXWebView extends WebView {

    private WebViewClient webViewClient;
    /**
     * Context resolved once in init and used for every toast, intent, dialog and system service in
     * this class; the bridge code casts it to Activity, so it must be an Activity (or a proxy
     * activity) whenever the bridge is used.
     */
    private Context context;

    /**
     * Most recent snapshot of the poster pager, overwritten on each tap of the poster share button
     * and then handed to the share helpers.
     */
    private Bitmap bitmap;
    /**
     * Share target chosen by the page's last shareImage command: 0 and 1 take the path that may
     * use wx_appid, 2 and 3 pick a fallback package. It keeps its previous value (0 initially)
     * when a command arrives without "param".
     */
    private int shareType;
    /**
     * Invite code copied from the poster response when its "invite_code" key is present and not
     * null; otherwise the previous value remains.
     */
    private String inviteCode = "";
    /**
     * Screen size in pixels, refreshed each time the poster dialog is built and used for all of
     * that dialog's layout math; it stays 0 if no WindowManager was ever obtained.
     */
    private int width, height;
    /**
     * Exactly one of the two pagers is created per dialog, picked by Global.isUseAndroidx; the
     * poster button snapshots the same one, so both branches must agree.
     */
    private androidx.viewpager.widget.ViewPager vpImage;
    private android.support.v4.view.ViewPager v4VpImage;
    /**
     * Replaced with a new adapter built from the full poster response each time a dialog is shown.
     */
    public PosterPagerAdapter adapter;
    public InvitePosterAdapter v4Adapter;

    /**
     * Title state written by the customTitleBar command; a same-host navigation resets it to an
     * empty title and a white bar color.
     */
    public String title = "";
    public String titleBarColor = "";

    /**
     * Each constructor passes its arguments to the matching WebView constructor and then runs the
     * same init, so every instance gets identical settings, clients and bridge.
     */
    public HyGrowingXWebView(Context context) {
        super(context);
        init(context);
    }

    public HyGrowingXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HyGrowingXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument WebView constructor only exists from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HyGrowingXWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public HyGrowingXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    /**
     * Sets up this view in a fixed order: resolve the Context, apply settings, register the
     * bridge, then install the navigation client, the progress client and the download listener.
     * Anything that needs the resolved Context must run after its first step.
     */
    private void init(Context context) {
        // When hosted by a plugin base activity, the real work happens in its proxy activity, so
        // that proxy becomes the Context for starting activities, toasts and dialogs.
        if (context instanceof HyGrowingXOpenPluginBaseActivity) {
            this.context = ((HyGrowingXOpenPluginBaseActivity) context).getProxyActivity();
        } else {
            this.context = context;
        }
        this.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network: no HTTP cache and no application cache, so
        // every load reflects server-side changes.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存
        this.getSettings().setAppCacheEnabled(false);
        // Pages reach native code as window.HYBRIDGE.jsCallAndroid(json, callbackName); renaming
        // this string breaks every page that uses the bridge.
        addJavascriptInterface(new ActivityPageJavascriptInterface(), "HYBRIDGE");
        this.getSettings().setDomStorageEnabled(true);
        // setAllowFileAccessFromFileURLs was added in API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // Kept in a field as well as installed, so the same client instance stays reachable from
        // this view.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                Logger.debug("tan", "shouldOverrideUrlLoading: " + url);
                // A null URL returns false and leaves the navigation to the WebView's default
                // handling.
                if (url != null) {
                    try {
                        // 如果是跳转Deeplink
                        if (DeepLinkUtils.isDeepLink(url)) {
                            // Deep-link schemes are never loaded in the page; they are either
                            // opened by an app that can handle them or reported as a failed jump.
                            boolean appInstalled = DeepLinkUtils.canOpenDeepLink(context, url);
                            // App是否安装
                            if (appInstalled) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // The listener is told true only after startActivity returns
                                // without throwing; a throw lands in the catch below instead.
                                context.startActivity(intent);
                                if (listener != null) {
                                    listener.OnJumpDeepLinkStatus(true, url);
                                }
                            } else {
                                if (listener != null) {
                                    listener.OnJumpDeepLinkStatus(false, url);
                                }
                                // When no app name can be derived (empty string), the user sees no
                                // toast, yet the listener has already been told false.
                                String scheme = DeepLinkUtils.getAppName(url);
                                // 进行弹窗提示
                                if (scheme.length() != 0) {
                                    Toast.makeText(context, "未安装" + scheme + "，无法跳转", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Returning true stops the WebView from trying to load the deep-link
                            // URL itself.
                            return true;
                        }
                        // 其他url在当前WebView中加载
                        else {
                            // Ordinary web URLs are also reported to the listener as false, so a
                            // false status means either a failed deep link or plain navigation.
                            if (listener != null) {
                                listener.OnJumpDeepLinkStatus(false, url);
                            }
                            // 其他站点的页面交给浏览器打开，不在带 HYBRIDGE 的 WebView 中加载
                            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(wv.getUrl()).getHost())) {
                                // Links whose host differs from the current page's host leave this
                                // WebView through an ACTION_VIEW intent. Only same-host pages stay
                                // where the bridge is attached.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while resolving or launching (for example no activity for
                        // the intent) is logged and shown as a toast; returning true keeps the
                        // WebView from loading the URL anyway.
                        HyGrowingXErrorHandler.handler(e);
                        Toast.makeText(context, "跳转" + url + "失败！", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // A same-host page starts with a cleared title and a white bar color, so a new
                    // page must send customTitleBar again to restyle. It is loaded explicitly and
                    // true is returned, because the load has already been handled here.
                    title = "";
                    titleBarColor = "#ffffff";
                    wv.loadUrl(url);
                    return true;
                }
                // Reached only for a null URL.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The base client runs first, then the embedder's callback, if one is set.
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(view, url);
                }
            }
        };
        setWebViewClient(webViewClient);

        // Only load progress is forwarded; every other chrome event keeps the default behaviour.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webViewCallback != null) {
                    webViewCallback.onProgressChanged(view, newProgress);
                }
            }
        });

        //文件下载监听
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                /**
                 * 下载连接  下载内容的ua  http响应头中的contentDisposition  响应内容的媒体类型（minetype） 响应内容大小
                 */
                Logger.debug("tan", "url:" + url + " ua:" + userAgent + " contentDisposition:" + contentDisposition
                        + " minetype:" + mimetype + " contentLength:" + contentLength);
                //外部储存写数据权限
                if (!DeepLinkUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Without write access to shared storage, the file is not saved here; the URL
                    // is handed to whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    //使用系统自带的 DownloadManager 下载
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // The system shows a notification while the download runs and keeps it after
                    // completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The name is derived from the URL, the Content-Disposition header and the
                    // MIME type, and that name is used both for the target file and for the toast.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Logger.debug("tan", "fileName:" + fileName);
                    //在手机Download文件夹中创建同名文件
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The download runs in the system service; the returned id is only logged and
                    // is not tracked afterwards.
                    long downloadId = downloadManager.enqueue(request);
                    Logger.debug("tan", "downloadId:{}" + downloadId);
                    Toast.makeText(context, "开始下载" + fileName, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Static, so one listener serves every instance, and setting it replaces the previous one for
     * all of them.
     */
    private static OnJumpDeepLinkListener listener;

    /**
     * Fired once per overridden navigation: true only when a deep link was handed to an app, false
     * for deep links with no handler and for ordinary URLs.
     */
    public interface OnJumpDeepLinkListener {
        /**
         * @param status 是否能成功跳转
         * @param url    跳转的地址
         */
        void OnJumpDeepLinkStatus(boolean status, String url);
    }

    /**
     * webview跳转回调
     */
    public static void setOnJumpDeepLinkListener(OnJumpDeepLinkListener listener) {
        // Passing null turns the notifications off; every call site checks for null.
        HyGrowingXWebView.listener = listener;
    }

    /**
     * Receives page-finished and progress events from the two clients installed in init.
     */
    public interface webViewCallback {
        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);
    }


    /**
     * Per-instance callback; the field shares its name with the interface type, so qualify
     * carefully when renaming.
     */
    private webViewCallback webViewCallback;

    /**
     * Can be set or replaced at any time; the clients read the field on each event, and null
     * disables forwarding.
     */
    public void setOnWebViewCallback(webViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * js调用native方法
     */
    public class ActivityPageJavascriptInterface {
        /**
         * @param jsResponse   js端传输过来的json数据
         * @param methodName   js端提供的回调方法名字，native将会把得到的结果直接返回给js端的这个方法参数，其中参数是一个json格式
         */
        @JavascriptInterface
        public void jsCallAndroid(String jsResponse, final String methodName) {
            // Handles one command, {"action": ..., "param": {...}, "url": ...}, and dispatches on
            // action: request, shareImage, showCode and customTitleBar; any other action does
            // nothing. Bridge methods run off the main thread, so view work is posted to the
            // activity's UI thread. Results go back as loadUrl("javascript:" + methodName + "(" +
            // json + ")"): for methodName onRes and result {"a":1} the page evaluates
            // onRes({"a":1}).
            Logger.debug("jsCallAndroid", jsResponse + " " + methodName);
            try {
                // Input that is not a JSON object throws here and is answered through the catch at
                // the end with an error_msg.
                final JSONObject jsonObject = new JSONObject(jsResponse);
                // A missing or null action returns silently, and the page's callback is never
                // invoked.
                if (jsonObject.isNull("action")) {
                    return;
                } else {
                    String action = jsonObject.getString("action");
                    // "param" and "url" are both optional. A missing url is passed on as an empty
                    // string and a missing param as null, and HyGrowingXJsBridgeRequest decides
                    // what those mean.
                    if (action.equals("request")) {
                        JSONObject params = null;
                        if (!jsonObject.isNull("param")) {
                            params = jsonObject.getJSONObject("param");
                        }
                        String url = "";
                        if (!jsonObject.isNull("url")) {
                            url = jsonObject.getString("url");
                        }
                        // The request runs asynchronously; its listener answers the page's
                        // callback with either the response object or an error object.
                        new HyGrowingXJsBridgeRequest(url, params, new HyGrowingXActivityPageListener() {
                            @Override
                            public void onActivityPageDataSuccess(int requestCode, JSONObject jsonObject) {
                                // The callback receives the whole response object, serialized as
                                // the argument of the JavaScript call.
                                loadUrl("javascript:" + methodName + "(" + jsonObject.toString() + ")");
                            }

                            @Override
                            public void onActivityPageDataError(int requestCode, final String error_msg) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The failure reply is always an object with a single
                                        // error_msg key, so pages can tell success from failure by
                                        // that key.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            // An empty error message from the request layer is
                                            // replaced by a fixed default text, so the page never
                                            // receives a blank error.
                                            if (error_msg.isEmpty()) {
                                                jsonObject.put("error_msg", "请求出错");
                                            } else {
                                                jsonObject.put("error_msg", error_msg);
                                            }
                                            loadUrl("javascript:" + methodName + "(" + jsonObject.toString() + ")");
                                        } catch (JSONException e) {
                                            HyGrowingXErrorHandler.handler(e);
                                        }

                                    }
                                });
                            }
                        });

                    } else if (action.equals("shareImage")) {
                        // Repeated taps within the ClickUtils window are ignored entirely: no
                        // request is made and no callback is sent.
                        if (!ClickUtils.isFastClick()) {
                            Logger.debug("HyGrowingXGetPicToShare", "shareImage");
                            if (!jsonObject.isNull("param")) {
                                JSONObject params = jsonObject.getJSONObject("param");
                                // param.type is read with getInt, so a missing or non-numeric type
                                // throws and is answered through the outer JSON error reply.
                                shareType = params.getInt("type");
                            }

                            // Fetches the poster data for Global.UID; on success it builds and
                            // shows the share dialog, and on failure it only shows a toast with
                            // the error text.
                            new HyGrowingXGetPicToShare(Global.UID, new HyGrowingXGetPicToShareListener() {
                                @Override
                                public void onGetPicToShareSuccess(int requestCode, JSONObject jsonObject) {

                                    Logger.debug("HyGrowingXGetPicToShare", jsonObject.toString());
                                    // 页面已关闭时不再弹窗
                                    if (((Activity) context).isFinishing()
                                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())) {
                                        // The response may arrive after the page has closed.
                                        // Building a dialog on a finishing or destroyed activity
                                        // would fail, so nothing is shown; isDestroyed needs API
                                        // 17, hence the version check.
                                        return;
                                    }
                                    List<String> images = new ArrayList<>();
                                    String share_content = "";
                                    String wx_appid = "";

                                    try {
                                        // data.background_urls must be an array; a missing key
                                        // throws and leaves the dialog unbuilt.
                                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("background_urls");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            images.add(jsonArray.getString(i));
                                        }
                                        jsonObject.getJSONObject("data").getString("qrcode_url");
                                        if (!jsonObject.getJSONObject("data").isNull("invite_code")) {
                                            // invite_code is optional; when it is absent or null,
                                            // the previous inviteCode stays.
                                            inviteCode = jsonObject.getJSONObject("data").getString("invite_code");
                                        }
                                        // wx_appid is required by getString. An empty value is
                                        // allowed and later routes shares straight to the
                                        // intent-based path.
                                        wx_appid = jsonObject.getJSONObject("data").getString("wx_appid");
                                        jsonObject.getJSONObject("data").getString("icon");
                                        jsonObject.getJSONObject("data").getString("user_name");
                                        jsonObject.getJSONObject("data").getString("short_url");
                                        jsonObject.getJSONObject("data").getString("activity_title");
                                        // share_content is the text shared by the link button; the
                                        // button checks it for empty before sharing.
                                        share_content = jsonObject.getJSONObject("data").getString("share_content");


                                        // Everything from here to the show call builds one dialog
                                        // whose layout is computed from the screen size at this
                                        // moment.
                                        final Dialog dialog = new Dialog(context);
                                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                        Display display;
                                        // If no WindowManager is returned, width and height keep
                                        // the values from the last dialog (0 the first time).
                                        if (wm != null) {
                                            display = wm.getDefaultDisplay();
                                            width = display.getWidth();
                                            height = display.getHeight();
                                        }
                                        LinearLayout view = new LinearLayout(context);
                                        view.setOrientation(LinearLayout.VERTICAL);
                                        // The column is as tall as the screen, so the weighted
                                        // spacer below can push the button bar to the bottom.
                                        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                        view.setLayoutParams(viewLayoutParams);
                                        DeletableTextView ivClose = new DeletableTextView(context);
                                        ivClose.setDeletable(true);

                                        LinearLayout.LayoutParams imageLayoutParams =
                                                new LinearLayout.LayoutParams(DensityUtils.dpToPx(25.0F), DensityUtils.dpToPx(25.0F));
                                        imageLayoutParams.gravity = Gravity.RIGHT;
                                        imageLayoutParams.bottomMargin = DensityUtils.dpToPx(5.0F);
                                        // The close button is right-aligned over the pager's right
                                        // edge. The pager width is height*7/10*9/16, so for a
                                        // 1080x1920 screen the pager is 756 px wide and the margin
                                        // is (1080-756)/2 = 162.
                                        imageLayoutParams.rightMargin = ((width - height * 7 / 10 * 9 / 16) / 2);
                                        ivClose.setLayoutParams(imageLayoutParams);
                                        ivClose.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        view.addView(ivClose);
                                        // Lets the pager draw outside its own bounds, so
                                        // neighbouring posters can show beside the centred page.
                                        view.setClipChildren(false);
                                        // ViewPager.
                                        if (Global.isUseAndroidx) {
                                            vpImage = new androidx.viewpager.widget.ViewPager(context);
                                            // Keeps up to three pages on each side of the current
                                            // one attached, so swiping between posters does not
                                            // rebuild them.
                                            vpImage.setOffscreenPageLimit(3);
                                            // The transformer scales pages as they move; true
                                            // reverses the drawing order so later pages are drawn
                                            // first.
                                            vpImage.setPageTransformer(true, new ScalePageTransformer());
                                            // The pager takes 70% of the screen height at a 9:16
                                            // width-to-height ratio, integer arithmetic left to
                                            // right: for a height of 1920, 1920*7/10 = 1344 tall
                                            // and 1344*9/16 = 756 wide.
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height * 7 / 10 * 9 / 16, height * 7 / 10);
                                            layoutParams.gravity = Gravity.CENTER;
                                            vpImage.setLayoutParams(layoutParams);
                                            view.addView(vpImage);
                                        } else {
                                            v4VpImage = new android.support.v4.view.ViewPager(context);
                                            v4VpImage.setOffscreenPageLimit(3);
                                            v4VpImage.setPageTransformer(true, new LegacyScalePageTransformer());
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height * 7 / 10 * 9 / 16, height * 7 / 10);
                                            layoutParams.gravity = Gravity.CENTER;
                                            v4VpImage.setLayoutParams(layoutParams);
                                            view.addView(v4VpImage);
                                        }

                                        // A zero-height spacer with weight 1 takes all remaining
                                        // vertical space, so the button bar sits at the bottom
                                        // whatever the screen height.
                                        View view1 = new View(context);
                                        LinearLayout.LayoutParams view1LayoutParams =
                                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                                        // Without this weight the spacer would stay at zero height
                                        // and the bar would sit right under the pager.
                                        view1LayoutParams.weight = 1;

                                        view.addView(view1, view1LayoutParams);
                                        LinearLayout llBottom = new LinearLayout(context);
                                        // The two buttons each have weight 1 against a sum of 2,
                                        // so each takes half the bar.
                                        llBottom.setWeightSum(2);
                                        GradientDrawable gradientDrawable = new GradientDrawable();
                                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                        // The radius is in pixels, not dp, so the corners look
                                        // smaller on denser screens.
                                        gradientDrawable.setCornerRadius(20);
                                        gradientDrawable.setColor(Color.parseColor("#ffffff"));
                                        llBottom.setBackground(gradientDrawable);
                                        llBottom.setOrientation(LinearLayout.HORIZONTAL);
                                        // The bar is horizontal, and each half stacks an icon over
                                        // a label.
                                        llBottom.setGravity(Gravity.BOTTOM);

                                        LinearLayout llLink = new LinearLayout(context);
                                        llLink.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams1.gravity = Gravity.CENTER;
                                        layoutParams1.bottomMargin = DensityUtils.dpToPx(8.0F);
                                        layoutParams1.weight = 1;
                                        llLink.setLayoutParams(layoutParams1);

                                        ImageView ivLink = new ImageView(context);
                                        LinearLayout.LayoutParams ivParams =
                                                new LinearLayout.LayoutParams(DensityUtils.dpToPx(32.0F), DensityUtils.dpToPx(32.0F));
                                        ivParams.gravity = Gravity.CENTER;
                                        ivParams.topMargin = DensityUtils.dpToPx(16.0F);
                                        ImageLoader.loadImage((Activity) context, "https://resource.example/sdk-res/icon/link.png", ivLink);
                                        llLink.addView(ivLink, ivParams);

                                        TextView tvLink = new TextView(context);
                                        LinearLayout.LayoutParams tvParams =
                                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        tvParams.gravity = Gravity.CENTER;
                                        tvParams.bottomMargin = DensityUtils.dpToPx(16.0F);
                                        tvParams.topMargin = DensityUtils.dpToPx(8.0F);
                                        tvLink.setText("分享链接");
                                        tvLink.setTextColor(Color.parseColor("#333333"));
                                        tvLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        llLink.addView(tvLink, tvParams);

                                        // The link button takes the left half of the bar.
                                        llBottom.addView(llLink, layoutParams1);

                                        LinearLayout llShare = new LinearLayout(context);
                                        llShare.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams2.gravity = Gravity.CENTER;
                                        layoutParams2.weight = 1;
                                        layoutParams2.bottomMargin = DensityUtils.dpToPx(8.0F);
                                        llShare.setLayoutParams(layoutParams2);
                                        ImageView ivShare = new ImageView(context);
                                        LinearLayout.LayoutParams ivShareParams =
                                                new LinearLayout.LayoutParams(DensityUtils.dpToPx(32.0F), DensityUtils.dpToPx(32.0F));
                                        ivShareParams.gravity = Gravity.CENTER;
                                        ivShareParams.topMargin = DensityUtils.dpToPx(16.0F);
                                        ImageLoader.loadImage((Activity) context, "https://resource.example/sdk-res/icon/share.png", ivShare);
                                        llShare.addView(ivShare, ivShareParams);

                                        TextView tvShare = new TextView(context);
                                        LinearLayout.LayoutParams tvShareParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        tvShareParams.gravity = Gravity.CENTER;
                                        tvShareParams.topMargin = DensityUtils.dpToPx(8.0F);
                                        tvShareParams.bottomMargin = DensityUtils.dpToPx(16.0F);
                                        tvShare.setText("分享海报");
                                        tvShare.setTextColor(Color.parseColor("#333333"));
                                        tvShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        llShare.addView(tvShare, tvShareParams);

                                        llBottom.addView(llShare, layoutParams2);

                                        // The bar spans the full screen width measured above, not
                                        // MATCH_PARENT.
                                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams3.bottomMargin = DensityUtils.dpToPx(4.0F);
                                        layoutParams3.gravity = Gravity.BOTTOM;
                                        view.addView(llBottom, layoutParams3);

                                        // Final copies let the click listeners below capture the
                                        // parsed values.
                                        final String finalshare_content = share_content;
                                        final String finalWx_appid = wx_appid;
                                        // Shares the link text through a fallback chain that
                                        // differs by shareType; shareType is read from the field
                                        // at click time, not when the dialog was built.
                                        llLink.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                HyGrowingXShareLinkToWeChat hyGrowingXOpenShareLinkToWeChat = new HyGrowingXShareLinkToWeChat((Activity) context,
                                                        new HyGrowingXShareToWeChatListener() {
                                                            @Override
                                                            public void onShareToWeChatSuccess() {
                                                            }

                                                            @Override
                                                            public void onShareToWeChatError(String error_msg) {
                                                            }
                                                        });
                                                // A null or empty share_content skips every share
                                                // attempt and only shows a toast.
                                                if (finalshare_content != null && !finalshare_content.isEmpty()) {
                                                    // Types 0 and 1 try the app-id-based share first,
                                                    // but only when wx_appid is non-empty; otherwise
                                                    // they start from the intent-based shareLink.
                                                    if (shareType == 0 || shareType == 1) {
                                                        // With an app id: shareText first, then shareLink;
                                                        // only when both return false does the manual
                                                        // fallback below run.
                                                        if (!finalWx_appid.isEmpty()) {
                                                            boolean shareSuccess =
                                                                    hyGrowingXOpenShareLinkToWeChat.shareText(finalWx_appid, shareType, finalshare_content);
                                                            // Reached when the app-id share reports failure, so
                                                            // the intent-based share is tried next.
                                                            if (!shareSuccess) {
                                                                boolean shareSuccessByIntent =
                                                                        hyGrowingXOpenShareLinkToWeChat.shareLink(shareType, finalshare_content);
                                                                if (!shareSuccessByIntent) {
                                                                    Uri uri = Uri.parse("weixin://");
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    // 未安装微信时没有能打开的应用
                                                                    if (DeepLinkUtils.canOpenDeepLink(context, "weixin://")) {
                                                                        // Launching only after the resolve check keeps
                                                                        // startActivity from being called with no handler.
                                                                        context.startActivity(intent);
                                                                    }
                                                                    // The clipboard copy and toast happen even when no
                                                                    // app was opened, so the text is never lost.
                                                                    ImageLoader.copyToClipboard(context, finalshare_content);
                                                                    Toast.makeText(context, "分享短链已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } else {
                                                            // Without an app id the intent share is the first
                                                            // attempt, and the same clipboard fallback follows.
                                                            boolean shareSuccessByIntent =
                                                                    hyGrowingXOpenShareLinkToWeChat.shareLink(shareType, finalshare_content);
                                                            if (!shareSuccessByIntent) {
                                                                Uri uri = Uri.parse("weixin://");
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                // 未安装微信时没有能打开的应用
                                                                if (DeepLinkUtils.canOpenDeepLink(context, "weixin://")) {
                                                                    context.startActivity(intent);
                                                                }
                                                                ImageLoader.copyToClipboard(context, finalshare_content);
                                                                Toast.makeText(context, "分享短链已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } else {
                                                        // Types other than 0 and 1 use only the intent-based
                                                        // share; if it fails, the app chosen by type is
                                                        // launched and the text is copied.
                                                        boolean shareSuccessByIntent =
                                                                hyGrowingXOpenShareLinkToWeChat.shareLink(shareType, finalshare_content);
                                                        if (!shareSuccessByIntent) {
                                                            // Only types 2 and 3 map to a package; any other
                                                            // type leaves the name empty, and whether that
                                                            // counts as installed is up to AppInstallUtils.
                                                            String packageName = "";
                                                            if (shareType == 2) {
                                                                packageName = "com.tencent.mobileqq";
                                                            } else if (shareType == 3) {
                                                                packageName = "com.sina.weibo";
                                                            }
                                                            // Launching happens only when the package is
                                                            // reported as installed; the copy and toast happen
                                                            // either way.
                                                            if (AppInstallUtils.isAppInstalled(context, packageName)) {
                                                                Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                                                context.startActivity(intent1);
                                                            }
                                                            ImageLoader.copyToClipboard(context, finalshare_content);
                                                            Toast.makeText(context, "分享短链已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                } else {
                                                    // Shown only for a null or empty share_content.
                                                    Toast.makeText(context, "短链为空！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                        // Shares a picture of the currently shown poster, taken
                                        // from the pager's drawing cache at click time, through
                                        // the same type-based chain as the link button.
                                        llShare.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                HyGrowingXShareImageToWeChat hyGrowingXOpenShareImageToWeChat =
                                                        new HyGrowingXShareImageToWeChat((Activity) context, new HyGrowingXShareToWeChatListener() {
                                                            @Override
                                                            public void onShareToWeChatSuccess() {
                                                                Logger.debug("HyGrowingXOpenShareImageToWeChat", "share success");
                                                            }

                                                            @Override
                                                            public void onShareToWeChatError(String error_msg) {

                                                            }
                                                        });
                                                // Snapshots whichever pager this dialog created; the
                                                // branch must match the one used to build the
                                                // dialog.
                                                if (Global.isUseAndroidx) {
                                                    vpImage.setDrawingCacheEnabled(true);
                                                    vpImage.buildDrawingCache();
                                                    // The cache is built, copied into a new bitmap, and
                                                    // then disabled, so the pager does not keep a cache
                                                    // between taps.
                                                    bitmap = Bitmap.createBitmap(vpImage.getDrawingCache());
                                                    vpImage.setDrawingCacheEnabled(false);
                                                } else {
                                                    v4VpImage.setDrawingCacheEnabled(true);
                                                    v4VpImage.buildDrawingCache();
                                                    bitmap = Bitmap.createBitmap(v4VpImage.getDrawingCache());
                                                    v4VpImage.setDrawingCacheEnabled(false);
                                                }
                                                if (bitmap != null) {

                                                    // As with the link button, types 0 and 1 try the
                                                    // app-id share when wx_appid is non-empty, and
                                                    // otherwise start with the intent share.
                                                    if (shareType == 0 || shareType == 1) {
                                                        if (!finalWx_appid.isEmpty()) {
                                                            boolean shareSuccess =
                                                                    hyGrowingXOpenShareImageToWeChat.share(finalWx_appid, shareType, bitmap);
                                                            if (!shareSuccess) {
                                                                // If the app-id share fails, the image is offered
                                                                // through an intent.
                                                                boolean shareSuccessByIntent = hyGrowingXOpenShareImageToWeChat.shareImage(shareType, bitmap);
                                                                if (!shareSuccessByIntent) {
                                                                    ImageLoader.saveBitmap(bitmap);
                                                                    Uri uri = Uri.parse("weixin://");
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    // 未安装微信时没有能打开的应用
                                                                    if (DeepLinkUtils.canOpenDeepLink(context, "weixin://")) {
                                                                        context.startActivity(intent);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            boolean shareSuccessByIntent = hyGrowingXOpenShareImageToWeChat.shareImage(shareType, bitmap);
                                                            if (!shareSuccessByIntent) {
                                                                ImageLoader.saveBitmap(bitmap);
                                                                Uri uri = Uri.parse("weixin://");
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                // 未安装微信时没有能打开的应用
                                                                if (DeepLinkUtils.canOpenDeepLink(context, "weixin://")) {
                                                                    context.startActivity(intent);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        boolean shareSuccessByIntent =
                                                                hyGrowingXOpenShareImageToWeChat.shareImage(shareType, bitmap);
                                                        // For other types the image is saved and the app
                                                        // chosen by shareType is launched when installed,
                                                        // with no further message.
                                                        if (!shareSuccessByIntent) {
                                                            String packageName = "";
                                                            // Saved before the package check, so the picture is
                                                            // kept even when no app can be launched.
                                                            ImageLoader.saveBitmap(bitmap);
                                                            if (shareType == 2) {
                                                                packageName = "com.tencent.mobileqq";
                                                            } else if (shareType == 3) {
                                                                packageName = "com.sina.weibo";
                                                            }
                                                            if (AppInstallUtils.isAppInstalled(context, packageName)) {
                                                                Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                                                context.startActivity(intent1);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Message asking the user to retry when no bitmap is
                                                    // available.
                                                    Toast.makeText(context, "获取海报失败,请重试！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                        // The adapter gets the whole response object, not the
                                        // parsed URL list, and is attached only after the
                                        // listeners are in place.
                                        if (Global.isUseAndroidx) {
                                            adapter = new PosterPagerAdapter(context, jsonObject);
                                            vpImage.setAdapter(adapter);
                                        } else {
                                            v4Adapter = new InvitePosterAdapter(context, jsonObject);
                                            v4VpImage.setAdapter(v4Adapter);
                                        }

                                        // Not cancelable: back and outside taps do nothing, so the
                                        // close button is the only way to dismiss.
                                        dialog.setContentView(view);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        // The window is adjusted after show: a transparent
                                        // background lets the rounded bar and the posters float
                                        // over the page, and the window is sized to the full
                                        // screen.
                                        Window dialogWindow = dialog.getWindow();
                                        if (dialogWindow != null) {
                                            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                                            Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                                            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                                            // Re-reads the display size from the activity's window
                                            // manager instead of reusing width and height.
                                            p.height = d.getHeight(); // 高度设置为屏幕高度
                                            p.width = d.getWidth(); // 宽度设置为屏幕宽度
                                            dialogWindow.setAttributes(p);
                                        }
                                    } catch (JSONException e) {
                                        HyGrowingXErrorHandler.handler(e);
                                    }
                                }

                                @Override
                                public void onGetPicToShareError(int requestCode, String error_msg) {
                                    Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else if (action.equals("showCode")) {
                        // The QR code display is delegated entirely, and nothing is sent back to
                        // the page.
                        HyGrowingXShowQRCode.showQRCode((Activity) context);
                    } else if (action.equals("customTitleBar")) {
                        // Without "param" the command is ignored. With it, both titleBarColor and
                        // title are required; a missing key throws before anything changes and is
                        // answered by the JSON error reply.
                        if (!jsonObject.isNull("param")) {
                            JSONObject params = jsonObject.getJSONObject("param");
                            titleBarColor = params.getString("titleBarColor");
                            title = params.getString("title");
                            try {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The title text is set even if the color turns out
                                        // invalid. This relies on HyGrowingXTitleBar.title having
                                        // been created, because it is not null-checked, unlike the
                                        // bar.
                                        HyGrowingXTitleBar.title.setText(title);
                                        // The bar and the status bar are recolored only when the
                                        // layout's static title bar exists.
                                        if (HyGrowingXWebViewLayout.titleBar != null) {
                                            // 颜色格式不对时保留原来的颜色
                                            try {
                                                // Color.parseColor throws IllegalArgumentException
                                                // for an unknown format, so an invalid color keeps
                                                // the previous bar and status bar colors.
                                                HyGrowingXWebViewLayout.titleBar.setBackgroundColor(Color.parseColor(titleBarColor));
                                                // Setting the status bar color needs API 21, and
                                                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
                                                // it to take effect.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    Window window = ((Activity) context).getWindow();
                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    window.setStatusBarColor(Color.parseColor(titleBarColor));
                                                }
                                            } catch (IllegalArgumentException e) {
                                                // Only the coloring is skipped; the title set just
                                                // above stays.
                                                HyGrowingXErrorHandler.handler(e);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Catches failures while posting the task; exceptions thrown
                                // inside the posted run method are not caught here.
                                HyGrowingXErrorHandler.handler(e);
                            }
                        }
                    }

                }

            } catch (final JSONException error) {
                // Any JSON error while parsing a command (bad input, missing action params, wrong
                // types) is logged and then reported to the page's callback on the UI thread.
                HyGrowingXErrorHandler.handler(error);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The reply carries the exception's toString text as error_msg, the
                            // same key the request failure path uses.
                            jsonObject.put("error_msg", error.toString());
                            loadUrl("javascript:" + methodName + "(" + jsonObject.toString() + ")");
                        } catch (JSONException error) {
                            HyGrowingXErrorHandler.handler(error);
                        }

                    }
                });
            }
        }


    }

}
