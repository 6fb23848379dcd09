/*
 * Test helpers shared by the screen tests. They point the stub server at the app, poll a condition
 * while draining the main looper, or just let time pass.
 */
package com.jalrevex.math;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import java.util.function.BooleanSupplier;

/** Starts the stubs/ API server, and runs the main looper until work from other threads lands. */
public final class Waits {

    public static void startServer() throws Exception {
        // Uses the app's own base URL, so the app's requests reach the stub.
        ApiServer.start(JalrevexApplication.getInstance().getString(R.string.api_base_url));
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 rounds of 10 ms, about 10 s. Each round runs the main looper's pending
        // posts, so callbacks delivered from other threads land.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets work on other threads go on for about millis, running what it posts. */
    public static void settle(int millis) throws InterruptedException {
        // Runs millis / 10 rounds: 3000 gives 300, 25 gives 2 (20 ms), and anything under 10 gives
        // none.
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
