package com.norvotix.sdk.status;

/**
 * @ClassName: NorvoTixRequestStatus
 * @Description: 请求出错的状态
 */
public enum  NorvoTixRequestStatus {
    /**
     * 手机号为空
     */
    TELEPHONE_EMPTY,
    /**
     * 验证码为空
     */
    CODE_EMPTY,
    /**
     * 注册接口失败
     */
    REGISTER_INTERFACE_FAIL,
    /**
     * 登录接口失败
     */
    LOGIN_INTERFACE_FAIL,

    /**
     * Set when fetching the user profile fails, after the register and login steps above.
     */
    GET_USER_INFO_INTERFACE_FAIL;

}
