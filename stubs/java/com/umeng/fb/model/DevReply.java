/*
 * Stand-in for an Umeng feedback reply from the developer.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}
