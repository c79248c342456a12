package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng U-Share platform enum (no registry serves U-Share). 只有应用用到的三个平台.
 */
public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
