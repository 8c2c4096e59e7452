package com.dorlenex.hygrowingxsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.util.concurrent.Callable;

import standin.SdkStandInServer;

/**
 * Test helper: the host app's side. Starts the stand-in server once a JVM, starts a host Activity
 * and calls HyGrowingXSdk.init as a host app does.
 */
public final class StandInHost {
    public static final String APP_KEY = "hy-test-app-key";
    public static final String APP_SECRET = "hy-test-app-secret";
    public static final String WX_APP_ID = "wx-test-app-id";

    private static SdkStandInServer server;

    public static synchronized SdkStandInServer server() throws Exception {
        if (server == null) {
            server = new SdkStandInServer(APP_KEY, APP_SECRET, WX_APP_ID, "stubs");
            server.start(System.getProperty("stub.keystore"), 443);
        }
        return server;
    }

    /** After a test stopped the server: a fresh one, with empty state. */
    public static synchronized void restartServer() throws Exception {
        server = null;
        server();
    }

    public static Activity startHost() throws Exception {
        server();
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        HyGrowingXSdk.init(host, "1.1.17", 100010017, "hy-test-app-id", APP_SECRET, APP_KEY, WX_APP_ID);
        return host;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
