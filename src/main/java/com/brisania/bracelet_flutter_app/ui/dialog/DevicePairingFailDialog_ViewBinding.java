/*
 * Wires the fail dialog's again and cancel buttons to its single onViewClicked. By default it
 * finds them from the window's decor view, and each lookup throws if the layout lacks the id. Both
 * views are kept only so that unbind can detach their listeners, and unbind may run once.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class DevicePairingFailDialog_ViewBinding implements Unbinder {
  private DevicePairingFailDialog target;

  private View tvAgainView;

  private View tvCancelView;

  @UiThread
  public DevicePairingFailDialog_ViewBinding(DevicePairingFailDialog target) {
    // The buttons are only in the decor view once the dialog's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevicePairingFailDialog_ViewBinding(final DevicePairingFailDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_again, "method 'onViewClicked'");
    tvAgainView = view;
    // Debounced, so a quick double tap on again does not start two retries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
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
    DevicePairingFailDialog target = this.target;
    // A second unbind throws here, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    tvAgainView.setOnClickListener(null);
    tvAgainView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
