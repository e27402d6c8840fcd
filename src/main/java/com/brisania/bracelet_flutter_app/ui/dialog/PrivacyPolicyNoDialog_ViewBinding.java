/*
 * Connects PrivacyPolicyNoDialog to its views. The constructor looks up tv_content and the two
 * action views inside a source view, stores the text view on the dialog, and attaches click
 * listeners that forward to onViewClicked; unbind undoes all of this. The constructor must run
 * after the dialog's layout is in its window, since every view here is required and a failed
 * lookup throws.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisania.bracelet_flutter_app.R;

public class PrivacyPolicyNoDialog_ViewBinding implements Unbinder {
  private PrivacyPolicyNoDialog target;

  private View tvSignOutView;

  private View tvViewAgreementView;

  @UiThread
  public PrivacyPolicyNoDialog_ViewBinding(PrivacyPolicyNoDialog target) {
    // Uses the window's decor view as the root to search, so the dialog must already have a
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyPolicyNoDialog_ViewBinding(final PrivacyPolicyNoDialog target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_sign_out, "method 'onViewClicked'");
    tvSignOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_view_agreement, "method 'onViewClicked'");
    tvViewAgreementView = view;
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
    PrivacyPolicyNoDialog target = this.target;
    // Clearing target on the first call makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;

    tvSignOutView.setOnClickListener(null);
    tvSignOutView = null;
    tvViewAgreementView.setOnClickListener(null);
    tvViewAgreementView = null;
  }
}
