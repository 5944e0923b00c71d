/*
 * Shows a pie chart comparing expense and income totals for the current report date range, with
 * text fields for income, expenses and their difference. generateReport queries the income and
 * expense adapters and posts the chart update to the UI thread. It then sets chartHasData and
 * stores both totals in fields. displayReport later posts refreshSummary, which reads those
 * fields, so generateReport has to run first. Two buttons replace this fragment in
 * fragment_container with a balance sheet or bar chart fragment.
 */
package com.zallevex.farmerswallet.ui.report;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.report.sheet.BalanceSheetFragment;
import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportsOverviewFragment extends BaseReportFragment {

	@BindView(R.id.pie_chart)
	PieChart mChart;
	@BindView(R.id.total_assets)
	TextView mTotalAssets;
	@BindView(R.id.total_liabilities)
	TextView mTotalLiabilities;
	@BindView(R.id.net_worth)
	TextView mNetWorth;
	@BindView(R.id.btn_balance_sheet)
	Button mBalanceSheetButton;
	@BindView(R.id.dataTitle)
	TextView dataTitle;
	@BindView(R.id.btn_bar_chart)
	Button mBarChartButton;

	/**
	 * Singletons fetched in onCreate; generateReport and buildPieData both query them with the
	 * same date range and grouping.
	 */
	private IncomeAdapter incomeAdapter;
	private ExpenseAdapter expenseAdapter;
	/**
	 * These stay null until generateReport has run. refreshSummary unboxes them, so it must not run
	 * before generateReport.
	 */
	private Double totalIncome, totalExpenses;
	/**
	 * Written by generateReport: true only when the pie's value sum is non-zero. refreshSummary
	 * reads it to decide whether to animate the chart and allow touch.
	 */
	private boolean chartHasData = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreate, so this overrides the true set there.
		setHasOptionsMenu(false);

		final Activity activity = getActivity();

		// Styling only runs when the chart view was bound. A failure, such as a null activity, is
		// printed instead of rethrown.
		if (mChart != null) {
			try {
				activity.runOnUiThread(() -> styleChart());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

		// One empty state set matches every view state, so the button keeps this single colour
		// whether pressed, focused or disabled.
		ColorStateList chartButtonColor = new ColorStateList(new int[][] { new int[0] },
				new int[] { ContextCompat.getColor(getContext(), R.color.account_gold) });
		applyButtonTint(mBalanceSheetButton, chartButtonColor);

		chartButtonColor = new ColorStateList(new int[][] { new int[0] },
				new int[] { ContextCompat.getColor(getContext(), R.color.account_red) });
		applyButtonTint(mBarChartButton, chartButtonColor);

		dataTitle.setText(ReportsActivity.buildReportTitle());
	}

	public void applyButtonTint(Button button, ColorStateList colorStateList) {
		// Only on API 21 exactly does an AppCompatButton take the support tint. Every other case
		// goes through ViewCompat. The text is made white either way.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && button instanceof AppCompatButton) {
			((AppCompatButton) button).setSupportBackgroundTintList(colorStateList);
		} else {
			ViewCompat.setBackgroundTintList(button, colorStateList);
		}

		button.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
	}

	@OnClick({R.id.btn_balance_sheet, R.id.btn_bar_chart })
	public void onClickChartTypeButton(View view ) {
		// Starts as this fragment, so an id matching neither case replaces the fragment with
		// itself.
		BaseReportFragment reportFragment = this;

		switch (view.getId()) {
			case R.id.btn_balance_sheet:
				reportFragment = new BalanceSheetFragment();
				break;
			case R.id.btn_bar_chart:
				reportFragment = new BarchartFragment();
				break;
		}

		FragmentManager fm = requireActivity().getSupportFragmentManager();
		// replace removes whatever occupies fragment_container, including this fragment, and
		// commit schedules the swap rather than running it immediately.
		fm.beginTransaction().replace(R.id.fragment_container, reportFragment).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Locks portrait before the view is inflated. Retaining the instance keeps the stored
		// totals and chartHasData across configuration changes.
		requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRetainInstance(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		incomeAdapter = IncomeAdapter.getInstance();
		expenseAdapter = ExpenseAdapter.getInstance();

		setHasOptionsMenu(true);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.NONE;
	}

	@Override
	protected void displayReport() {
		// If getActivity() returns null, the resulting exception is caught and printed, and the
		// summary is not refreshed.
		final Activity activity = getActivity();

		try {
			activity.runOnUiThread(() -> {
				refreshSummary();
			});

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	private void refreshSummary() {
		// only animate and allow touch when there is real data in the chart
		if (chartHasData ) {
			// Animates both axes over 1000 ms each.
			mChart.animateXY(1000, 1000);
			mChart.setTouchEnabled(true);
		} else {
			mChart.setTouchEnabled(false);
		}

		// Clears any selected slice before redrawing.
		mChart.highlightValues(null);
		mChart.invalidate();

		AppUtils.setAmountText(mTotalAssets, totalIncome );
		AppUtils.setAmountText(mTotalLiabilities, totalExpenses );
		// The difference is income minus expenses: for example, 500 income and 320 expenses shows
		// 180.
		AppUtils.setAmountText(mNetWorth, totalIncome - totalExpenses );

		dataTitle.setText(ReportsActivity.buildReportTitle());
	}

	private PieData buildPieData() {
		PieDataSet mPieChartDataSet = new PieDataSet(null, "");
		List<Integer> colorRes = new ArrayList<>();
		// Index 0 and index 1 are passed to the adapters as the range bounds.
		String [] reportDateRange = getReportDateRange ();

		double totalExpenses = expenseAdapter.getExpenseTotal(reportDateRange [0], reportDateRange [1], getGroupBy() );
		// The expense slice is added first, then income, so colorRes must be filled in the same
		// order for each colour to match its slice.
		mPieChartDataSet.addEntry(new PieEntry((float) totalExpenses, getResources().getString(R.string.label_pie_chart_expenses)));
		colorRes.add(getResources().getColor(R.color.account_gold));

		double totalIncome = incomeAdapter.getIncomeTotal(reportDateRange [0], reportDateRange [1], getGroupBy() );
		mPieChartDataSet.addEntry(new PieEntry((float) totalIncome, getResources().getString(R.string.label_pie_chart_income)));
		colorRes.add(getResources().getColor(R.color.theme_primary));

		// slice colours and styling of the data set
		mPieChartDataSet.setColors(colorRes);
		// Leaves a 2-unit gap between slices.
		mPieChartDataSet.setSliceSpace(2f);
		mPieChartDataSet.setValueTextSize(14f);

		// buildPieData is called from generateReport, so the title is set through the UI thread.
		getActivity().runOnUiThread( () -> updateTitle() );

		return new PieData(mPieChartDataSet);
	}

	private PieData buildEmptyPieData() {
		// a single grey placeholder slice shown when there is nothing to report
		PieDataSet mPieChartDataSet = new PieDataSet(null, getResources().getString( R.string.label_chart_no_data ));
		// A value of 1 fills the whole circle. Values are hidden so the 1 is never printed.
		PieEntry emptyData = new PieEntry(1, 0);
		mPieChartDataSet.addEntry(emptyData);
		mPieChartDataSet.setColor(Color.LTGRAY);
		mPieChartDataSet.setDrawValues(false);

		return new PieData(mPieChartDataSet);
	}

	private void applyPieData(PieData pieData, Description description) {
		mChart.invalidate();
		mChart.setData(pieData);

		// The legend styling is applied again on each data update, and the legend is drawn outside
		// the chart area.
		Legend legend = mChart.getLegend();
		legend.setTextSize(15f);
		legend.setXEntrySpace(20f);

		mChart.setDescription(description);
		legend.setDrawInside(false);
	}

	private void applyEmptyPieData(Description description) {
		mChart.invalidate();
		mChart.setData(buildEmptyPieData());
		mChart.setCenterText("");

		Legend legend = mChart.getLegend();
		// The legend is hidden for the placeholder slice.
		legend.setEnabled(false);

		mChart.setDescription(description);
	}

	private void updateTitle () {
		dataTitle.setText(ReportsActivity.buildReportTitle());
	}

	@Override
	protected void generateReport() {
		// Each call queries both adapters again. The chart update below is posted, so it may run
		// after this method returns.
		PieData pieChartData = buildPieData();
		Description description = new Description();
		description.setText("");
		Activity activity = getActivity();

		// A null result or a zero from getYValueSum() shows the grey placeholder, and refreshSummary then
		// leaves touch and animation off.
		if (pieChartData == null || pieChartData.getYValueSum() == 0f) {
			try {
				activity.runOnUiThread( () -> applyEmptyPieData(description) );
				// The flag is set on the calling thread right after posting, possibly before the
				// posted chart update has run.
				chartHasData = false;
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		} else {
			try {
				activity.runOnUiThread( () -> applyPieData(pieChartData, description) );
				chartHasData = true;
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}

		String [] dateRange = getReportDateRange();
		// The totals are queried again with the same range and grouping, then boxed into the
		// fields that refreshSummary unboxes.
		totalIncome = incomeAdapter.getIncomeTotal(dateRange [0], dateRange [1], getGroupBy() );
		totalExpenses = expenseAdapter.getExpenseTotal(dateRange [0], dateRange [1], getGroupBy() );
	}

	private void styleChart() {
		mChart.invalidate();
		mChart.setCenterText("");
		// A hole radius of 8 percent of the chart keeps the pie almost solid.
		mChart.setHoleRadius(8f);
		// Slice labels are hidden, so names show only through the legend, with circle markers.
		mChart.setDrawSliceText(false);

		final Legend legend = mChart.getLegend();
		legend.setEnabled(true);
		legend.setWordWrapEnabled(true);
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setTextSize(14f);
	}

	@Override
	public int getTitleResId() {
		return R.string.title_reports;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_report_summary;
	}

	@Override
	public void onValueSelected(final Entry entry, final Highlight highlight) {}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides the group-by item for this report. findItem returns null when the menu has no such
		// item.
		MenuItem groupByItem = menu.findItem(R.id.menu_group_reports_by);
		groupByItem.setVisible(false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
