/*
 * Stand-in for the share service (not served): the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The service's enum lists many more platforms, WEIXIN among them.
     */
    QQ, QZONE, SINA
}
