/*
 * Binds SelectWatchFragment's rvDevice field to the rv_device view inside a given root view,
 * throwing if it is missing or not a RecyclerView. On unbind it sets the field back to null.
 */
package com.brisania.bracelet_flutter_app.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class SelectWatchFragment_ViewBinding implements Unbinder {
  private SelectWatchFragment target;

  @UiThread
  public SelectWatchFragment_ViewBinding(SelectWatchFragment target, View source) {
    this.target = target;

    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectWatchFragment target = this.target;
    // Clearing target first makes any later unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
  }
}
