// Stand-in for Umeng social share (com.umeng.socialize.bean): the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only this platform exists here, while the SDK's enum also lists WEIXIN, QQ, SINA and others.
     */
    WEIXIN_CIRCLE
}
