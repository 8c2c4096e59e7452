/*
 * Tests the SDK's sharing features from inside a Robolectric-hosted WebView activity. Each test
 * opens the invite page in openAPage, then either sends actions through the page's JS bridge or
 * calls the share classes directly. It then checks the dialogs shown, the intents started,
 * clipboard contents, MediaStore inserts and toasts. Share targets are simulated by registering
 * packages or resolve infos with the shadow package manager, so the branch the SDK takes depends
 * on what a test installed before acting. Network-backed steps finish asynchronously: await polls
 * the main looper until a condition holds, and settle drains it after each test.
 */
package com.dorlenex.hygrowingxsdk;

import static com.dorlenex.hygrowingxsdk.StandInHost.await;
import static com.dorlenex.hygrowingxsdk.StandInHost.find;
import static com.dorlenex.hygrowingxsdk.StandInHost.findText;
import static com.dorlenex.hygrowingxsdk.StandInHost.jsCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorlenex.hygrowingxsdk.activity.HyGrowingXActivityWebView;
import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShareImageToWeChat;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShareLinkToWeChat;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXShowQRCode;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXShareToWeChatListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.webview.HyGrowingXWebView;
import com.dorlenex.hygrowingxsdk.widget.InvitePosterAdapter;
import com.dorlenex.hygrowingxsdk.widget.PosterPagerAdapter;
import com.dorlenex.hygrowingxsdk.widget.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 18–21: the poster dialog a page opens, the QR code dialog, and sharing pictures and text to
 * WeChat, QQ and Weibo. Those apps are host programs: a test installs their package names and
 * reads back what the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Ignores both callbacks, so direct share calls are judged only by their boolean result and
     * the toast they leave.
     */
    private static final HyGrowingXShareToWeChatListener QUIET = new HyGrowingXShareToWeChatListener() {
        public void onShareToWeChatSuccess() {
        }

        public void onShareToWeChatError(String errMsg) {
        }
    };

    /**
     * Reassigned by openAPage before every test, so no test sees another test's activity or
     * WebView.
     */
    private Activity page;
    private WebView webView;

    @Before
    public void openAPage() throws Exception {
        // FileProvider keeps each authority's folders for the process, and Robolectric gives each
        // test new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is the only way in; get(null) reads it
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The host activity initialises the SDK with the app keys, and this must happen before the
        // WebView activity is built, because the activity's requests depend on that setup.
        StandInHost.startHost();
        // This uid appears on the rendered poster, and the first test asserts on exactly this
        // text.
        ImageLoader.setUid("u-poster");
        // The activity reads the page to open from the "loadUrl" extra.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("loadUrl", "https://sdk-api.example/page/invite");
        page = Robolectric.buildActivity(HyGrowingXActivityWebView.class, intent).setup().get();
        // find walks the decor view depth-first and returns the first HyGrowingXWebView it meets.
        webView = find(page.getWindow().getDecorView(), HyGrowingXWebView.class);
    }

    @After
    public void settle() throws Exception {
        // One test switches the static flag to the support-library branch; resetting it here keeps
        // later tests in the same JVM on the androidx pager.
        Global.isUseAndroidx = true;
        // Drains requests still in flight, so a late answer cannot land during the next test.
        StandInHost.settle();
    }

    /**
     * Registers a minimal package so that package-manager lookups by name treat the app as
     * installed; nothing resolves to its activities.
     */
    private static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The ApplicationInfo carries the same package name; the PackageInfo alone would be
        // incomplete for the shadow package manager.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static boolean pictureShown(View view) {
        // True only once a bitmap has been set; an empty ImageView or one holding another drawable
        // type counts as not yet loaded.
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    /** The page's shareImage action; waits for the poster dialog and its pictures. */
    private View posterDialog(int type) throws Exception {
        // type is spliced in unquoted as a JSON number, so posterDialog(2) sends
        // {"action":"shareImage","param":{"type":2}}.
        jsCall(webView, "{\"action\":\"shareImage\",\"param\":{\"type\":" + type + "}}");
        await("the poster dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The decor view is captured once, so the later lookups search only this dialog and not
        // any dialog shown afterwards.
        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the first RoundImageView in the tree is checked, so the wait ends as soon as one
        // poster picture has loaded.
        await("the posters' pictures", () -> find(dialog, RoundImageView.class) != null
                && pictureShown(find(dialog, RoundImageView.class)));
        return dialog;
    }

    /** A tap on the word lands on the button around it. */
    private static void tap(View dialog, String word) {
        ((View) findText(dialog, word).getParent()).performClick();
    }

    /**
     * A fresh 90×160 ARGB bitmap on every call, so no share call receives a bitmap that an earlier
     * call already used.
     */
    private Bitmap poster() {
        return Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void shareImageAction_opensAPagerOfThePostersWithIconNameCodeAndQr_thenCloses() throws Exception {
        View dialog = posterDialog(0);
        androidx.viewpager.widget.ViewPager pager = find(dialog, androidx.viewpager.widget.ViewPager.class);
        assertTrue(pager.getAdapter() instanceof PosterPagerAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager's child at index 0 is the first page it instantiated, with the poster picture
        // as that page's first child.
        ViewGroup firstPage = (ViewGroup) pager.getChildAt(0);
        assertTrue(pictureShown(firstPage.getChildAt(0)));
        assertNotNull(findText(firstPage, "u-poster"));
        assertNotNull(findText(firstPage, "HY0001"));
        assertEquals(View.VISIBLE, findText(firstPage, "我的邀请码:").getVisibility());
        assertNotNull(findText(firstPage, "长按识别二维码"));

        // a second tap within a second opens nothing more
        int shown = ShadowDialog.getShownDialogs().size();
        jsCall(webView, "{\"action\":\"shareImage\",\"param\":{\"type\":0}}");
        // Runs the looper long enough that a throttled second dialog would have appeared if one
        // had been opened.
        StandInHost.settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The close control is the TextView whose text is exactly two spaces; findText matches
        // text exactly.
        findText(dialog, "  ").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareImageAction_usesTheSupportLibraryPager_whenTheHostHasNoAndroidx() throws Exception {
        // With the flag off, the SDK builds a support-library ViewPager with InvitePosterAdapter;
        // settle restores the flag.
        Global.isUseAndroidx = false;
        View dialog = posterDialog(2);
        android.support.v4.view.ViewPager pager = find(dialog, android.support.v4.view.ViewPager.class);
        assertTrue(pager.getAdapter() instanceof InvitePosterAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(findText(pager, "HY0001"));
        assertNull(find(dialog, androidx.viewpager.widget.ViewPager.class));
    }

    @Test
    public void supportBranch_loadsAndRuns_onAHostWithoutAndroidx() throws Exception {
        // The SDK's classes again, in a loader that has no androidx class, as a support-library host.
        final ClassLoader parent = getClass().getClassLoader();
        // SDK classes are defined afresh in this loader, so their references to androidx resolve
        // through it and fail, as on a host without androidx. Everything outside the SDK package
        // is delegated to the parent, so Android and support classes stay the same Class objects
        // the test uses.
        ClassLoader supportHost = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // androidx is refused before the parent is consulted; otherwise delegation would
                // find the real androidx classes.
                if (name.startsWith("androidx.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.startsWith("com.dorlenex.hygrowingxsdk.")) {
                    return super.loadClass(name, resolve);
                }
                // The per-name lock plus findLoadedClass keeps a class from being defined twice,
                // which defineClass rejects with a LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        // The bytes come from the parent's class files, so the redefined class has
                        // the same code, differing only in which loader links it.
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        // Two background URLs, so the adapter built from this JSON reports two pages.
        JSONObject share = new JSONObject().put("data", new JSONObject()
                .put("background_urls", new JSONArray().put("https://a/1.png").put("https://a/2.png")));
        // The cast succeeds because android.support classes come from the parent and are shared by
        // both loaders.
        android.support.v4.view.PagerAdapter adapter = (android.support.v4.view.PagerAdapter) supportHost
                .loadClass("com.dorlenex.hygrowingxsdk.widget.InvitePosterAdapter")
                .getConstructor(Context.class, JSONObject.class).newInstance(page, share);
        assertEquals(2, adapter.getCount());
        android.support.v4.view.ViewPager.PageTransformer scale = (android.support.v4.view.ViewPager.PageTransformer)
                supportHost.loadClass("com.dorlenex.hygrowingxsdk.utils.LegacyScalePageTransformer")
                        .getConstructor().newInstance();
        View side = new View(page);
        // Position -1 is a page fully off to the left, so the transformer sets its scale to 0.85,
        // as asserted below.
        scale.transformPage(side, -1f);
        assertEquals(0.85f, side.getScaleX(), 1e-6f);
    }

    @Test
    public void posterButtons_withoutWeChat_copyTheTextSaveThePoster_andOpenWeixinWhereItOpens() throws Exception {
        View dialog = posterDialog(0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);

        // nothing on this host opens weixin://
        tap(dialog, "分享链接");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("HY0001"));
        assertEquals("分享短链已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        StandInHost.weChatOpens(page, "weixin://");
        tap(dialog, "分享海报");
        assertEquals(Uri.parse("weixin://"), shadowOf(page).getNextStartedActivity().getData());
        // The first insert recorded by the shadow resolver targets the MediaStore images
        // authority, which shows the poster was saved to the gallery.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(),
                shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri().getAuthority());
    }

    @Test
    public void posterButtons_withQqInstalled_shareThroughQq() throws Exception {
        // Installed before the dialog opens, so both buttons route through a chooser wrapping an
        // intent to QQ's JumpActivity.
        install(page, "com.tencent.mobileqq");
        View dialog = posterDialog(2);

        tap(dialog, "分享海报");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent toQq = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", toQq.getComponent().getClassName());
        // A content: URI shows the image is handed over through a FileProvider and not as a file
        // path.
        assertEquals("content", ((Uri) toQq.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        tap(dialog, "分享链接");
        // Each tap starts a new chooser; getNextStartedActivity consumes them in order, so this
        // one belongs to the link button.
        toQq = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(toQq.getStringExtra(Intent.EXTRA_TEXT).contains("HY0001"));
    }

    @Test
    public void qrCode_showsTheUsersCode_andAServerErrorToasts() throws Exception {
        jsCall(webView, "{\"action\":\"showCode\"}");
        await("the QR dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "面对面邀请好友下载"));
        // Any ImageView holding a bitmap counts, because the predicate form of find matches the
        // first such view.
        await("the QR picture", () -> find(dialog.getWindow().getDecorView(), SharingTest::pictureShown) != null);
        findText(dialog.getWindow().getDecorView(), "  ").performClick();
        assertFalse(dialog.isShowing());

        // With the wrong secret the response cannot be decrypted, which yields the error toast;
        // the real secret is put back so later requests decrypt.
        HyGrowingXSdk.mAppSecret = "not-the-secret";
        HyGrowingXShowQRCode.showQRCode(page);
        await("the toast", () -> "响应解密失败".equals(ShadowToast.getTextOfLatestToast()));
        HyGrowingXSdk.mAppSecret = StandInHost.APP_SECRET;

        // the page is left before the answer comes: no dialog on its window
        int shown = ShadowDialog.getShownDialogs().size();
        HyGrowingXShowQRCode.showQRCode(page);
        page.finish();
        // Each settle sleeps 5×100 ms, so six calls give the request about 3 s to answer after the
        // page is finished.
        for (int i = 0; i < 6; i++) {
            StandInHost.settle();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareImage_handsTheChosenAppThePngThroughTheFileProvider_orToastsWhenMissing() throws Exception {
        HyGrowingXShareImageToWeChat share = new HyGrowingXShareImageToWeChat(page, QUIET);
        // Target 3 needs com.sina.weibo; with it absent the call returns false and toasts.
        assertFalse(share.shareImage(3, poster()));
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());

        install(page, "com.sina.weibo");
        assertTrue(share.shareImage(3, poster()));
        Intent toWeibo = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        Uri stream = toWeibo.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI combines the provider authority, the hygrowingx_share path name and the fixed
        // file share.png.
        assertEquals("content://com.dorlenex.hygrowingxsdk.HyGrowingXOpenFileProvider/hygrowingx_share/share.png",
                stream.toString());
        // Opening the stream proves the PNG was written and that the provider maps the URI back to
        // a file.
        assertNotNull(page.getContentResolver().openInputStream(stream));

        // through the WeChat SDK: no WeChat on this host, so it says so
        assertFalse(share.share(StandInHost.WX_APP_ID, 0, poster()));
        assertEquals("未安装微信客户端!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareText_goesToTheChosenApp_refusesTheTimeline_andToastsWhenMissing() throws Exception {
        HyGrowingXShareLinkToWeChat share = new HyGrowingXShareLinkToWeChat(page, QUIET);
        // Target 0 needs com.tencent.mm, which is not yet installed at this point.
        assertFalse(share.shareLink(0, "来领奖励"));
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());

        install(page, "com.tencent.mm");
        // Target 1 is refused even with the package installed, while target 0 then succeeds
        // through ShareImgUI.
        assertFalse("the timeline takes no system text share", share.shareLink(1, "来领奖励"));
        assertTrue(share.shareLink(0, "来领奖励"));
        Intent toWeChat = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
        assertEquals("来领奖励", toWeChat.getStringExtra(Intent.EXTRA_TEXT));

        // The app-id overload still toasts, even though com.tencent.mm is now installed.
        assertFalse(share.shareText(StandInHost.WX_APP_ID, 0, "来领奖励"));
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadImage_setsThePictureOnAnImageView_orAsTheBackgroundOfAnotherView() throws Exception {
        final ImageView icon = new ImageView(page);
        final TextView label = new TextView(page);
        // An ImageView target receives the bitmap as its drawable.
        ImageLoader.loadImage(page, "https://res.sdk-vendor.example/icon/user.png", icon);
        // Any other view receives it as its background.
        ImageLoader.loadImage(page, "https://cdn.example/sdk-res/img/icon_bg_global_dialog.png", label);
        await("both pictures", () -> pictureShown(icon) && label.getBackground() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(64, ((BitmapDrawable) label.getBackground()).getBitmap().getHeight());
    }
}
