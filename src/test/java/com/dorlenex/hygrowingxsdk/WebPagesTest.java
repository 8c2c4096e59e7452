/*
 * Drives the SDK's web page activity and its mission-centre view under Robolectric. Each test
 * calls a WebView's client, download listener or page bridge directly, then reads what the
 * ShadowWebView recorded: the last loaded URL, the goBack and reload counts, and the pushed
 * history. Every test starts with StandInHost.startHost and ends with StandInHost.settle. Title
 * bars and layouts are read through static fields, so each check sees the bar of the most recently
 * built view of that kind. The bridge answers by loading javascript:cb(...) into the same view, so
 * the bridge tests compare the last loaded URL.
 */
package com.dorlenex.hygrowingxsdk;

import static com.dorlenex.hygrowingxsdk.StandInHost.await;
import static com.dorlenex.hygrowingxsdk.StandInHost.find;
import static com.dorlenex.hygrowingxsdk.StandInHost.jsCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorlenex.hygrowingxsdk.activity.HyGrowingXActivityWebView;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetMissionCenterView;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXObtainMissionCenterView;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetMissionCenterViewListener;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXTitleBar;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXTitleBar2;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebView;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebViewLayout;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebViewLayout2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13, 15–17, 22 and 23: the SDK's web page activity, the mission-centre view and what their
 * pages ask of the SDK. Robolectric renders no page: the tests call the WebViewClient themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The activity's URL; its host matches the one the SDK loads links from in place, and the
     * mission page sits on the same host.
     */
    private static final String PAGE = "https://sdk-api.example/page/reward?uid=u-web&ext=";

    /**
     * The activity StandInHost.startHost returns; missionCenterView attaches the mission page to
     * it.
     */
    private Activity host;

    @Before
    public void startSdk() throws Exception {
        host = StandInHost.startHost();
    }

    @After
    public void settle() throws Exception {
        StandInHost.settle();
    }

    /**
     * setup() takes the activity through create, start and resume. The web view therefore has
     * already loaded the "loadUrl" extra when the controller comes back.
     */
    private static ActivityController<HyGrowingXActivityWebView> webActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HyGrowingXActivityWebView.class);
        intent.putExtra("loadUrl", PAGE);
        return Robolectric.buildActivity(HyGrowingXActivityWebView.class, intent).setup();
    }

    /**
     * Returned as a plain WebView, so the shadow calls and the bridge helpers take it without a
     * cast.
     */
    private static WebView webViewOf(Activity activity) {
        return find(activity.getWindow().getDecorView(), HyGrowingXWebView.class);
    }

    /**
     * The listener puts the URL and then the view into got on success, but only the message on
     * error. A failed request therefore ends as an assertion failure at the URL check, with the
     * SDK's error text as the actual value, and never reaches the cast at got.get(1).
     */
    private static View missionCenterView(Activity activity) throws Exception {
        final List<Object> got = new ArrayList<>();
        new HyGrowingXGetMissionCenterView(activity, "u-web", new HyGrowingXGetMissionCenterViewListener() {
            public void onGetMissionCenterViewSuccess(int statusCode, String url, View view) {
                got.add(url);
                got.add(view);
            }

            public void onGetMissionCenterViewError(int statusCode, String errMsg) {
                got.add(errMsg);
            }
        });
        // The view arrives through a callback off the test's thread, so the helper polls until the
        // listener has added something.
        await("the mission-centre view", () -> !got.isEmpty());
        assertEquals("https://sdk-api.example/page/mission?uid=u-web", got.get(0));
        return (View) got.get(1);
    }

    /** The page history a rendering web view would keep. */
    private static void visited(WebView webView, String... urls) {
        for (String url : urls) {
            shadowOf(webView).pushEntryToHistory(url);
        }
    }

    /**
     * Throws ClassCastException if the bar's background is anything other than a plain
     * ColorDrawable, which turns a wrongly styled bar into a failure.
     */
    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void webActivity_loadsItsUrl_titlesThePage_andGoesBackThenCloses() throws Exception {
        HyGrowingXActivityWebView activity = webActivity().get();
        HyGrowingXWebView webView = (HyGrowingXWebView) webViewOf(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // With no custom title set, the bar shows the page's own title. String.valueOf turns a
        // null title into "null", so the check still compares two strings.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(String.valueOf(webView.getTitle()), HyGrowingXTitleBar.title.getText().toString());
        // The view's public fields override the page title and bar colour at the next page finish;
        // nothing changes until onPageFinished runs again.
        webView.title = "我的奖励";
        webView.titleBarColor = "#ff8800";
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals("我的奖励", HyGrowingXTitleBar.title.getText().toString());
        assertEquals(Color.parseColor("#ff8800"), colorOf(HyGrowingXWebViewLayout.titleBar));

        // a link inside the page loads in place, so back steps to the first page before closing
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://sdk-api.example/page/rules");
        // A link on the same host is loaded by the SDK into this view instead of leaving the page.
        assertEquals("https://sdk-api.example/page/rules", shadowOf(webView).getLastLoadedUrl());
        // The history is pushed by hand, because the bar's back button only steps back when the
        // web view reports a page to return to.
        visited(webView, PAGE, "https://sdk-api.example/page/rules");
        HyGrowingXWebViewLayout.titleBar.goBack.performClick();
        // One goBack and no finish shows that the back button stepped within the page while
        // history remained.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With the single step back already spent, the system back press now closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity replaces the static title bar, so the click below hits the close
        // button of this new one, not the first.
        HyGrowingXActivityWebView closed = webActivity().get();
        HyGrowingXWebViewLayout.titleBar.rightButton.performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void missionCenterView_loadsThePage_showsBackWithHistory_andRefreshes() throws Exception {
        View view = missionCenterView(host);
        // The listener hands over the second layout type, whose static title bar is separate from
        // the activity's.
        assertTrue(view instanceof HyGrowingXWebViewLayout2);
        WebView webView = HyGrowingXObtainMissionCenterView.getWebView();
        // The static accessor and the view in the layout are the same instance, so refreshWebView
        // below acts on the page the user sees.
        assertSame(webView, find(view, WebView.class));
        assertEquals("https://sdk-api.example/page/mission?uid=u-web", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // With no history pushed yet, the back button stays invisible but still takes up its
        // space.
        assertEquals(View.INVISIBLE, HyGrowingXWebViewLayout2.titleBar.goBack.getVisibility());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/ad");
        // A link to another host leaves this view's last loaded URL unchanged.
        assertEquals("https://sdk-api.example/page/mission?uid=u-web", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://sdk-api.example/page/task");
        visited(webView, "https://sdk-api.example/page/mission?uid=u-web", "https://sdk-api.example/page/task");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://sdk-api.example/page/task");
        // Two history entries make the back button visible at the next page finish.
        assertEquals(View.VISIBLE, HyGrowingXWebViewLayout2.titleBar.goBack.getVisibility());
        HyGrowingXWebViewLayout2.titleBar.goBack.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The refresh goes through the static reference and reloads the current page without
        // loading a new URL.
        HyGrowingXObtainMissionCenterView.refreshWebView();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeRequest_answersTheCallbackWithTheServersJsonOrItsError_onBothWebViews() throws Exception {
        // One web view from each entry point; the loop checks that both carry the same bridge.
        WebView[] webViews = {webViewOf(webActivity().get()), find(missionCenterView(host), WebView.class)};
        for (final WebView webView : webViews) {
            jsCall(webView, "{\"action\":\"request\",\"url\":\"https://sdk-api.example/api/getUser\",\"param\":{\"uid\":\"u-js\"}}");
            // The request is answered after a network round trip, so the test waits until the
            // cb(...) call has been loaded.
            await("the answer", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb("));
            String answer = shadowOf(webView).getLastLoadedUrl();
            // The server echoes the uid sent in param, so finding it proves the params were
            // forwarded and the answer passed back whole.
            assertTrue(answer, answer.contains("\"uid\":\"u-js\"") && answer.endsWith(")"));

            jsCall(webView, "{\"action\":\"request\",\"url\":\"https://sdk-api.example/none\"}");
            // A path the server does not serve comes back as 404, and the SDK reports it as an
            // error_msg carrying that status.
            await("the error", () -> shadowOf(webView).getLastLoadedUrl().contains("请求失败"));
            assertEquals("javascript:cb({\"error_msg\":\"请求失败: 404\"})", shadowOf(webView).getLastLoadedUrl());

            jsCall(webView, "not json");
            // A message that is not JSON fails while it is parsed, before any request, so the
            // error is checked without waiting.
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb({\"error_msg\":\"org.json.JSONException"));

            // Loading a known URL first makes the check below meaningful: a message without an
            // action must load nothing after it.
            webView.loadUrl("https://sdk-api.example/page/still");
            jsCall(webView, "{\"param\":{}}");
            assertEquals("https://sdk-api.example/page/still", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void customTitleBar_setsTitleAndColour_onBothWebViews() throws Exception {
        WebView webView = webViewOf(webActivity().get());
        jsCall(webView, "{\"action\":\"customTitleBar\",\"param\":{\"title\":\"邀请有礼\",\"titleBarColor\":\"#3366ff\"}}");
        assertEquals("邀请有礼", HyGrowingXTitleBar.title.getText().toString());
        assertEquals(Color.parseColor("#3366ff"), colorOf(HyGrowingXWebViewLayout.titleBar));

        WebView webView2 = find(missionCenterView(host), WebView.class);
        jsCall(webView2, "{\"action\":\"customTitleBar\",\"param\":{\"title\":\"任务中心\",\"titleBarColor\":\"#22aa44\"}}");
        // The mission view's bar takes the second call, and the activity's bar keeps its title
        // from the first.
        assertEquals("任务中心", HyGrowingXTitleBar2.title.getText().toString());
        assertEquals(Color.parseColor("#22aa44"), colorOf(HyGrowingXWebViewLayout2.titleBar));
        assertEquals("邀请有礼", HyGrowingXTitleBar.title.getText().toString());

        // a colour the page gets wrong, sent on the bridge's own thread, keeps the bar's colour,
        // and so does the page's finish
        for (WebView page : new WebView[]{webView, webView2}) {
            // The call runs on a thread other than the main looper's, as a page's bridge call
            // would.
            Thread bridge = new Thread(() -> {
                try {
                    jsCall(page, "{\"action\":\"customTitleBar\",\"param\":{\"title\":\"新标题\",\"titleBarColor\":\"orange-ish\"}}");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            bridge.start();
            // join guarantees the bridge has posted its UI work before idle runs it. Without join,
            // idle could run before the post and the checks would see the old title.
            bridge.join();
            shadowOf(Looper.getMainLooper()).idle();
            // A page finish must also leave the colour from the last valid call in place.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        }
        assertEquals("新标题", HyGrowingXTitleBar.title.getText().toString());
        assertEquals(Color.parseColor("#3366ff"), colorOf(HyGrowingXWebViewLayout.titleBar));
        assertEquals("新标题", HyGrowingXTitleBar2.title.getText().toString());
        assertEquals(Color.parseColor("#22aa44"), colorOf(HyGrowingXWebViewLayout2.titleBar));
    }

    @Test
    public void deepLinks_openAnInstalledApp_orToastItsName_andHttpLoadsInPlace() throws Exception {
        final List<String> jumps = new ArrayList<>();
        // The static listener gets each URL the client considers, as "status url", where status is
        // true only when an app was opened.
        HyGrowingXWebView.setOnJumpDeepLinkListener((status, url) -> jumps.add(status + " " + url));
        HyGrowingXActivityWebView activity = webActivity().get();
        WebView webView = webViewOf(activity);

        String weixin = "weixin://dl/scan";
        // Makes the weixin URI resolvable for this activity, so the SDK finds an app to handle it.
        StandInHost.weChatOpens(activity, weixin);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, weixin));
        // Returning true means the web view loads nothing, and the started intent carries the deep
        // link as its data.
        assertEquals(Uri.parse(weixin), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mqq://im/chat");
        // The QQ link is not resolvable, so the SDK shows this toast, starts nothing and reports
        // false to the listener.
        assertEquals("未安装QQ，无法跳转", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://sdk-api.example/page/help");
        assertEquals("https://sdk-api.example/page/help", shadowOf(webView).getLastLoadedUrl());
        // another site's page goes to the browser, away from the page's bridge
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/ad"));
        assertEquals("https://sdk-api.example/page/help", shadowOf(webView).getLastLoadedUrl());
        // The off-site page goes to an activity with the URL as data, and the help page stays last
        // loaded in the view.
        assertEquals(Uri.parse("https://elsewhere.example/ad"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("true weixin://dl/scan", jumps.get(0));
        assertEquals("false mqq://im/chat", jumps.get(1));
        assertEquals("false https://sdk-api.example/page/help", jumps.get(2));
    }

    @Test
    public void download_goesToTheDownloadManagerWithStoragePermission_elseToTheBrowser() throws Exception {
        HyGrowingXActivityWebView activity = webActivity().get();
        WebView webView = webViewOf(activity);
        String apk = "https://cdn.example/app/growth.apk";

        // Without the storage permission, the download is handed to a browser as an ACTION_VIEW
        // intent on the file's URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(apk), browser.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // With the permission granted, one request reaches the DownloadManager. The toast names
        // the file taken from the URL's last path segment.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("开始下载growth.apk", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removed the browser intent at the first check. This null
        // therefore shows that the second download started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
