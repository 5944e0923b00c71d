/*
 * Binds ShowIncomeFragment's six display fields to views found by id under the given root, and
 * clears them again in unbind. A missing id, or a view of another class, makes the constructor
 * throw. A second unbind throws because the stored target is already null.
 */
package com.zallevex.farmerswallet.ui.income;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class ShowIncomeFragment_ViewBinding implements Unbinder {
  private ShowIncomeFragment target;

  public ShowIncomeFragment_ViewBinding(ShowIncomeFragment target, View source) {
    this.target = target;

    target.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.receiptNoLayout = Utils.findRequiredViewAsType(source, R.id.receipt_no_layout, "field 'receiptNoLayout'", RelativeLayout.class);
    target.receiptNo = Utils.findRequiredViewAsType(source, R.id.receipt_no, "field 'receiptNo'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowIncomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes this binding usable only once.
    this.target = null;

    target.source = null;
    target.amount = null;
    target.date = null;
    target.description = null;
    target.receiptNoLayout = null;
    target.receiptNo = null;
  }
}
