/*
 * Base dialog that subclasses complete through IDialog. onCreate inflates the layout from
 * getLayoutResId, binds views with ButterKnife, and calls initView. It then applies the protected
 * configuration fields to the window: cancel flags, gravity, optional animation, padding and dim.
 * Subclasses must set those fields before onCreate runs, on first show, for them to take effect.
 * The window width is set to match the parent and its height to wrap the content.
 */
package com.brisania.bracelet_flutter_app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.StyleRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.utils.LogUtils;

public abstract class IBaseDialog extends Dialog implements IDialog {

    private final String TAG = IBaseDialog.class.getSimpleName();//打印日志的TAG名称，默认为当前类名
    protected int gravityResid = Gravity.CENTER;
    /**
     * Only when this is true is animationsResid set as the window animation; otherwise the default
     * style resource is never applied.
     */
    protected boolean animationsResidABoolean = false;

    @StyleRes
    protected int animationsResid = R.style.Custom_Dialog_Animation;

    protected Context context;
    protected boolean Cancelable = false;
    protected boolean CanceledOutside = false;

    /**
     * Set in onCreate, so it is null until the dialog has been created.
     */
    protected Unbinder mUnbinder;

    /**
     * Padding in pixels on the window's decor view; with all four at zero and MATCH_PARENT width,
     * the content can reach the screen edges.
     */
    protected int paddLeft = 0;
    protected int paddTop = 0;
    protected int paddRight = 0;
    protected int paddBottom = 0;
    /**
     * Amount of dimming behind the dialog, from 0 for none to 1 for fully dark.
     */
    protected float dimAmount = 0.5f;

    public IBaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public IBaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Binding must follow setContentView so the views exist, and precede initView so
        // subclasses can use the bound fields there.
        mUnbinder = ButterKnife.bind(this);
        initView();

        setCancelable(Cancelable);//是否可取消
        setCanceledOnTouchOutside(CanceledOutside);//点击dialog外部是否取消

        Window window = getWindow();

        window.setGravity(gravityResid);

        if (animationsResidABoolean) {//是否有弹出动画
            window.setWindowAnimations(animationsResid);
        }

        window.getDecorView().setPadding(paddLeft, paddTop, paddRight, paddBottom);//设置边距

        // Changes to these attributes only take effect once they are passed back through
        // setAttributes below.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        params.dimAmount = dimAmount;
        window.setAttributes(params);

        //  被移除的回调
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG + "——dismiss()");//Log日志的自定义类
            }
        });

    }


    @Override
    public void dismiss() {
        super.dismiss();
        LogUtils.d(TAG + "——dismiss()");//Log日志的自定义类
    }
}
