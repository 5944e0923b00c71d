/*
 * Connects PieChartFragment to its layout on top of the base report bindings. The constructor
 * looks up the required PieChart by id and stores it in the fragment's field. unbind clears that
 * field before the base bindings are released.
 */
package com.zallevex.farmerswallet.ui.report.piechart;

import android.view.View;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.report.BaseReportFragment_ViewBinding;
import com.github.mikephil.charting.charts.PieChart;

public class PieChartFragment_ViewBinding extends BaseReportFragment_ViewBinding {
  private PieChartFragment target;

  public PieChartFragment_ViewBinding(PieChartFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mChart'", PieChart.class);
  }

  @Override
  public void unbind() {
    PieChartFragment target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;

    super.unbind();
  }
}
