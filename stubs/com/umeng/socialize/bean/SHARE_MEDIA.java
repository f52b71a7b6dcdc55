/*
 * Stand-in for the share SDK, which no registry serves: the platforms that the share board lists.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
