/*
 * Stand-in for the Umeng social SDK's platforms (see UMSocialService).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
