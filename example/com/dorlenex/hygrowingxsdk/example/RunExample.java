package com.dorlenex.hygrowingxsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkStandInServer;

/**
 * Starts the stand-in server and runs ExampleHostActivity on Robolectric, the Android host here,
 * printing what the SDK hands back. Not a test: README's example command runs its main.
 */
public class RunExample {

    public static void main(String[] args) {
        // Runs the Robolectric class through JUnitCore so that main can print each failure's trace
        // and exit with 0 on success and 1 otherwise.
        Result result = new JUnitCore().run(OnAndroid.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host app's process, on Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        @Test
        public void run() throws Exception {
            // started here, inside Robolectric, so that its TLS comes from the same provider
            SdkStandInServer server = new SdkStandInServer(ExampleHostActivity.APP_KEY,
                    ExampleHostActivity.APP_SECRET, "", "stubs");
            // Port 443 because the SDK's https URLs name no port.
            server.start(System.getProperty("stub.keystore"), 443);
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            // Polls for at most 15 s. Idling the main looper lets posted work run, and the 20 ms
            // sleep gives the request's own thread time to answer.
            long end = System.currentTimeMillis() + 15000;
            while (shadowOf(host).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // get, unlike the peek in the loop, takes the intent off the queue.
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started == null) {
                throw new AssertionError("no page was opened");
            }
            System.out.println("started " + started.getComponent().getShortClassName()
                    + " with loadUrl=" + started.getStringExtra("loadUrl"));
            server.stop();
        }
    }
}
