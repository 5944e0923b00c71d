/*
 * Builds a detailed income and expense sheet for a report period: incomes fill one table, expenses
 * another, each as grouped rows with nested per-item lines and a bold total row, and the
 * difference is shown as the net figure. Rows come from the income, expense, category and farm
 * product adapters as cursors, and each cursor is closed after its rows are drawn. The two
 * populate methods overwrite the incomeTotal and expenseTotal fields with the sums of the rows
 * they draw. onDataLoaded then subtracts those fields, so both populate calls must finish before
 * the net figure is displayed.
 */
package com.zallevex.farmerswallet.ui.report.sheet;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import model.ExpenseCategory;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.report.DetailedBaseReportFragment;
import com.zallevex.farmerswallet.ui.report.DetailedReportActivity;
import com.zallevex.farmerswallet.ui.report.ReportType;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;

import util.AppUtils;

public class DetailedBalanceSheetFragment extends DetailedBaseReportFragment {

    /**
     * Receives the income total minus the expense total, written at the end of onDataLoaded.
     */
    @BindView(R.id.total_liability_and_equity)
    TextView mNetWorth;

    /**
     * Holds the income rows; it is emptied and refilled on every data load.
     */
    @BindView(R.id.table_assets)
    TableLayout mIncomeTabLayout;

    /**
     * Holds the expense rows; it is emptied and refilled on every data load.
     */
    @BindView(R.id.table_liabilities)
    TableLayout mExpensesTabLayout;

    @BindView(R.id.dataTitle)
    TextView dataTitle;

    private IncomeAdapter incomeAdapter;
    private ExpenseAdapter expenseAdapter;
    /**
     * Evaluated once, when the fragment instance is created; onCreate and loadData read it, while
     * the tables are built from the range derived from timeRange.
     */
    String[] dateRange = getReportDateRange();

    /**
     * Boxed sums: loadData fills them from the adapter totals, then populateIncomes and
     * populateExpenses replace them with the sums of the rows they draw.
     */
    private Double incomeTotal, expenseTotal;

    /**
     * Fills the expense table for dates[0] to dates[1] and stores the summed amount in
     * expenseTotal. The first pass lists expenses per farm item for the report key; the category
     * pass and the other-expense pass run only when that key is "none". Example: item rows of 100
     * and 50, one category of 30 and other expenses of 20 give a total row of 200.
     */
    private void populateExpenses(TableLayout tableLayout, String[] dates) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        // Local running sum that shadows the field; the field is assigned only after the total row
        // is drawn.
        double expenseTotal = 0.0;
        String uuid = getReportKey();
        Cursor expensesPerProdCursor = expenseAdapter.fetchExpensesSheet(dates[0], dates[1],uuid);
        while (expensesPerProdCursor.moveToNext()) {
            String expenseSource = expensesPerProdCursor.getString(expensesPerProdCursor.getColumnIndexOrThrow("farm_item"));
            String farmProductKey = expensesPerProdCursor.getString(expensesPerProdCursor.getColumnIndexOrThrow("farm_item_id"));
            Double expenseAmt = expensesPerProdCursor.getDouble(expensesPerProdCursor.getColumnIndexOrThrow("total"));
            expenseTotal += expenseAmt;

            View tableRow = inflater.inflate(R.layout.row_balance_sheet_detailed, tableLayout, false);
            LinearLayout productsLayout = tableRow.findViewById(R.id.prod_list);
            TextView expense = tableRow.findViewById(R.id.account_balance);
            AppUtils.displayAmount(expense, expenseAmt, true);
            tableLayout.addView(tableRow);
            TextView name = tableRow.findViewById(R.id.account_name);
            name.setText(expenseSource);
            //add products
            if (farmProductKey != null) {
                Cursor expensesPerItemCursor = expenseAdapter.fetchExpensesPerItem(dates[0], dates[1], farmProductKey);
                addExpenseItemRows(context, inflater, (ViewGroup) tableRow, productsLayout, expensesPerItemCursor);
            }
        }

        //close the cursor
        AppUtils.closeCursor(expensesPerProdCursor);
        // For any key other than "none" the total holds only the per-item sums, since the category
        // and other-expense sections are skipped.
        if (uuid.equals("none")) {
            Cursor expensesPerCategoryCursor = expenseAdapter.fetchExpensesSheetCategories(dates[0], dates[1]);
            while (expensesPerCategoryCursor.moveToNext()) {
                String categoryId = expensesPerCategoryCursor.getString(expensesPerCategoryCursor.getColumnIndexOrThrow("category_id"));
                Double totalExpenseAmt = expensesPerCategoryCursor.getDouble(expensesPerCategoryCursor.getColumnIndexOrThrow("total"));

                expenseTotal += totalExpenseAmt;

                // Each category name is looked up through its own cursor, which is closed as soon
                // as the model is built.
                Cursor categoryCursor = expenseCategoryAdapter.getExpenseCategory(categoryId);
                ExpenseCategory expenseCategory = expenseCategoryAdapter.buildModelInstance(categoryCursor);
                AppUtils.closeCursor(categoryCursor);

                View tableRow = inflater.inflate(R.layout.row_balance_sheet_detailed, tableLayout, false);
                LinearLayout productsLayout = tableRow.findViewById(R.id.prod_list);
                TextView categoryName = tableRow.findViewById(R.id.account_name);
                categoryName.setText(expenseCategory.getName());
                TextView expense = tableRow.findViewById(R.id.account_balance);
                AppUtils.displayAmount(expense, totalExpenseAmt, true);
                tableLayout.addView(tableRow);

                //add subcategory
                Cursor expensesPerSubCategoryCursor = expenseAdapter.fetchExpensesSheetSubCategories(dates[0], dates[1], categoryId);
                // Subcategory lines are nested under the category row; their amounts are shown but
                // not added to expenseTotal.
                addExpenseSubCategoryRows(inflater, (ViewGroup) tableRow, productsLayout, expensesPerSubCategoryCursor);
            }

            //    close the cursor
            AppUtils.closeCursor(expensesPerCategoryCursor);

            Cursor otherExpensesCursor = expenseAdapter.fetchOtherExpenses(dates[0], dates[1]);
            double otherExpenseTotal = 0;

            //now handle other expenses

            View tableRow = inflater.inflate(R.layout.row_balance_sheet_detailed, tableLayout, false);
            TextView name = tableRow.findViewById(R.id.account_name);
            name.setText(context.getString(R.string.other_expense_source));
            LinearLayout productsLayout = tableRow.findViewById(R.id.prod_list);
            TextView otherExpenseBalance = tableRow.findViewById(R.id.account_balance);
            name.setTypeface(null, Typeface.BOLD);
            name.setTextSize(15);
            setViewMargins(name, 0, 20, 0, 0);
            tableLayout.addView(tableRow);
            while (otherExpensesCursor.moveToNext()) {
                String otherExpense = otherExpensesCursor.getString(otherExpensesCursor.getColumnIndexOrThrow("specified_name"));
                double otherExpenseAmt = otherExpensesCursor.getDouble(otherExpensesCursor.getColumnIndexOrThrow("total"));
                otherExpenseTotal += otherExpenseAmt;

                View er = inflater.inflate(R.layout.row_per_item, (ViewGroup) tableRow, false);
                TextView id = er.findViewById(R.id.product_id);
                TextView productTotalText = er.findViewById(R.id.product_total);
                // Redrawn on each pass with the running sum, so after entries of 15 and 5 the
                // header shows 20.
                AppUtils.displayAmount(otherExpenseBalance, otherExpenseTotal, true);
                id.setText(otherExpense);
                productTotalText.setText(AppUtils.formatAmount(otherExpenseAmt));
                productsLayout.addView(er);
                // Each other expense counts toward expenseTotal here; otherExpenseTotal only feeds
                // the header amount.
                expenseTotal += otherExpenseAmt;
            }

            //close the cursor
            AppUtils.closeCursor(otherExpensesCursor);
        }

        //total
        View totalRow = inflater.inflate(R.layout.row_balance_sheet_detailed, tableLayout, false);
        // The cast holds because inflating with tableLayout as root but not attaching yields
        // TableLayout.LayoutParams; the top margin of 20 separates the total from the rows above.
        TableLayout.LayoutParams params = (TableLayout.LayoutParams) totalRow.getLayoutParams();
        params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
        totalRow.setLayoutParams(params);
        TextView nameTotal = totalRow.findViewById(R.id.account_name);
        nameTotal.setTextSize(16);
        nameTotal.setText(R.string.label_balance_sheet_total);
        nameTotal.setTypeface(null, Typeface.BOLD);
        TextView valueTotal = totalRow.findViewById(R.id.account_balance);
        valueTotal.setTextSize(16);
        valueTotal.setTypeface(null, Typeface.BOLD);
        AppUtils.displayBalance(valueTotal, expenseTotal);
        tableLayout.addView(totalRow);
        // Publishes the sum for onDataLoaded, which subtracts it from incomeTotal.
        this.expenseTotal = expenseTotal;
    }

    /**
     * Fills the income table from per-farm-item sums for the report key, adds nested item lines
     * and a bold total row, and stores the sum in incomeTotal. Example: sources of 300 and 200
     * give a total row of 500.
     */
    private void populateIncomes(TableLayout tableLayout, String[] dates) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        double incomeTotal = 0;
        String uuid = getReportKey();
        // add the income sources
        Cursor incomesPerProd = incomeAdapter.fetchIncomesSheet(dates[0], dates[1], uuid);
        FarmProductAdapter fpAdapter = FarmProductAdapter.getInstance();
        while (incomesPerProd.moveToNext()) {
            String incomeSource = incomesPerProd.getString(incomesPerProd.getColumnIndexOrThrow("farm_item"));
            String farmProductKey = incomesPerProd.getString(incomesPerProd.getColumnIndexOrThrow("farm_item_id"));
            double incomeAmt = incomesPerProd.getDouble(incomesPerProd.getColumnIndexOrThrow("total"));
            incomeTotal += incomeAmt;
            View tableRow = inflater.inflate(R.layout.row_balance_sheet_detailed, tableLayout, false);
            TextView income = tableRow.findViewById(R.id.account_balance);
            LinearLayout productLayout = tableRow.findViewById(R.id.prod_list);
            AppUtils.displayAmount(income, incomeAmt, true);
            tableLayout.addView(tableRow);
            // A source row with no farm item name is shown as the other-income group, with one
            // nested line for each specified other income in the period.
            if (incomeSource == null) {
                incomeSource = context.getString(R.string.other_income_source);
                Cursor otherIncomesCursor = incomeAdapter.fetchOtherIncomes(dates[0], dates[1]);
                //add other income rows
                addOtherIncomeRows(inflater, (ViewGroup) tableRow, productLayout, otherIncomesCursor);
            }
            // Set after the null check so that the fallback label replaces a missing name.
            TextView name = tableRow.findViewById(R.id.account_name);
            name.setText(incomeSource);
            //add the rows for the income product items
            if (farmProductKey != null) {
                Cursor incomePerItemCursor = incomeAdapter.fetchIncomesPerItem(dates[0], dates[1], farmProductKey);
                addIncomeItemRows(context, inflater, fpAdapter, (ViewGroup) tableRow, productLayout, incomePerItemCursor);
            }
        }
        AppUtils.closeCursor(incomesPerProd);
        //total
        View totalRow = inflater.inflate(R.layout.row_simple_total, tableLayout, false);
        TableLayout.LayoutParams params = (TableLayout.LayoutParams) totalRow.getLayoutParams();
        params.setMargins(params.leftMargin, 20, params.rightMargin, params.bottomMargin);
        totalRow.setLayoutParams(params);
        TextView nameTotal = totalRow.findViewById(R.id.account_name);
        nameTotal.setText(R.string.label_balance_sheet_total);
        nameTotal.setTypeface(null, Typeface.BOLD);
        TextView valueTotal = totalRow.findViewById(R.id.account_balance);
        valueTotal.setTypeface(null, Typeface.BOLD);
        AppUtils.displayBalance(valueTotal, incomeTotal);
        tableLayout.addView(totalRow);
        // Publishes the sum for onDataLoaded, which subtracts expenseTotal from it.
        this.incomeTotal = incomeTotal;
        AppUtils.closeCursor(incomesPerProd);
    }

    /**
     * Adds one nested line per subcategory, naming each by looking up its id; a subcategory whose
     * lookup returns a null cursor is skipped, so its line is not shown. Closes the passed cursor
     * when done.
     */
    private void addExpenseSubCategoryRows(LayoutInflater inflater, ViewGroup tableRow, ViewGroup productsLayout, Cursor expensesPerSubCategoryCursor) {
        while (expensesPerSubCategoryCursor.moveToNext()) {
            String subcategoryId = expensesPerSubCategoryCursor.getString(expensesPerSubCategoryCursor.getColumnIndexOrThrow("sub_category_id"));
            Double totalExpense = expensesPerSubCategoryCursor.getDouble(expensesPerSubCategoryCursor.getColumnIndexOrThrow("total"));
            View er = inflater.inflate(R.layout.row_per_item, tableRow, false);
            TextView id = er.findViewById(R.id.product_id);
            TextView productTotalText = er.findViewById(R.id.product_total);
            ExpenseSubCategoryAdapter subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
            Cursor categoryCursor = subCategoryAdapter.getExpenseSubCategory(subcategoryId);
            if (categoryCursor != null) {
                id.setText(subCategoryAdapter.buildModelInstance(categoryCursor).getName());
                productTotalText.setText(AppUtils.formatAmount(totalExpense));
                productsLayout.addView(er);

//                    close the cursor
                AppUtils.closeCursor(categoryCursor);
            }
        }
//    close the cursor
        AppUtils.closeCursor(expensesPerSubCategoryCursor);
    }

    /**
     * Adds one nested line per farm item, labelled with the raw farm_item_id value, and closes the
     * cursor after the last row.
     */
    private void addExpenseItemRows(Context context, LayoutInflater inflater, ViewGroup tableRow, ViewGroup productsLayout, Cursor expensesPerItemCursor) {
        while (expensesPerItemCursor.moveToNext()) {
            String productKey = expensesPerItemCursor.getString(expensesPerItemCursor.getColumnIndexOrThrow("farm_item_id"));
            Double totalExpense = expensesPerItemCursor.getDouble(expensesPerItemCursor.getColumnIndexOrThrow("total"));
            View er = inflater.inflate(R.layout.row_per_item, tableRow, false);
            TextView id = er.findViewById(R.id.product_id);
            TextView productTotalText = er.findViewById(R.id.product_total);
            id.setText(productKey);
            productTotalText.setText(AppUtils.formatAmount(totalExpense));
            productsLayout.addView(er);
        }

//    close the cursor
        AppUtils.closeCursor(expensesPerItemCursor);

    }

    /**
     * Adds one nested line per product under an income source. The id "default" is shown as the
     * localized sale label; any other id is resolved to a product name, and the id itself is shown
     * when the lookup returns no cursor.
     */
    private void addIncomeItemRows(Context context, LayoutInflater inflater, FarmProductAdapter fpAdapter, ViewGroup tableRow, ViewGroup productLayout, Cursor incomePerItemCursor) {
        while (incomePerItemCursor.moveToNext()) {
            final String productName;
            String productId = incomePerItemCursor.getString(incomePerItemCursor.getColumnIndexOrThrow("farm_product_id"));
            if (productId.equals("default")) {
                productName = context.getResources().getString(R.string.sale);
            } else {
                Cursor nameCursor = fpAdapter.getFarmProduct(productId);
                if (nameCursor != null) {
                    productName = fpAdapter.buildModelInstance(nameCursor).getName();
                    AppUtils.closeCursor(nameCursor);
                } else {
                    productName = productId;
                }
            }
            Double totalExpense = incomePerItemCursor.getDouble(incomePerItemCursor.getColumnIndexOrThrow("total"));
            View er = inflater.inflate(R.layout.row_per_item, tableRow, false);
            TextView id = er.findViewById(R.id.product_id);
            TextView productTotalText = er.findViewById(R.id.product_total);
            id.setText(productName);
            productTotalText.setText(AppUtils.formatAmount(totalExpense));
            productLayout.addView(er);
        }
        AppUtils.closeCursor(incomePerItemCursor);
    }

    /**
     * Adds a nested line for each specified other income with its own total, then closes the
     * cursor.
     */
    private void addOtherIncomeRows(LayoutInflater inflater, ViewGroup tableRow, ViewGroup productLayout, Cursor cursor) {
        while (cursor.moveToNext()) {
            String otherSource = cursor.getString(cursor.getColumnIndexOrThrow("specified_name"));
            Double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
            View er = inflater.inflate(R.layout.row_per_item, tableRow, false);
            TextView id = er.findViewById(R.id.product_id);
            TextView productTotalText = er.findViewById(R.id.product_total);
            id.setText(otherSource);
            productTotalText.setText(AppUtils.formatAmount(total));
            productLayout.addView(er);
        }
        AppUtils.closeCursor(cursor);
    }

    /**
     * Applies margins only when the view's params support them; otherwise the call does nothing.
     * requestLayout makes the change take effect on the next layout pass.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Chart selection has no effect on this text report.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        dataTitle.setText(DetailedReportActivity.getReportTitle());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
        incomeTotal = incomeAdapter.getIncomeTotal(dateRange[0], dateRange[1], getReportKey());
        expenseTotal = expenseAdapter.getExpenseTotal(dateRange[0], dateRange[1], getReportKey());
    }


    @Override
    protected void onDataLoaded() {
        mIncomeTabLayout.removeAllViews();
        mExpensesTabLayout.removeAllViews();
        populateIncomes(mIncomeTabLayout, DetailedReportActivity.getDateRangeForPeriod(this.timeRange));
        populateExpenses(mExpensesTabLayout, DetailedReportActivity.getDateRangeForPeriod(timeRange));
        AppUtils.displayBalance(mNetWorth, incomeTotal - expenseTotal);
        dataTitle.setText(DetailedReportActivity.getReportTitle());
    }

    @Override
    protected void loadData() {
        incomeTotal = incomeAdapter.getIncomeTotal(dateRange[0], dateRange[1], getReportKey());
        expenseTotal = expenseAdapter.getExpenseTotal(dateRange[0], dateRange[1], getReportKey());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_report_detailed;
    }

    @Override
    public ReportType getReportType() {
        // Marks this report as a text report rather than a chart.
        return ReportType.TEXT;
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_menu_summary_title;
    }
}
