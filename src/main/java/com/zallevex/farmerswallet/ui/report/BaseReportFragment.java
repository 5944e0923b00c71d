package com.zallevex.farmerswallet.ui.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zallevex.farmerswallet.R;

import listener.RefreshListener;

/**
 * Base of the fragments shown by ReportsActivity. A refresh builds the report on a background
 * thread (generateReport) and then shows it on the UI thread (displayReport), with the toolbar
 * progress bar visible in between.
 */
public abstract class BaseReportFragment extends Fragment implements OnChartValueSelectedListener,
    ReportListener, RefreshListener {

  protected AsyncTask<Void, Void, Void> loadTask;

  protected ReportsActivity activity;
  /**
   * Starts from the period the reports screen shows, so data and title agree. Set in a field
   * initializer because subclass field initializers read the range during construction.
   */
  protected ReportsActivity.ReportPeriod mReportPeriod = ReportsActivity.selectedPeriod;
  @BindView(R.id.selected_chart_slice) protected TextView mSelectedValueTextView;

  /**
   * Unknown keys fall back to MONTH; a null key throws, as a string switch cannot take null.
   */
  public static ReportsActivity.ReportPeriod periodFromValue(String period) {
    switch (period) {
      case "group_by_7_days":
        return ReportsActivity.ReportPeriod.SEVEN_DAYS;
      case "group_by_last_month":
        return ReportsActivity.ReportPeriod.LAST_MONTH;
      case "group_by_current_year":
        return ReportsActivity.ReportPeriod.CURRENT_YEAR;
      case "group_by_last_year":
        return ReportsActivity.ReportPeriod.LAST_YEAR;
      case "group_by_3_months":
        return ReportsActivity.ReportPeriod.THREE_MONTHS;
      case "group_by_6_months":
        return ReportsActivity.ReportPeriod.SIX_MONTHS;
      case "group_by_12_months":
        return ReportsActivity.ReportPeriod.YEAR;
      case "group_by_last_3_years":
        return ReportsActivity.ReportPeriod.THREE_YEARS;
      case "group_by_last_6_years":
        return ReportsActivity.ReportPeriod.SIX_YEARS;
      case "group_by_all":
        return ReportsActivity.ReportPeriod.ALL;
      default:
        return ReportsActivity.ReportPeriod.MONTH;
    }
  }

  public abstract int getTitleResId();

  public abstract int getLayoutResId();

  public abstract ReportType getReportType();

  /**
   * Runs on a background thread: must not touch views.
   */
  protected abstract void generateReport();

  /**
   * Runs on the UI thread once generateReport has finished.
   */
  protected abstract void displayReport();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    AppCompatActivity actionBarActivity = (AppCompatActivity) requireActivity();
    actionBarActivity.getSupportActionBar().setTitle(getTitleResId());

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(getLayoutResId(), container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (!(getActivity() instanceof ReportsActivity)) {
      throw new RuntimeException("Report fragments can only be used with the ReportsActivity");
    }

    activity = (ReportsActivity) getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // A cancelled AsyncTask skips onPostExecute, so no results reach a detached fragment.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    refresh();
  }

  @Override
  public void onResume() {
    super.onResume();

    refresh();
  }

  /**
   * {start, end} of the fragment's period; needs no activity, so it may run during construction.
   */
  protected String[] getReportDateRange() {
    return ReportsActivity.getDateRange(mReportPeriod);
  }

  /**
   * Uid of the farm item selected on the reports screen; "none" means all items.
   */
  protected String getGroupBy() {
    return activity.getSelectedFarmItemUid();
  }

  @Override
  public void onReportSelected(ReportsActivity.ReportPeriod reportPeriod) {
    mReportPeriod = reportPeriod;

    refresh();
  }

  @Override
  public void onDateRangeSelected(String startDate, String endDate) {
    refresh();
  }

  @Override
  public void refreshChildFragments() {
    refresh();
  }

  /**
   * Builds the report again; only the newest load may deliver results.
   */
  public void refresh() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }

    loadTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        activity.getToolbarProgress().setVisibility(View.VISIBLE);
      }

      @Override
      protected Void doInBackground(Void... voids) {
        generateReport();
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        displayReport();

        activity.getToolbarProgress().setVisibility(View.GONE);
      }
    }.execute();
  }

  /**
   * Resets the selected value hint
   */
  @Override
  public void onNothingSelected() {
    // Null when the layout has no selected_chart_slice view, because that binding is optional.
    if (mSelectedValueTextView != null) {
      mSelectedValueTextView.setText(R.string.select_chart_to_view_details);
    }
  }
}
