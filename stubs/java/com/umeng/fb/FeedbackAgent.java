/*
 * Stand-in for the Umeng feedback SDK (a remote service): one default conversation per process.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static final Conversation sConversation = new Conversation();

    /**
     * Ignores the context, unlike Umeng's agent.
     */
    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return sConversation;
    }
}
