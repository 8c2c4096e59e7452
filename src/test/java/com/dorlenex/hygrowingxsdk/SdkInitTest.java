/*
 * Starts the host once through StandInHost and follows what HyGrowingXSdk.init sets off. First
 * come a session id, the saved online begin time and the top activity, checked right away. Start
 * reports are then held until the main looper's clock passes 5 seconds and are sent as one batch.
 * Once a uid is set, a minute's online report arrives and a notice dialog opens over the newest
 * activity.
 */
package com.dorlenex.hygrowingxsdk;

import static com.dorlenex.hygrowingxsdk.StandInHost.await;
import static com.dorlenex.hygrowingxsdk.StandInHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.AppLifecycleManager;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkStandInServer;

/**
 * Jobs 1 and 3: HyGrowingXSdk.init and what it starts, in a JVM of its own so that init runs once
 * in the process, as in an app: its reports are the first, and its minute timers the only ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /** Each report carries the seconds since the one before, as the main thread handled them. */
    private static int minuteOnlineReports(SdkStandInServer server) throws Exception {
        // Counts only online-10 events whose ext is exactly "duration=" followed by two digits
        // from 40 to 79. For example, "duration=60" counts, while "duration=9" and "duration=100"
        // do not.
        int count = 0;
        for (JSONObject event : server.events()) {
            String ext = event.optString("ext");
            if (event.getString("event").equals("online-10") && ext.matches("duration=[4-7]\\d")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void init_flushesItsStartReportsTogether_thenReportsOnlineTimeAndPollsNoticesEachMinute() throws Exception {
        // Taken before the host starts, so the saved begin time must fall between this value and
        // the clock at the check.
        long before = System.currentTimeMillis();
        Activity host = StandInHost.startHost();
        SdkStandInServer server = StandInHost.server();

        assertFalse(HyGrowingXSdk.sessionId.isEmpty());
        long start = host.getSharedPreferences("SAVE_APP_ONLINE_BEGIN_TIME", Context.MODE_PRIVATE)
                .getLong("saveAppOnlineBeginTime", 0);
        assertTrue(start >= before && start <= System.currentTimeMillis());
        assertSame("the lifecycle callbacks put the resumed activity on top",
                host, AppLifecycleManager.getInstance().getTopActivity());

        // The real sleep lets background work post to the main looper. idle then runs only what is
        // due now without moving the clock, so the flush has not fired yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing is sent before the flush", server.reportBatches().isEmpty());
        // Moving the looper's clock 5 seconds fires the flush; all start reports must then arrive
        // together in one batch.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        await("the flushed reports", () -> !server.reportBatches().isEmpty());
        String events = server.reportBatches().get(0).toString();
        assertTrue(events, events.contains("\"report_start_app\"") && events.contains("\"login-15\""));
        assertEquals(1, server.reportBatches().size());

        // a user signs in, and another activity comes to the front
        ImageLoader.setUid("u-poll");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Exactly one online report in the 40–79 second range must arrive once a uid is set.
        await("the minute's online time", 80, () -> minuteOnlineReports(server) == 1);
        await("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity most recently brought up, not the host that init
        // started with.
        assertSame(top, ((ContextWrapper) notice.getContext()).getBaseContext());
        assertNotNull(findText(notice.getWindow().getDecorView(), "看看今日任务"));
    }
}
