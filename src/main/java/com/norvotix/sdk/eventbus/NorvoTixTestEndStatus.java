/*
 * Event object holding one public int code whose meanings are listed below.
 */
package com.norvotix.sdk.eventbus;

/**
 * 状态码：0未完成判断，1在未完成险种列表点击返回，2在已完成险种列表点击返回按钮，
 * 3在未完成险种列表点击重新测评,4在未完成险种列表-风险评估-点击上一步,5未完成险种列表-风险评估完成-点击上一步,6未完成险种列表-风险评估完成-点击返回按钮,7未完成险种列表-风险评估完成-点击重新测评
 */

public class NorvoTixTestEndStatus {
    public int type;

    public NorvoTixTestEndStatus(int type) {
        this.type = type;
    }
}
