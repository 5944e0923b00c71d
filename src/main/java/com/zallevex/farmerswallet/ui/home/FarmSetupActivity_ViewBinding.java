/*
 * Binds the two card views of FarmSetupActivity to its expenseTypes and farmItems fields by id
 * when constructed, and sets both fields back to null on unbind.
 */
package com.zallevex.farmerswallet.ui.home;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class FarmSetupActivity_ViewBinding implements Unbinder {
  private FarmSetupActivity target;

  public FarmSetupActivity_ViewBinding(FarmSetupActivity target, View source) {
    this.target = target;

    target.expenseTypes = Utils.findRequiredViewAsType(source, R.id.cardview_expense_types, "field 'expenseTypes'", CardView.class);
    target.farmItems = Utils.findRequiredViewAsType(source, R.id.cardview_farm_items, "field 'farmItems'", CardView.class);
  }

  @Override
  public void unbind() {
    FarmSetupActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expenseTypes = null;
    target.farmItems = null;
  }
}
