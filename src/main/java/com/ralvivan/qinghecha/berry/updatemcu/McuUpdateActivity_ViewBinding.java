/*
 * Wires McuUpdateActivity's view fields to the inflated layout by id and clears them again on
 * unbind, in the form ButterKnife.bind expects.
 */
package com.ralvivan.qinghecha.berry.updatemcu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvivan.qinghecha.berry.R;

public class McuUpdateActivity_ViewBinding implements Unbinder {
  private McuUpdateActivity target;

  @UiThread
  public McuUpdateActivity_ViewBinding(McuUpdateActivity target) {
    // Binds against the activity's whole window, so each id must be found somewhere under its
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public McuUpdateActivity_ViewBinding(McuUpdateActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mLayoutBack = Utils.findRequiredViewAsType(source, R.id.layoutBack, "field 'mLayoutBack'", LinearLayout.class);
    target.mBtnUpdate = Utils.findRequiredViewAsType(source, R.id.btnUpdate, "field 'mBtnUpdate'", Button.class);
    target.mTvMcuVer = Utils.findRequiredViewAsType(source, R.id.tvMcuVer, "field 'mTvMcuVer'", TextView.class);
    target.mTvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'mTvMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    McuUpdateActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of clearing them
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mLayoutBack = null;
    target.mBtnUpdate = null;
    target.mTvMcuVer = null;
    target.mTvMsg = null;
  }
}
