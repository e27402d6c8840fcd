// Stand-in for Umeng share's platform enum (com.umeng.socialize.bean), which no reachable registry serves:
// the share platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
