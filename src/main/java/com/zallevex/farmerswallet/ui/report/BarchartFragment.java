/*
 * Draws a bar chart of income against expenses for the selected report period and farm item. On
 * the loading thread, generateReport picks the monthly or yearly queries, turns each cursor into a
 * data set, and stores the combined BarData in a field. displayReport then hands that field to the
 * chart on the UI thread and resets the selection hint. Tapping a bar prints its label and
 * formatted amount in the shared text view.
 */
package com.zallevex.farmerswallet.ui.report;

import android.database.Cursor;
import android.os.Bundle;

import butterknife.BindView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * Income against expenses as bars, one pair per month of the chart range, or one pair per year
 * for the multi-year periods.
 */
public class BarchartFragment extends BaseReportFragment {

    @BindView(R.id.bar_chart)
    BarChart mChart;

    /**
     * Built on the loading thread by generateReport and shown on the UI thread by displayReport.
     */
    private BarData barData;

    @Override
    public int getTitleResId() {
        return R.string.title_bar_chart;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_bar_chart;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.BAR_CHART;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Description description = new Description();
        description.setText("");
        mChart.setDescription(description);
        // The fragment itself handles bar taps, through onValueSelected and the inherited
        // onNothingSelected.
        mChart.setOnChartValueSelectedListener(this);
    }

    private boolean isYearly() {
        // Only the three-year and six-year periods group by year; every other period, ALL
        // included, uses the monthly queries.
        return mReportPeriod == ReportsActivity.ReportPeriod.THREE_YEARS
                || mReportPeriod == ReportsActivity.ReportPeriod.SIX_YEARS;
    }

    /**
     * Adds one bar per cursor row (columns month_a and total) at x = row index + offset, so the
     * income and expense bars of one month sit side by side.
     */
    private BarDataSet buildDataSet(Cursor cursor, String label, float offset, int color) {
        // Bars are placed by row position, not by month value. With offsets -0.2 and 0.2, the
        // third income row sits at x 1.8 and the third expense row at 2.2, paired around x 2.
        // Pairs match up only while both cursors list the same months in the same order.
        List<BarEntry> entries = new ArrayList<>();
        if (cursor != null) {
            int i = 0;
            while (cursor.moveToNext()) {
                String month = cursor.getString(cursor.getColumnIndexOrThrow("month_a"));
                // The total is read as a double and narrowed to float, the value type chart
                // entries hold.
                float total = (float) cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
                // The entry's data is the label plus the month text, and onValueSelected shows
                // that string when the bar is tapped.
                entries.add(new BarEntry(i + offset, total, label + " " + month));
                i++;
            }
        }
        // The cursor is closed as soon as it has been read, so generateReport keeps no open
        // cursors; a null cursor simply gives an empty set.
        AppUtils.closeCursor(cursor);

        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColor(color);
        return dataSet;
    }

    @Override
    protected void generateReport() {
        // Both queries receive the same start and end dates, so incomes and expenses cover the
        // same span.
        String[] range = ReportsActivity.getChartDateRange(mReportPeriod);
        String farmItemUid = getGroupBy();

        Cursor incomes = isYearly()
                ? IncomeAdapter.getInstance().getIncomesBarChartYearly(range[0], range[1], farmItemUid)
                : IncomeAdapter.getInstance().getIncomesBarChart(range[0], range[1], farmItemUid);
        Cursor expenses = isYearly()
                ? ExpenseAdapter.getInstance().getExpensesBarChartYearly(range[0], range[1], farmItemUid)
                : ExpenseAdapter.getInstance().getExpensesBarChart(range[0], range[1], farmItemUid);

        BarDataSet incomeSet = buildDataSet(incomes, getResources().getString(R.string.label_pie_chart_income),
                -0.2f, getResources().getColor(R.color.theme_primary));
        BarDataSet expenseSet = buildDataSet(expenses, getResources().getString(R.string.label_pie_chart_expenses),
                0.2f, getResources().getColor(R.color.account_gold));

        BarData data = new BarData(incomeSet, expenseSet);
        // A width of 0.4 with the ±0.2 offsets makes the bars fit edge to edge. Income spans i-0.4
        // to i, expense spans i to i+0.4, and 0.2 is left empty between neighbouring groups.
        data.setBarWidth(0.4f);
        // The field is assigned only once the data is fully built, so displayReport receives a
        // complete data set.
        barData = data;
    }

    @Override
    protected void displayReport() {
        mChart.setData(barData);
        mChart.animateXY(1000, 1000);
        // Clears any highlight left from the previous data, and onNothingSelected below resets the
        // hint text to match.
        mChart.highlightValues(null);
        mChart.invalidate();

        onNothingSelected();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (mSelectedValueTextView != null) {
            // Shows the entry's label-and-month string, a colon, and the bar's Y value formatted
            // by AppUtils.
            mSelectedValueTextView.setText(e.getData() + ": " + AppUtils.formatAmount(e.getY()));
        }
    }
}
