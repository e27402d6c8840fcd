// Stand-in for ShareSDK's WeChat app-extend media object (cn.sharesdk.wechat.utils), which no reachable
// registry serves: a plain holder of the extra info an app message carries.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
