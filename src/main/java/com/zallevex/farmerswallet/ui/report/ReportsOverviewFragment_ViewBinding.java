/*
 * Wires the summary layout into ReportsOverviewFragment using ButterKnife helpers. The constructor
 * looks up each required view by id and assigns it to the fragment's fields. Both chart buttons
 * get a click listener that forwards to onClickChartTypeButton. unbind reverses this by nulling
 * the fields and removing the listeners, then unbinding the base class.
 */
package com.zallevex.farmerswallet.ui.report;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.github.mikephil.charting.charts.PieChart;

public class ReportsOverviewFragment_ViewBinding extends BaseReportFragment_ViewBinding {
  /**
   * Kept until unbind; null means the bindings were already cleared.
   */
  private ReportsOverviewFragment target;

  /**
   * Held only so unbind can detach this button's click listener.
   */
  private View balanceSheetButtonView;

  private View barChartButtonView;

  public ReportsOverviewFragment_ViewBinding(final ReportsOverviewFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string is used
    // in that error message.
    view = Utils.findRequiredView(source, R.id.btn_balance_sheet, "method 'onClickChartTypeButton'");
    target.mBalanceSheetButton = Utils.castView(view, R.id.btn_balance_sheet, "field 'mBalanceSheetButton'", Button.class);
    balanceSheetButtonView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickChartTypeButton(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bar_chart, "field 'mBarChartButton' and method 'onClickChartTypeButton'");
    target.mBarChartButton = Utils.castView(view, R.id.btn_bar_chart, "field 'mBarChartButton'", Button.class);
    barChartButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickChartTypeButton(clickedView);
      }
    });
    // Combines the required lookup with a type check against PieChart.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mChart'", PieChart.class);
    target.mTotalAssets = Utils.findRequiredViewAsType(source, R.id.total_assets, "field 'mTotalAssets'", TextView.class);
    target.mTotalLiabilities = Utils.findRequiredViewAsType(source, R.id.total_liabilities, "field 'mTotalLiabilities'", TextView.class);
    target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.net_worth, "field 'mNetWorth'", TextView.class);
    target.dataTitle = Utils.findRequiredViewAsType(source, R.id.dataTitle, "field 'dataTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ReportsOverviewFragment target = this.target;
    // A second unbind fails here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBalanceSheetButton = null;
    target.mBarChartButton = null;
    target.mChart = null;
    target.mTotalAssets = null;
    target.mTotalLiabilities = null;
    target.mNetWorth = null;
    target.dataTitle = null;

    // Detaching the listeners stops the views from calling back into a fragment whose fields are
    // now null.
    balanceSheetButtonView.setOnClickListener(null);
    balanceSheetButtonView = null;
    barChartButtonView.setOnClickListener(null);
    barChartButtonView = null;

    // The base class bindings are cleared last, after this class's own.
    super.unbind();
  }
}
