/*
 * Event object holding one public int code for back-button handling.
 */
package com.norvotix.sdk.eventbus;

/**
 * 状态码：0不是左上点击,非0数字是左上返回按钮点击,数字表示跳转到哪个地方
 */

public class NorvoTixBackStatus {
    public int type;  //0不是左上点击   非0数字是左上返回按钮点击,数字表示跳转到哪个地方

    public NorvoTixBackStatus(int type) {
        this.type = type;
    }
}
