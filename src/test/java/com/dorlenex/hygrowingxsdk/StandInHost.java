package com.dorlenex.hygrowingxsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.SdkStandInServer;

/**
 * Test helper: the host app's side. Starts the stand-in server once a JVM, starts a host Activity
 * and calls HyGrowingXSdk.init as a host app does.
 */
public final class StandInHost {
    public static final String APP_KEY = "hy-test-app-key";
    public static final String APP_SECRET = "hy-test-app-secret";
    public static final String WX_APP_ID = "wx-test-app-id";

    /**
     * One server for the whole JVM; every test class shares it and its state.
     */
    private static SdkStandInServer server;

    /**
     * synchronized so tests on other threads start at most one server.
     */
    public static synchronized SdkStandInServer server() throws Exception {
        if (server == null) {
            server = new SdkStandInServer(APP_KEY, APP_SECRET, WX_APP_ID, "stubs");
            // Port 443 lets plain https URLs with no port reach it. The keystore path comes from
            // the stub.keystore system property.
            server.start(System.getProperty("stub.keystore"), 443);
        }
        return server;
    }

    /** After a test stopped the server: a fresh one, with empty state. */
    public static synchronized void restartServer() throws Exception {
        // Clearing the field makes server() build and start a new one.
        server = null;
        server();
    }

    public static Activity startHost() throws Exception {
        server();
        // init from the first activity's onCreate, as a host app does
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        HyGrowingXSdk.init(host.get(), "1.1.17", 100010017, "hy-test-app-id", APP_SECRET, APP_KEY, WX_APP_ID);
        // After init, the host goes on to start, resume and show itself, as a launched app would.
        return host.start().resume().visible().get();
    }

    /**
     * Lets the requests under way answer before the test ends: Robolectric drops what is still
     * queued on the main looper then, and a report send that never hears back would hold the
     * reports after it.
     */
    public static void settle() throws Exception {
        // Five rounds, about 0.5 s in all. Each sleep lets background requests finish and post
        // back, and each idle runs what they posted.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** WeChat, a host program, opens the link on this host from now on. */
    public static void weChatOpens(Context context, String link) {
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Only an ACTION_VIEW intent with exactly this URI resolves to WeChat.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), weChat);
    }

    /** The first view under root, itself included, that matches; or null. */
    public static View find(View root, Predicate<View> match) {
        // Depth first, root first, so the outermost match in child order wins.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Class.cast passes null through, so no match gives null, not an exception.
        return type.cast(find(root, type::isInstance));
    }

    /** The TextView under root that shows the text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares characters, so styled text matches as well as a plain String.
        return (TextView) find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The page's HYBRIDGE.jsCallAndroid(message, callback). */
    public static void jsCall(WebView webView, String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("HYBRIDGE");
        // Called by reflection as the page's script would call it, with "cb" as the callback name.
        bridge.getClass().getMethod("jsCallAndroid", String.class, String.class).invoke(bridge, message, "cb");
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        await(what, 15, condition);
    }

    public static void await(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // Counts in long milliseconds: 15 s gives 15000.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idles before each check so work the SDK posted to the main thread has run. The 20 ms
            // sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
