/*
 * Fills FaqsActivity's fabEmail field from the given root view and clears it again on unbind.
 * findRequiredViewAsType fails when the id is absent or the view has another type, and a second
 * unbind throws because target is already null.
 */
package com.zallevex.farmerswallet.ui.faqs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FaqsActivity_ViewBinding implements Unbinder {
  private FaqsActivity target;

  public FaqsActivity_ViewBinding(FaqsActivity target, View source) {
    this.target = target;

    target.fabEmail = Utils.findRequiredViewAsType(source, R.id.fab_create_email, "field 'fabEmail'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    FaqsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabEmail = null;
  }
}
