/*
 * Hooks that the base activity and fragment classes call while creating a screen, in this order:
 * beforeSetContentView, the layout from getLayoutResId, optional EventBus registration, then
 * beforeInitView and initView.
 */
package com.brisania.bracelet_flutter_app.base;

import android.os.Bundle;

public interface IBaseImpl {
    /**
     * 是否使用eventBus
     *
     * @return use eventBus
     */
    boolean isEventBusEnable();

    /**
     * 绑定布局文件
     */
    int getLayoutResId();

    /**
     * activity/fragment创建之前调用，可用于初始化
     */
    void beforeSetContentView();

    /**
     * activity/fragment创建之后，initView之前调用，可用于初始化
     */
    void beforeInitView();

    /**
     * 初始化视图
     */
    void initView(Bundle savedInstanceState);

}
