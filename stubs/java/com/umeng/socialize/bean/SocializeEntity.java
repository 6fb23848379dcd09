/*
 * Stand-in for the Umeng social SDK's shared entity (see UMSocialService).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String content;

    public SocializeEntity(String content) {
        this.content = content;
    }
}
