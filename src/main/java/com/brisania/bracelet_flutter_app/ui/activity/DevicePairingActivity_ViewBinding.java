/*
 * Connects the three fields and the back-icon click of DevicePairingActivity to views found in the
 * given root view, and clears them again in unbind. The click goes through a debouncing listener
 * that calls onViewClicked.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class DevicePairingActivity_ViewBinding implements Unbinder {
  private DevicePairingActivity target;

  private View view7f090144;

  public DevicePairingActivity_ViewBinding(DevicePairingActivity target) {
    // Without an explicit root view, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public DevicePairingActivity_ViewBinding(final DevicePairingActivity target, View source) {
    this.target = target;

    View view;
    target.top_view = Utils.findRequiredView(source, R.id.top_view, "field 'top_view'");
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_describe = Utils.findRequiredViewAsType(source, R.id.tv_device_describe, "field 'tv_device_describe'", TextView.class);
    // The back view is kept in a field so that unbind can detach its click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view7f090144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DevicePairingActivity target = this.target;
    // unbind can run only once: the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_view = null;
    target.tv_device_name = null;
    target.tv_device_describe = null;

    view7f090144.setOnClickListener(null);
    view7f090144 = null;
  }
}
