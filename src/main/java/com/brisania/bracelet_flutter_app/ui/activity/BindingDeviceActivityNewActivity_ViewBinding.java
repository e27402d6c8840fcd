/*
 * Connects BindingDeviceActivityNewActivity's annotated fields to views found by id and routes
 * clicks on the search button and back icon to onViewClicked through debounced listeners.
 * Construction must follow setContentView, since every lookup is required and fails when a view is
 * missing. unbind reverses the work: it nulls each bound field, detaches both listeners and clears
 * the target, so a second unbind throws IllegalStateException.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class BindingDeviceActivityNewActivity_ViewBinding implements Unbinder {
  private BindingDeviceActivityNewActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View tvSearchView;

  private View ivBackView;

  @UiThread
  public BindingDeviceActivityNewActivity_ViewBinding(BindingDeviceActivityNewActivity target) {
    // The single-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingDeviceActivityNewActivity_ViewBinding(final BindingDeviceActivityNewActivity target,
      View source) {
    this.target = target;

    target.top_view = Utils.findRequiredView(source, R.id.top_view, "field 'top_view'");
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    View view;
    // tv_search is both a field and a click source, so it is looked up once and the same view
    // serves both.
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tv_search' and method 'onViewClicked'");
    target.tv_search = Utils.castView(view, R.id.tv_search, "field 'tv_search'", TextView.class);
    tvSearchView = view;
    // DebouncingOnClickListener drops a click that follows another immediately, so a quick double
    // tap can't start and then stop a scan in one go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ll_no_have_device = Utils.findRequiredViewAsType(source, R.id.ll_no_have_device, "field 'll_no_have_device'", LinearLayout.class);
    target.ll_have_device = Utils.findRequiredViewAsType(source, R.id.ll_have_device, "field 'll_have_device'", LinearLayout.class);
    target.rv_device = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rv_device'", RecyclerView.class);
    // iv_back has no field, only a click listener, so only the listener is cleared on unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingDeviceActivityNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_view = null;
    target.tv_tips = null;
    target.tv_search = null;
    target.ll_no_have_device = null;
    target.ll_have_device = null;
    target.rv_device = null;

    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
