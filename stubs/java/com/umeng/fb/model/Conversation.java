/*
 * Stand-in for the Umeng feedback conversation: sync answers, on the main looper, with the developer
 * replies it holds that were not synced yet.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private final List<DevReply> mNewReplies = new ArrayList<DevReply>();

    /** What the feedback server would hold for this user. */
    public synchronized void addDevReply(DevReply reply) {
        mNewReplies.add(reply);
    }

    /**
     * No feedback server is contacted in this stub, unlike Umeng's sync; only replies added here
     * come back.
     */
    public void sync(final SyncListener listener) {
        final List<DevReply> replies;
        synchronized (this) {
            replies = new ArrayList<DevReply>(mNewReplies);
            mNewReplies.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(replies);
            }
        });
    }
}
