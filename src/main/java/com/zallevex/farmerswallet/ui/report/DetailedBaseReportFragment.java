/*
 * Abstract base for the detailed report fragments. Each subclass supplies a layout, a title, a
 * report type and a loadData/onDataLoaded pair, and this class runs that pair through an AsyncTask
 * when the fragment starts or resumes, when the chosen period changes or when a date range is
 * picked. The host must be a DetailedReportActivity: it is captured in onAttach and used for the
 * toolbar progress bar, the time range views and the report key. Only one load task is kept, and
 * starting another cancels the previous one.
 */
package com.zallevex.farmerswallet.ui.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import listener.Refreshable;

public abstract class DetailedBaseReportFragment extends Fragment implements OnChartValueSelectedListener,
    DetailedReportListener, Refreshable {

  /**
   * Static, so every instance shares it; onCreate overwrites it with the simple class name of the
   * most recently created subclass.
   */
  protected static String tag = "BaseReportFragment";

  /**
   * Holds the latest load started by refresh(); onDetach and the next refresh() cancel it.
   */
  protected AsyncTask<Void, Void, Void> loadTask;

  protected DetailedReportActivity activity;
  /**
   * Evaluated once per instance, at construction, from the period the report screen shows.
   */
  protected DetailedReportActivity.ReportPeriod timeRange =
      DetailedReportActivity.selectedPeriod;
  @BindView(R.id.selected_chart_slice) protected TextView mSelectedValueTextView;

  /**
   * Maps a stored grouping key to a period, and any key not listed falls back to MONTH. For
   * example, "group_by_12_months" gives YEAR, while an unrecognised key gives MONTH.
   */
  public static DetailedReportActivity.ReportPeriod parseTimeRange(String timeRange) {
    switch (timeRange) {
      case "group_by_7_days":
        return DetailedReportActivity.ReportPeriod.SEVEN_DAYS;
      case "group_by_last_month":
        return DetailedReportActivity.ReportPeriod.LAST_MONTH;
      case "group_by_current_year":
        return DetailedReportActivity.ReportPeriod.CURRENT_YEAR;
      case "group_by_last_year":
        return DetailedReportActivity.ReportPeriod.LAST_YEAR;
      case "group_by_3_months":
        return DetailedReportActivity.ReportPeriod.THREE_MONTHS;
      case "group_by_6_months":
        return DetailedReportActivity.ReportPeriod.SIX_MONTHS;
      case "group_by_12_months":
        return DetailedReportActivity.ReportPeriod.YEAR;
      case "group_by_last_3_years":
        return DetailedReportActivity.ReportPeriod.THREE_YEARS;
      case "group_by_last_6_years":
        return DetailedReportActivity.ReportPeriod.SIX_YEARS;
      case "group_by_all":
        return DetailedReportActivity.ReportPeriod.ALL;
      default:
        return DetailedReportActivity.ReportPeriod.MONTH;
    }
  }

  public abstract int getLayoutId();

  /**
   * Shows or hides the activity's time range row and its divider together. If either view is
   * missing from the activity layout, nothing changes.
   */
  private void updateTimeRangeVisibility() {
    View timeRange = activity.findViewById(R.id.time_range_layout);
    View timeRangeDivider = activity.findViewById(R.id.date_range_divider);
    if (timeRange != null && timeRangeDivider != null) {
      int visibility = isTimeRangeVisible() ? View.VISIBLE : View.GONE;
      timeRange.setVisibility(visibility);
      timeRangeDivider.setVisibility(visibility);
    }
  }

  /**
   * Hidden by default; a subclass overrides this to show the time range controls.
   */
  public boolean isTimeRangeVisible() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tag = getClass().getSimpleName();
  }

  public abstract int getTitleResId();

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Assumes the host has a support action bar; the title comes from the subclass.
    AppCompatActivity actionBarActivity = (AppCompatActivity) requireActivity();
    actionBarActivity.getSupportActionBar().setTitle(getTitleResId());

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  /**
   * Binding fills mSelectedValueTextView through the generated view binding, and the field stays
   * null when the layout lacks that view.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(getLayoutId(), container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  protected abstract void loadData();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Rejects any other host, so later uses of activity can rely on its type.
    if (!(getActivity() instanceof DetailedReportActivity)) {
      throw new RuntimeException("Report fragments can only be used with the ReportsActivity");
    }

    activity = (DetailedReportActivity) getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // A cancelled AsyncTask does not run onPostExecute, so onDataLoaded and the progress bar
    // update are not called after detaching.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Notifies the activity first, then syncs the time range views, then reloads.
    activity.onReportFragmentResumed();
    updateTimeRangeVisibility();
    refresh();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Both onStart and onResume call refresh(), so the second call cancels the first load.
    refresh();
  }

  protected String[] getReportDateRange() {
    return DetailedReportActivity.getDateRangeForPeriod(timeRange);
  }

  @Override
  public void onDateRangeSelected(String from, String to) {
    refresh();
  }

  @Override
  public void onDetailedReportSelected(DetailedReportActivity.ReportPeriod timeRange) {
    // Reloads only when the period actually changes; picking the current period again does
    // nothing.
    if (this.timeRange != timeRange) {
      this.timeRange = timeRange;

      refresh();
    }
  }

  /**
   * Generate data to be displayed
   */
  @Override
  public void refresh() {
    // Cancelling makes the old task skip onPostExecute, so only the newest load calls onDataLoaded
    // and hides the progress bar.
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
        // Runs on a worker thread, so loadData must not touch views; its results are applied in
        // onDataLoaded on the main thread.
        loadData();
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        onDataLoaded();

        activity.getToolbarProgress().setVisibility(View.GONE);
      }
    }.execute();
  }

  protected abstract void onDataLoaded();

  /**
   * Resets the selected value hint
   */
  @Override
  public void onNothingSelected() {
    if (mSelectedValueTextView != null) {
      mSelectedValueTextView.setText(R.string.select_chart_to_view_details);
    }
  }

  /**
   * Delegates to the host activity, so it needs the fragment to be attached.
   */
  protected String getReportKey() {
    return activity.getReportKey();
  }

  public abstract ReportType getReportType();
}
