/*
 * Binds BarchartFragment's bar chart on top of the base report bindings: the constructor lets the
 * base bind first, and unbind clears the chart before handing over to the base.
 */
package com.zallevex.farmerswallet.ui.report;

import android.view.View;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.github.mikephil.charting.charts.BarChart;

public class BarchartFragment_ViewBinding extends BaseReportFragment_ViewBinding {
  private BarchartFragment target;

  public BarchartFragment_ViewBinding(BarchartFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws at bind time if the layout lacks bar_chart or that view is not a BarChart.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.bar_chart, "field 'mChart'", BarChart.class);
  }

  @Override
  public void unbind() {
    BarchartFragment target = this.target;
    // Target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;

    super.unbind();
  }
}
