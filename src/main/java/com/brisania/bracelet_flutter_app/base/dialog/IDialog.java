/*
 * Hooks IBaseDialog.onCreate calls: layout id first, initView after binding.
 */
package com.brisania.bracelet_flutter_app.base.dialog;

public interface IDialog {
    int getLayoutResId();

    void initView();
}
