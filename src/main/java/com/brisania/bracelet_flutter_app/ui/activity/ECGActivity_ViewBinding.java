/*
 * Connects ECGActivity's view fields and click handlers to views found under a layout root. The
 * constructor looks up each required view by id, stores it on the activity, and routes iv_back and
 * tv_again taps to onViewClicked through debouncing listeners. unbind undoes all of this and may
 * run only once.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.widgets.ecgview.WaveView;

public class ECGActivity_ViewBinding implements Unbinder {
  private ECGActivity target;

  private View viewIvBack;

  private View viewTvAgain;

  @UiThread
  public ECGActivity_ViewBinding(ECGActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ECGActivity_ViewBinding(final ECGActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view has the id. The AsType variant also checks that the view
    // has the expected class.
    target.top_view = Utils.findRequiredView(source, R.id.top_view, "field 'top_view'");
    target.waveView = Utils.findRequiredViewAsType(source, R.id.ecg_real_view1, "field 'waveView'", WaveView.class);
    target.tvAveheart = Utils.findRequiredViewAsType(source, R.id.tv_aveheart, "field 'tvAveheart'", TextView.class);
    target.tvQt = Utils.findRequiredViewAsType(source, R.id.tv_qt, "field 'tvQt'", TextView.class);
    target.tvHrv = Utils.findRequiredViewAsType(source, R.id.tv_hrv, "field 'tvHrv'", TextView.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    // Kept so that unbind can detach this listener later.
    viewIvBack = view;
    // The debouncing listener drops rapid repeat taps, so onViewClicked is not called twice for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_again, "method 'onViewClicked'");
    viewTvAgain = view;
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
    ECGActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_view = null;
    target.waveView = null;
    target.tvAveheart = null;
    target.tvQt = null;
    target.tvHrv = null;
    target.tv_progress = null;

    // Detaching the listeners drops the anonymous listeners' references to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvAgain.setOnClickListener(null);
    viewTvAgain = null;
  }
}
