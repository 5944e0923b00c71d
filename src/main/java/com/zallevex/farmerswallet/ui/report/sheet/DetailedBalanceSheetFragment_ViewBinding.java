/*
 * Binds the fragment's four view fields to views looked up by id in the inflated layout, after the
 * superclass binds the base class's fields, and clears them again on unbind. Each lookup is
 * required, so a missing or wrongly typed view fails at bind time with a message that names the
 * field.
 */
package com.zallevex.farmerswallet.ui.report.sheet;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.report.DetailedBaseReportFragment_ViewBinding;

public class DetailedBalanceSheetFragment_ViewBinding extends DetailedBaseReportFragment_ViewBinding {
  private DetailedBalanceSheetFragment target;

  public DetailedBalanceSheetFragment_ViewBinding(DetailedBalanceSheetFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mIncomeTabLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'mIncomeTabLayout'", TableLayout.class);
    target.mExpensesTabLayout = Utils.findRequiredViewAsType(source, R.id.table_liabilities, "field 'mExpensesTabLayout'", TableLayout.class);
    target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.total_liability_and_equity, "field 'mNetWorth'", TextView.class);
    target.dataTitle = Utils.findRequiredViewAsType(source, R.id.dataTitle, "field 'dataTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailedBalanceSheetFragment target = this.target;
    // A second unbind call throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIncomeTabLayout = null;
    target.mExpensesTabLayout = null;
    target.mNetWorth = null;
    target.dataTitle = null;

    // The base bindings are released only after this class's fields are cleared.
    super.unbind();
  }
}
