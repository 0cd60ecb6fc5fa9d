/*
 * Binds PrivacyActivity's views: it finds tvReadMe and routes both buttons to onViewClicked
 * through debouncing listeners. It keeps the two button views so that unbind can detach their
 * listeners. unbind works once; a second call throws IllegalStateException.
 */
package com.bratetia.xjlisten.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratetia.xjlisten.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  private View disAgreeView;
  private View agreeView;

  @UiThread
  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    // Uses the window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
    this.target = target;

    // The lookup throws if the view is missing or has the wrong type; the quoted string names it
    // in that error.
    target.tvReadMe = Utils.findRequiredViewAsType(source, R.id.tv_readMe, "field 'tvReadMe'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_disAgree, "method 'onViewClicked'");
    disAgreeView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so rapid taps reach
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agree, "method 'onViewClicked'");
    agreeView = view;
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
    PrivacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw.
    this.target = null;

    target.tvReadMe = null;

    disAgreeView.setOnClickListener(null);
    disAgreeView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
  }
}
