/*
 * Connects BalanceSheetFragment to its layout on top of the base report bindings. The constructor
 * finds the two tables and the two text views by id and stores them in the fragment's fields; each
 * view is required, so a missing or wrong-typed id fails at bind time. unbind nulls these four
 * fields and then releases the base bindings.
 */
package com.zallevex.farmerswallet.ui.report.sheet;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.report.BaseReportFragment_ViewBinding;

public class BalanceSheetFragment_ViewBinding extends BaseReportFragment_ViewBinding {
  private BalanceSheetFragment target;

  public BalanceSheetFragment_ViewBinding(BalanceSheetFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mIncomeTabLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'mIncomeTabLayout'", TableLayout.class);
    target.mExpensesTabLayout = Utils.findRequiredViewAsType(source, R.id.table_liabilities, "field 'mExpensesTabLayout'", TableLayout.class);
    target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.total_liability_and_equity, "field 'mNetWorth'", TextView.class);
    target.dataTitle = Utils.findRequiredViewAsType(source, R.id.dataTitle, "field 'dataTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BalanceSheetFragment target = this.target;
    // target is cleared on the first call, so a repeated unbind throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIncomeTabLayout = null;
    target.mExpensesTabLayout = null;
    target.mNetWorth = null;
    target.dataTitle = null;

    super.unbind();
  }
}
