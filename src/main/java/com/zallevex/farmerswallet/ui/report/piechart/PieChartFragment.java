/*
 * Shows a pie chart report. generateReport picks between two kinds of data by their value sum: a
 * placeholder with one grey slice, or the data it built. It records the choice in hasData.
 * displayReport then runs resetChart, which reads that flag to decide whether to animate the chart
 * and accept touches, so it should run after generateReport. Every change to the chart is posted
 * with runOnUiThread, and any exception is printed and swallowed.
 */
package com.zallevex.farmerswallet.ui.report.piechart;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.report.BaseReportFragment;
import com.zallevex.farmerswallet.ui.report.ReportType;
import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.components.Legend;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Objects;

public class PieChartFragment extends BaseReportFragment {
    @BindView(R.id.pie_chart)
    PieChart mChart;

    /**
     * Written by generateReport and read by resetChart. It starts true, so a display that runs
     * before any generation still animates the chart and allows touch.
     */
    private boolean hasData = true;

    /**
     * The data set is built with no entries and an empty colour list, with a 2-pixel gap between
     * slices.
     */
    private PieData createEmptyChartData() {
        final PieDataSet chartDataSet = new PieDataSet(null, "");
        chartDataSet.setColors(new ArrayList<>());
        chartDataSet.setSliceSpace(2f);

        return new PieData(chartDataSet);

    }

    /**
     * A single entry of value 1 makes the chart draw one full light-grey circle. Value labels are
     * turned off so the 1 is never printed.
     */
    private PieData createNoDataChartData() {
        final PieDataSet chartDataSet = new PieDataSet(null, getResources().getString(R.string.label_chart_no_data));
        chartDataSet.addEntry(new PieEntry(1, 0));
        chartDataSet.setColor(Color.LTGRAY);
        chartDataSet.setDrawValues(false);

        return new PieData(chartDataSet);
    }

    @Override public int getTitleResId() {
        return R.string.title_pie_chart;
    }

    @Override public int getLayoutResId() {
        return R.layout.fragment_pie_chart;
    }

    @Override public ReportType getReportType() {
        return ReportType.PIE_CHART;
    }

    @Override public void onValueSelected(Entry e, Highlight h) {

    }

    /**
     * configureChart needs the bound mChart, so it runs here, after the view exists. If
     * getActivity returns null, the resulting NullPointerException is caught and only printed.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        try {
            activity.runOnUiThread(this::configureChart);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * The group-by option is hidden because this report never reads a grouping.
     */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem mi = menu.findItem(R.id.menu_group_reports_by);
        mi.setVisible(false);
    }

    @Override protected void displayReport() {

        final Activity activity = getActivity();
        try {

            activity.runOnUiThread(this::resetChart);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * hasData is set on the calling thread after the UI work is posted, and resetChart in
     * displayReport later reads it.
     */
    @Override protected void generateReport() {
        final Activity activity = getActivity();
        final PieData chartData = createEmptyChartData();
        try {
            // A null result, or getYValueSum() returning zero, falls back to the no-data placeholder.
            if (Objects.isNull(chartData) || chartData.getYValueSum() == 0F) {
                activity.runOnUiThread(this::showNoData);
                this.hasData = false;
            } else {
                activity.runOnUiThread(() -> this.showChartData(chartData));
                this.hasData = true;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The total is read back from the chart's own data after notifyDataSetChanged. A total of
     * 1234.5 gives the label, a newline and "1234.50 ", with a trailing space from the empty
     * suffix. The decimal separator follows the default locale.
     */
    private void showChartData(PieData chartData) {
        mChart.setData(chartData);
        mChart.notifyDataSetChanged();

        float total = mChart.getData().getYValueSum();
        final String formattedTotalCenterText =
                String.format("%s\n%.2f %s", getResources().getString(R.string.label_chart_total), total, "");
        mChart.setCenterText(formattedTotalCenterText);
    }

    /**
     * No invalidate is done here; resetChart redraws the chart afterwards.
     */
    private void showNoData() {

        mChart.setCenterText(getResources().getString(R.string.label_chart_no_data));

        final PieData chartData = createNoDataChartData();
        mChart.setData(chartData);
    }

    /**
     * Each axis animates for 1800 ms, but only when real data is shown. Touch is disabled for the
     * placeholder so its grey slice can't be selected. highlightValues(null) clears any earlier
     * selection before the redraw.
     */
    private void resetChart() {
        if (this.hasData) {
            mChart.animateXY(1800, 1800);
        }

        mSelectedValueTextView.setText(R.string.label_select_pie_slice_to_see_details);
        mChart.setTouchEnabled(this.hasData);
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Sets a center text size of 18, circular legend markers, and wrapping legend labels for long
     * names.
     */
    private void configureChart() {
        mChart.setCenterTextSize(18f);
        mChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        mChart.getLegend().setWordWrapEnabled(true);
    }
}
