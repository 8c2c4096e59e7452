package com.dorlenex.hygrowingxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.AppLifecycleManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkStandInServer;

/**
 * Job 1: HyGrowingXSdk.init, in a JVM of its own so that its reports are the first of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void init_registersCallbacksSavesStartAndFlushesStartReportsTogether() throws Exception {
        long before = System.currentTimeMillis();
        Activity host = StandInHost.startHost();
        SdkStandInServer server = StandInHost.server();

        assertFalse(HyGrowingXSdk.sessionId.isEmpty());
        long start = host.getSharedPreferences("SAVE_APP_ONLINE_BEGIN_TIME", Context.MODE_PRIVATE)
                .getLong("saveAppOnlineBeginTime", 0);
        assertTrue(start >= before && start <= System.currentTimeMillis());
        // the lifecycle callbacks are registered: an activity resumed after init is on top
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(next, AppLifecycleManager.getInstance().getTopActivity());

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing is sent before the flush", server.reportBatches().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        StandInHost.await("the flushed reports", () -> !server.reportBatches().isEmpty());

        JSONArray batch = server.reportBatches().get(0);
        String events = batch.toString();
        assertTrue(events, events.contains("\"report_start_app\"") && events.contains("\"login-15\""));
        assertEquals(1, server.reportBatches().size());
    }
}
