/*
 * Binds SelectHeartPasteFragment's rvDevice field to the rv_device view inside a given root view
 * and sets it back to null on unbind. Unbind may run only once per binding, and a second call
 * throws IllegalStateException.
 */
package com.brisania.bracelet_flutter_app.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class SelectHeartPasteFragment_ViewBinding implements Unbinder {
  private SelectHeartPasteFragment target;

  @UiThread
  public SelectHeartPasteFragment_ViewBinding(SelectHeartPasteFragment target, View source) {
    this.target = target;

    // Throws if rv_device is missing from source or is not a RecyclerView.
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectHeartPasteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
  }
}
