/*
 * AsyncTask base that can run on the shared thread pool. It reports a result through onSuccess
 * only when the task was not cancelled.
 */
package com.zyt.common.content;

import android.os.AsyncTask;

public abstract class TrackAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

    @SafeVarargs
    public final AsyncTask<P, G, R> executeParallel(P... params) {
        // Runs alongside other tasks instead of in the default serial queue.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected final void onPostExecute(R result) {
        // Final here; subclasses override onSuccess instead, which runs on the UI thread.
        if (!isCancelled()) {
            onSuccess(result);
        }
    }

    protected void onSuccess(R result) {
    }
}
