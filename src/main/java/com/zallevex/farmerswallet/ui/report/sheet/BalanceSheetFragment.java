/*
 * Builds a summary report with an income table, an expense table and a net balance line. onCreate
 * and generateReport query the income and expense totals for the date range fixed when the
 * instance was made. displayReport clears both tables and refills them from cursors of
 * per-farm-item rows; when grouping is "none", it also adds expense categories, other expenses and
 * other incomes. Each row filler overwrites its total field with the sum of the rows it drew, so
 * the net balance always matches the tables on screen.
 */
package com.zallevex.farmerswallet.ui.report.sheet;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import model.ExpenseCategory;
import model.FarmItem;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.report.BaseReportFragment;
import com.zallevex.farmerswallet.ui.report.ReportType;
import com.zallevex.farmerswallet.ui.report.ReportsActivity;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Objects;

import util.AppUtils;

/**
 * Displays the user's summary in table format
 */
public class BalanceSheetFragment extends BaseReportFragment {

  /**
   * Expense rows go into the table_liabilities layout and income rows into table_assets. Both
   * tables are emptied and rebuilt on every displayReport.
   */
  @BindView(R.id.table_liabilities)
  TableLayout mExpensesTabLayout;
  @BindView(R.id.table_assets)
  TableLayout mIncomeTabLayout;
  /**
   * Shows income total minus expense total.
   */
  @BindView(R.id.total_liability_and_equity)
  TextView mNetWorth;
  @BindView(R.id.dataTitle)
  TextView dataTitle;

  private IncomeAdapter incomeAdapter;
  private ExpenseAdapter expenseAdapter;

  /**
   * First set from adapter queries, then replaced by the row sums in addIncomeRows and
   * addExpenseRows before displayReport uses them.
   */
  private Double incomeTotal;
  private Double expenseTotal;

  /**
   * Evaluated once, during construction and before onCreate, and never refreshed. Element 0 is
   * passed as the first range argument to the adapters and element 1 as the second.
   */
  String[] dateRange = this.getReportDateRange();

  @Override public int getTitleResId() {
    return R.string.nav_menu_summary_title;
  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_text_report;
  }

  @Override public ReportType getReportType() {
    return ReportType.TEXT;
  }

  @Override public void onValueSelected(Entry e, Highlight h) {

  }

  /**
   * The title is set here because dataTitle is bound only after the view exists.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    dataTitle.setText(ReportsActivity.buildReportTitle());
  }

  /**
   * Totals are queried here so they exist before the first displayReport. They use the
   * construction-time range and the current grouping.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    incomeAdapter = IncomeAdapter.getInstance();
    expenseAdapter = ExpenseAdapter.getInstance();
    incomeTotal = incomeAdapter.getIncomeTotal(dateRange[0], dateRange[1], getGroupBy());
    expenseTotal = expenseAdapter.getExpenseTotal(dateRange[0], dateRange[1], getGroupBy());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Locks the screen to portrait. setRetainInstance keeps this instance, with its adapters,
    // range and totals, across configuration changes.
    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setRetainInstance(true);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onResume() {
    super.onResume();

  }

  /**
   * Both fillers must run before the net is computed, because each overwrites its total field. For
   * example, income rows of 500 and 200 make incomeTotal 700, expense rows of 300 make
   * expenseTotal 300, and the net shown is 400. The rows use the range from mReportPeriod at
   * display time, not dateRange.
   */
  @Override
  protected void displayReport() {
    mIncomeTabLayout.removeAllViews();
    mExpensesTabLayout.removeAllViews();

    addIncomeRows(mIncomeTabLayout, ReportsActivity.getDateRange(mReportPeriod));
    addExpenseRows(mExpensesTabLayout, ReportsActivity.getDateRange(mReportPeriod));

    double total = incomeTotal - expenseTotal;
    AppUtils.displayBalance(mNetWorth, total);
    dataTitle.setText(ReportsActivity.buildReportTitle());
  }

  /**
   * Re-queries the totals with the construction-time dateRange and the current grouping;
   * displayReport later replaces them with the row sums.
   */
  @Override
  protected void generateReport() {
    incomeTotal = incomeAdapter.getIncomeTotal(dateRange[0], dateRange[1], getGroupBy());
    expenseTotal = expenseAdapter.getExpenseTotal(dateRange[0], dateRange[1], getGroupBy());
  }

  /**
   * Adds expense rows to the expenses table
   *
   * @param tableLayout  The table to add the rows to
   * @param reportPeriod The date range for this report
   */
  private void addExpenseRows(TableLayout tableLayout, String[] reportPeriod) {
    getContext();
    LayoutInflater inflater = LayoutInflater.from(getActivity());

    ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();

    double totalExpenses = 0;
    // Only the value "none" adds the category and other-expense sections below; any other value
    // limits the table to the farm-item rows.
    String farmItemUid = getGroupBy();

    // Each cursor row gives a farm_item_id and a total. The farm item's name is looked up through
    // a separate cursor, which is closed within the same iteration.
    Cursor cursor = expenseAdapter.fetchExpensesSheetForSummaryFarmItems(reportPeriod[0], reportPeriod[1], farmItemUid);
    FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();

    while (cursor.moveToNext()) {
      String farmItemId = cursor.getString(cursor.getColumnIndexOrThrow("farm_item_id"));
      double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
      totalExpenses += total;
      Cursor c = farmItemAdapter.getFarmItem(farmItemId);
      FarmItem farmModel = farmItemAdapter.buildModelInstance(c);

      View row = inflater.inflate(R.layout.row_balance_sheet, tableLayout, false);
      ((TextView) row.findViewById(R.id.account_name)).setText(farmModel.getName());
      AppUtils.displayAmount(((TextView) row.findViewById(R.id.account_balance)), total, true);
      tableLayout.addView(row);
      AppUtils.closeCursor(c);
    }
    AppUtils.closeCursor(cursor);

    if (farmItemUid.equals("none")) {

      // load the expense categories
      Cursor expCurs = expenseAdapter.fetchExpensesSheetCategories(reportPeriod[0], reportPeriod[1]);
      while (expCurs.moveToNext()) {
        String expCatId = expCurs.getString(expCurs.getColumnIndexOrThrow("category_id"));
        double total = expCurs.getDouble(expCurs.getColumnIndexOrThrow("total"));
        Cursor c = categoryAdapter.getExpenseCategory(expCatId);

        // A category with no lookup cursor is skipped, and its total is not added, so the footer
        // sums only the rows actually drawn.
        if (Objects.nonNull(c)) {
          totalExpenses += total;
          ExpenseCategory expCat = categoryAdapter.buildModelInstance(c);

          View row = inflater.inflate(R.layout.row_balance_sheet, tableLayout, false);
          ((TextView) row.findViewById(R.id.account_name)).setText(expCat.getName());
          AppUtils.displayAmount(((TextView) row.findViewById(R.id.account_balance)), total, true);
          tableLayout.addView(row);
        }

        AppUtils.closeCursor(c);
      }
      AppUtils.closeCursor(expCurs);

      //now do the others
      Cursor otherCurs = expenseAdapter.fetchExpensesSheetOthers(reportPeriod[0], reportPeriod[1]);
      while (otherCurs.moveToNext()) {
        String name = otherCurs.getString(otherCurs.getColumnIndexOrThrow("name"));
        double total = otherCurs.getDouble(otherCurs.getColumnIndexOrThrow("total"));
        totalExpenses += total;

        View row = inflater.inflate(R.layout.row_balance_sheet, tableLayout, false);
        ((TextView) row.findViewById(R.id.account_name)).setText(name);
        AppUtils.displayAmount(((TextView) row.findViewById(R.id.account_balance)), total, true);
        tableLayout.addView(row);
      }
      AppUtils.closeCursor(otherCurs);
    }

    // The footer row gets a 20-pixel top margin, since setMargins takes pixels, to separate it
    // from the item rows. Its label and amount are bold, and it shows the summed expenses through
    // displayBalance.
    View totalLiabilitiesRow = inflater.inflate(R.layout.row_simple_total, tableLayout, false);

    TableLayout.LayoutParams params = (TableLayout.LayoutParams) totalLiabilitiesRow.getLayoutParams();
    params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
    totalLiabilitiesRow.setLayoutParams(params);

    TextView totalLiabilitiesAccountName = totalLiabilitiesRow.findViewById(R.id.account_name);
    totalLiabilitiesAccountName.setText(R.string.label_balance_sheet_total);
    totalLiabilitiesAccountName.setTypeface(null, Typeface.BOLD);

    TextView totalLiabilitiesAccountBalance = totalLiabilitiesRow.findViewById(R.id.account_balance);
    totalLiabilitiesAccountBalance.setTypeface(null, Typeface.BOLD);
    AppUtils.displayBalance(totalLiabilitiesAccountBalance, totalExpenses);
    tableLayout.addView(totalLiabilitiesRow);

    // This overwrites the queried total so that displayReport's net uses the sum of the drawn
    // rows.
    expenseTotal = totalExpenses;
    AppUtils.closeCursor(cursor);
  }

  /**
   * Adds income rows to the income table
   *
   * @param tableLayout  The table to add the rows to
   * @param reportPeriod The date range for this report
   */
  private void addIncomeRows(TableLayout tableLayout, String[] reportPeriod) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    double totalIncome = 0;

    FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();

    //group them by Farm Item
    Cursor incomeByFarm = incomeAdapter.fetchIncomesSheetForSummary(reportPeriod[0], reportPeriod[1], getGroupBy());
    // Same per-farm-item pattern as the expense table: read the id and total, add to the running
    // sum, look up the name, draw the row and close the lookup cursor.
    while (incomeByFarm.moveToNext()) {
      String farmItemId = incomeByFarm.getString(incomeByFarm.getColumnIndexOrThrow("farm_item_id"));
      double total = incomeByFarm.getDouble(incomeByFarm.getColumnIndexOrThrow("total"));
      totalIncome += total;
      Cursor c = farmItemAdapter.getFarmItem(farmItemId);
      FarmItem farmModel = farmItemAdapter.buildModelInstance(c);

      View row = inflater.inflate(R.layout.row_balance_sheet, tableLayout, false);
      ((TextView) row.findViewById(R.id.account_name)).setText(farmModel.getName());
      AppUtils.displayAmount(((TextView) row.findViewById(R.id.account_balance)), total, true);
      tableLayout.addView(row);
      AppUtils.closeCursor(c);
    }
    AppUtils.closeCursor(incomeByFarm);

    //group them by name
    if ("none".equals(getGroupBy())) {
      // Other incomes appear only when grouping is "none" and take their label from the
      // specified_name column. Comparing from the literal side means a null group-by skips this
      // section instead of throwing.
      Cursor othersCurs = incomeAdapter.fetchOtherIncomes(reportPeriod[0], reportPeriod[1]);
      while (othersCurs.moveToNext()) {
        String name = othersCurs.getString(othersCurs.getColumnIndexOrThrow("specified_name"));
        double total = othersCurs.getDouble(othersCurs.getColumnIndexOrThrow("total"));
        totalIncome += total;

        View row = inflater.inflate(R.layout.row_balance_sheet, tableLayout, false);
        ((TextView) row.findViewById(R.id.account_name)).setText(name);
        AppUtils.displayAmount(((TextView) row.findViewById(R.id.account_balance)), total, true);
        tableLayout.addView(row);
      }
      AppUtils.closeCursor(othersCurs);
    }

    // Same bold footer with a 20-pixel top margin as the expense table, showing the summed income.
    View totalEquityRow = inflater.inflate(R.layout.row_simple_total, tableLayout, false);
    TableLayout.LayoutParams params = (TableLayout.LayoutParams) totalEquityRow.getLayoutParams();
    params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
    totalEquityRow.setLayoutParams(params);

    TextView totalEquityAccountName = totalEquityRow.findViewById(R.id.account_name);
    totalEquityAccountName.setText(R.string.label_balance_sheet_total);
    totalEquityAccountName.setTypeface(null, Typeface.BOLD);

    TextView totalEquityAccountBalance = totalEquityRow.findViewById(R.id.account_balance);
    totalEquityAccountBalance.setTypeface(null, Typeface.BOLD);
    AppUtils.displayBalance(totalEquityAccountBalance, totalIncome);

    tableLayout.addView(totalEquityRow);

    // Replaces the queried income total with the sum of drawn rows, which displayReport then uses
    // for the net.
    incomeTotal = totalIncome;
  }

}
