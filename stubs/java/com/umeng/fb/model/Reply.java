/*
 * Stand-in for an Umeng feedback reply.
 */
package com.umeng.fb.model;

public class Reply {

    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
