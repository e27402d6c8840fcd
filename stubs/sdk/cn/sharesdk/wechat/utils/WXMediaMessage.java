// Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils), which no reachable registry serves:
// a plain holder of the media object and the mini-program launch message that WechatHandlerActivity hands on.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
    public String wxminiprogram_ext_msg;
}
