/*
 * Holds fixed values shared by the SDK: the source tag and fallback password sent with accounts,
 * title-bar colours, two title-style ids and the one chosen, the back-button image, and two
 * switches.
 */
package com.norvotix.sdk.constants;

import com.obvifen.R;

public class NorvoTixConstant {
    public static final String USER_INFO_SOURCE = "ANDROIDSDK";  //渠道
    public static final String USER_INFO_PWD = "123456";  //默认密码

    public static final String TITLE_BG_COLOR = "#008dec";  //标题栏背景色
    public static final String TITLE_CENTER_TXT_COLOR = "#ffffff"; //标题栏文字颜色
    public static final String TITLE_CENTER_TXT_COLOR_WHITE = "#ffffff"; //标题栏文字颜色
    public static final int TITLE_BLUEBG_WHITETEXT = 100001;    //标题栏蓝色背景
    public static final int TITLE_WHITEBG_BLACKTEXT = 100002;    //标题栏白色背景
    /**
     * Selects one of the two style ids above.
     */
    public static final int TITLE_TYPE = TITLE_WHITEBG_BLACKTEXT;    //标题栏类型在这里设置
    /**
     * Both back-button entries point to the same mipmap resource.
     */
    public static final int TITLE_BLUE_BG_BACK_RES_WHITE = R.mipmap.cancel_img; //标题栏返回按钮背景色
    public static final int TITLE_WHITE_BG_BACK_RES_BLACK = R.mipmap.cancel_img; //标题栏返回按钮背景

    public static final int LIEN_SDK_TYPE = 1;
    public static final Boolean LIEN_SELF_DEMO = false;
}
