/*
 * Wires the success dialog's back and check buttons to its single onViewClicked. By default it
 * finds them from the window's decor view, and each lookup throws if the layout lacks the id. Both
 * views are kept only so that unbind can remove their listeners, and a second unbind throws.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class DevicePairingSuccessDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private DevicePairingSuccessDialog target;

  private View tvBackView;

  private View tvCheckView;

  @UiThread
  public DevicePairingSuccessDialog_ViewBinding(DevicePairingSuccessDialog target) {
    // The decor view only contains the buttons once the dialog's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevicePairingSuccessDialog_ViewBinding(final DevicePairingSuccessDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    tvBackView = view;
    // Debounced so a fast double tap cannot run tv_back or tv_check twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_check, "method 'onViewClicked'");
    tvCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicePairingSuccessDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners drops the anonymous classes that hold the dialog.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvCheckView.setOnClickListener(null);
    tvCheckView = null;
  }
}
