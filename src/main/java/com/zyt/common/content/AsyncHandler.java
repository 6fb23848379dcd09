/*
 * Runs posted work on one shared background thread, which is started lazily on the first post.
 */
package com.zyt.common.content;

import android.os.Handler;
import android.os.HandlerThread;

public final class AsyncHandler {

    private static Handler sHandler;

    private AsyncHandler() {
    }

    public static synchronized void post(Runnable r) {
        // synchronized makes concurrent first posts create only one thread; later runnables then
        // run one at a time, in post order.
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("AsyncHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(r);
    }
}
