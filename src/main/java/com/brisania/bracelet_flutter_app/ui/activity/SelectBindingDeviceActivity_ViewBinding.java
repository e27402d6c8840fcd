/*
 * Looks up SelectBindingDeviceActivity's views from a root view: the decor view in the
 * one-argument constructor, or any given view in the other. Each required lookup throws when the
 * id is missing, naming the field or method in its message, so a layout change fails at bind time.
 * The three click targets are kept in fields only so that unbind can detach their listeners, and
 * after unbind the target's view fields are null.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

/**
 * Finds the views of SelectBindingDeviceActivity and wires its back and tab clicks; unbind undoes
 * both.
 */
public class SelectBindingDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it and uses that to reject a second call.
   */
  private SelectBindingDeviceActivity target;

  private View viewIvBack;

  private View viewLlWatch;

  private View viewLlHeartPaste;

  @UiThread
  public SelectBindingDeviceActivity_ViewBinding(SelectBindingDeviceActivity target) {
    // Only works once the activity's content view is set, since every lookup starts from the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBindingDeviceActivity_ViewBinding(final SelectBindingDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.top_view = Utils.findRequiredView(source, R.id.top_view, "field 'top_view'");
    target.ivWatch = Utils.findRequiredViewAsType(source, R.id.iv_watch, "field 'ivWatch'", ImageView.class);
    target.ivHeartPaste = Utils.findRequiredViewAsType(source, R.id.iv_heart_paste, "field 'ivHeartPaste'", ImageView.class);
    target.tvWatch = Utils.findRequiredViewAsType(source, R.id.tv_watch, "field 'tvWatch'", TextView.class);
    target.tvHeartPaste = Utils.findRequiredViewAsType(source, R.id.tv_heart_paste, "field 'tvHeartPaste'", TextView.class);
    target.content_frame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content_frame'", FrameLayout.class);
    // All three click targets route to the same onViewClicked, which has to tell them apart by
    // view id.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewIvBack = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_watch, "method 'onViewClicked'");
    viewLlWatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_heart_paste, "method 'onViewClicked'");
    viewLlHeartPaste = view;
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
    SelectBindingDeviceActivity target = this.target;
    // A second unbind fails loudly instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_view = null;
    target.ivWatch = null;
    target.ivHeartPaste = null;
    target.tvWatch = null;
    target.tvHeartPaste = null;
    target.content_frame = null;

    // Clearing each listener before dropping the reference stops the views from keeping the target
    // alive through the anonymous listeners.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewLlWatch.setOnClickListener(null);
    viewLlWatch = null;
    viewLlHeartPaste.setOnClickListener(null);
    viewLlHeartPaste = null;
  }
}
