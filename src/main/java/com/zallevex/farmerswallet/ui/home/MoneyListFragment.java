/*
 * Shows one list screen for incomes, expenses or a home dashboard, chosen by DisplayMode, and
 * drives it through a single cursor loader with id 0. Menu choices, search text and the date-range
 * dialog update the shared fields period, startDate, endDate and searchQuery; reloadList then
 * restarts the loader. MoneyCursorLoader reads those values in the background, and onLoadFinished
 * hands its cursor to IncomeRecyclerAdapter. The adapter re-reads each row's record by uid and
 * wires clicks and popup menus back to the fragment's edit, view and delete methods. PDF export
 * queries the same fields again, behind a premium check and, below Android Q, storage permissions.
 */
package com.zallevex.farmerswallet.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.DatabaseCursorLoader;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.db.adapter.ItemTypeAdapter;
import com.zallevex.farmerswallet.ui.expense.CreateExpenseActivity;
import com.zallevex.farmerswallet.ui.expense.EditExpenseActivity;
import com.zallevex.farmerswallet.ui.income.CreateIncomeActivity;
import com.zallevex.farmerswallet.ui.income.EditIncomeActivity;
import com.zallevex.farmerswallet.ui.report.ReportPdfGenerator;
import com.zallevex.farmerswallet.ui.report.ReportsActivity;
import com.zallevex.farmerswallet.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import model.Expense;
import model.ExpenseSubCategoryRecord;
import model.FarmProduct;
import model.Income;

import reload.Reloadable;

import listener.IncomeListener;
import listener.ExpenseListener;

import adapter.CursorRecyclerAdapter;

import util.AppUtils;

import sync.SyncStatus;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class MoneyListFragment extends Fragment implements Reloadable,
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener {
    /**
     * Bundle key under which onSaveInstanceState stores displayMode and onCreate reads it back.
     */
    private static final String STATE_DISPLAY_MODE = "mDisplayMode";
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult acts only
     * on results carrying this value and passes the others to the superclass.
     */
    private static final int PERMISSION_REQUEST_WRITE_STORAGE = 200;
    /**
     * Created in onActivityCreated with no cursor; the loader callbacks swap result cursors into
     * it.
     */
    IncomeRecyclerAdapter incomeRecyclerAdapter;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.income_recycler_view)
    EmptyRecyclerView mRecyclerView;
    /**
     * Assigned in onCreateOptionsMenu; onClose reads it to clear the query.
     */
    private SearchView searchView;
    /**
     * Database adapter instances are fetched in onStart and are also reassigned from getInstance
     * while rows are bound.
     */
    private ExpenseAdapter expenseAdapter;
    private IncomeAdapter incomeAdapter;
    private FarmItemAdapter farmItemAdapter;
    /**
     * Chooses the rows, layouts, menus and PDF type. INCOMES is the default; newInstance
     * overwrites it, and saved state restores it after recreation.
     */
    private DisplayMode displayMode = DisplayMode.INCOMES;
    /**
     * Host callbacks filled in onAttach; viewIncomeDetail and viewExpenseDetail forward selected
     * uids through them.
     */
    private IncomeListener homeCallback;
    private ExpenseListener reportCallback;
    /**
     * Stays null until an interstitial finishes loading in onCreateView, and a failed load resets
     * it to null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Key naming the date window, such as group_by_7_days. Period menu items set it, and
     * fetchIncomes or fetchExpenses may rewrite group_by_custom to group_by_7_days when a custom
     * bound is missing.
     */
    String period = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Custom bounds, read only when period is group_by_custom. Every period menu item resets both
     * to null, and onDateRangeSelected fills them.
     */
    String startDate = null, endDate = null;

    /**
     * Current search text, or null when no search is active, because onQueryTextChange stores
     * blank text as null. While it is non-null it replaces the period filter both in the loader
     * and in the export.
     */
    private String searchQuery;
    private ReportPdfGenerator pdfReport;

    /**
     * Returns true only when both storage permissions are missing; with either one granted it
     * returns false.
     */
    private boolean needsStoragePermissions() {
        int permissionWrite = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionWrite != PackageManager.PERMISSION_GRANTED && permissionRead != PackageManager.PERMISSION_GRANTED;

    }

    private void exportPdf() {
        // With ads enabled the user gets the premium dialog and no report is built, so export only
        // runs when ads are off.
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showPremiumDialog(requireContext());
        } else {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Missing preference values fall back to these hint texts, which then appear in the
            // report header.
            String farmName = sharedPrefs.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
            String farmLocation = sharedPrefs.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
            // During a search the rows are not bound by a period, so the date line under the
            // report title is left empty.
            String date_range = AppUtils.isEmpty(searchQuery) ? buildReportTitle(startDate, endDate) : "";

            // EXPORTING PDF REPORTS
            pdfReport = new ReportPdfGenerator(requireContext());
            pdfReport.showNet = false;
            // The document is opened before any content is added and closed before openPdf shows
            // it; all content calls sit between those two steps.
            pdfReport.openDocument();
            pdfReport.addLogo();

            // INCOMES writes an income table; every other mode, HOME included, falls through to
            // the expense table.
            switch (displayMode) {
                case INCOMES:
                    // metadata
                    pdfReport.setMetadata("Income Records", "Transactions Report", "Farmers Wallet");

                    // Title
                    pdfReport.addTitle(farmName + "\n" + farmLocation, "Income Records\n" + date_range, AppUtils.getCurrentDate());

                    pdfReport.addParagraph("Records");

                    // Income Details
                    String[] incomeTitles = {"Date", "Source", "Amount", "Notes"};
                    // The rows come from a fresh query built from the current period or search,
                    // not from the cursor the list is showing.
                    pdfReport.addIncomeTable(incomeTitles, fetchIncomes());
                    break;
                default:
                    // metadata
                    pdfReport.setMetadata("Expense Records", "Transactions Report", "Farmers Wallet");

                    // Title
                    pdfReport.addTitle(farmName + "\n" + farmLocation, "Expense Records\n" + date_range, AppUtils.getCurrentDate());
                    pdfReport.addParagraph("Records");

                    // Expense Details
                    String[] titles = {"Date", "Name", "Amount", "Notes"};
                    pdfReport.addExpenseTable(titles, fetchExpenses());
                    break;
            }

            // Footer
            pdfReport.addWebsiteFooter();
            pdfReport.closeDocument();

            // SHOW THE FILE
            pdfReport.openPdf(requireActivity());
        }

    }

    /**
     * Asks before removing an expense. Only the positive button deletes; the negative button and
     * cancelling both just close the dialog.
     */
    private void confirmDeleteExpense(String expenseUid) {
        Context context = getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.title_new_delete_expense));
        alert.setMessage(context.getString(R.string.message_delete_expense));
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.confirm_delete_income, (dialog, whichButton) -> {
            deleteExpense(expenseUid, dialog, whichButton);
        });
        alert.setNegativeButton(R.string.cancel_delete_income, (dialog, whichButton) -> {
            cancelExpenseDelete(dialog, whichButton);
        });

        AlertDialog alertDialog = alert.create();
        // Buttons are styled from the show listener because getButton only returns the dialog's
        // buttons once it is being shown.
        alertDialog.setOnShowListener(dialogInterface -> {
            styleExpenseDialog(context, dialogInterface);
        });
        alertDialog.show();
    }

    /**
     * Same flow as confirmDeleteExpense, but calls deleteIncome and uses the income texts and
     * styling.
     */
    private void confirmDeleteIncome(String incomeId) {
        Context context = getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.title_new_delete_income));
        alert.setMessage(context.getString(R.string.message_delete_income));
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.confirm_delete_income, (dialog, whichButton) -> {
            deleteIncome(incomeId, dialog, whichButton);
        });
        alert.setNegativeButton(R.string.cancel_delete_income, (dialog, whichButton) -> {
            cancelIncomeDelete(dialog, whichButton);
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            styleIncomeDialog(context, dialogInterface);
        });
        alertDialog.show();
    }

    /**
     * Turns a period key into a two-element {from, to} array. Each preset passes its own fixed
     * numeric code to AppUtils.periodDates, and group_by_custom returns the caller's bounds
     * unchanged. The method is static and reads no fragment state, so callers decide which period
     * and bounds apply.
     */
    static String[] resolvePeriodDates(String periodType, String startDate, String endDate) {
        switch (periodType) {
            case "group_by_7_days":
                return AppUtils.periodDates(-1);
            case "group_by_month":
                return AppUtils.periodDates(1);
            case "group_by_last_month":
                return AppUtils.periodDates(0);
            case "group_by_3_months":
                return AppUtils.periodDates(3);
            case "group_by_6_months":
                return AppUtils.periodDates(6);
            case "group_by_current_year":
                return AppUtils.periodDates(14);
            case "group_by_last_year":
                return AppUtils.periodDates(15);
            case "group_by_12_months":
                return AppUtils.periodDates(12);
            case "group_by_last_3_years":
                return AppUtils.periodDates(16);
            case "group_by_last_6_years":
                return AppUtils.periodDates(17);
            case "group_by_custom":
                return new String[]{startDate, endDate};
            // group_by_all and any unrecognised key give {null, null}, which the fetch methods and
            // the loader pass unchanged to the database adapters.
            default:
                return new String[]{null, null};
        }
    }

    /**
     * Deletes by uid, restarts the loader so the row disappears, then closes the dialog;
     * whichButton is not used.
     */
    private void deleteExpense(String uid, DialogInterface dialog, int whichButton) {
        expenseAdapter.deleteRecord(uid);
        reloadList();
        dialog.cancel();
    }

    private static void cancelExpenseDelete(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Gives the cancel button the primary theme colour and the delete button red, both with white
     * text, using the Resources.getColor call that takes no theme.
     */
    private static void styleExpenseDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 20 on each side, and these params replace the cancel button's
        // existing layout params.
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    /**
     * Income counterpart of deleteExpense: delete by id string, reload the list, close the dialog.
     */
    private void deleteIncome(String id, DialogInterface dialogInterface, int whichButton) {
        incomeAdapter.deleteRecord(id);
        reloadList();
        dialogInterface.cancel();
    }

    private static void cancelIncomeDelete(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Same styling as styleExpenseDialog, except that the delete button uses the accent colour
     * instead of red.
     */
    private static void styleIncomeDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);

    }

    /**
     * Callback for MobileAds.initialize; the status it receives is not used.
     */
    private static void ignoreAdResult(InitializationStatus initializationStatus) {
        // Ignore ads initialization result
    }

    /**
     * Positive-button handler of the rationale dialog. It asks for both storage permissions under
     * PERMISSION_REQUEST_WRITE_STORAGE, and the dialog arguments go unused.
     */
    private void requestStoragePermission(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(
                requireActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, PERMISSION_REQUEST_WRITE_STORAGE
        );
    }

    /**
     * Starts the new-expense screen without asking for a result, so the list picks up the new
     * record through the reload in onResume.
     */
    private void openCreateExpense() {
        Intent intent = new Intent(getActivity(), CreateExpenseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openCreateIncome() {
        Intent intent = new Intent(getActivity(), CreateIncomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sets displayMode on the new instance directly rather than through fragment arguments; after
     * recreation the value comes back from the saved state instead.
     */
    public static MoneyListFragment newInstance(DisplayMode displayMode) {
        MoneyListFragment recyclerViewFragment = new MoneyListFragment();
        recyclerViewFragment.displayMode = displayMode;
        return recyclerViewFragment;
    }

    /**
     * Repeats the both-missing permission test. If a rationale should be shown for both
     * permissions, a dialog explains first and its positive button makes the request; otherwise
     * both are requested at once. It exports only when at least one permission is already granted.
     */
    private void requestExportPermission() {

        // a. PERMISSIONS ARE REQUIRED... We check if permissions are already available, if not we request for permissions.
        int permissionWrite = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionWrite != PackageManager.PERMISSION_GRANTED && permissionRead != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermission(dialog, which));
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
            }
        } else {
            exportPdf();
        }
    }

    private void openFarmSetup() {
        Intent intent = new Intent(getActivity(), FarmSetupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only the manager role reaches the reports screen, and other users get a toast. CLEAR_TOP
     * with SINGLE_TOP brings an existing reports screen forward instead of stacking a new one.
     */
    private void openReports() {
        if (WalletApplication.isManagerRole()) {
            Intent intent = new Intent(getActivity(), ReportsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AppUtils.showToast("You are not authorized to view analytics.");
        }
    }

    /**
     * Builds the expense cursor for the PDF export. With no search it resolves the period into
     * bounds and queries by date; with a search it filters by text and ignores the period.
     */
    public Cursor fetchExpenses() {
        Cursor cursor = null;
        if (AppUtils.isEmpty(searchQuery)) {
            // A custom period with a missing bound is rewritten in the shared field. For example,
            // with period group_by_custom and startDate null, period becomes group_by_7_days for
            // this query and stays so until another period is picked.
            if ("group_by_custom".equals(period) && (AppUtils.isEmpty(startDate) || AppUtils.isEmpty(endDate))) {
                period = "group_by_7_days";
            }
            String[] dates = resolvePeriodDates(period, startDate, endDate);
            String from = dates[0];
            String to = dates[1];
            cursor = expenseAdapter.fetchAllRecordsByPeriod(from, to);
        } else {
            // Filter is applied.
            cursor = expenseAdapter.fetchExpensesFilter(searchQuery);
        }
        return cursor;
    }

    /**
     * Income version of fetchExpenses, with the same custom fallback that also rewrites the shared
     * period field.
     */
    public Cursor fetchIncomes() {
        Cursor cursor = null;
        if (AppUtils.isEmpty(searchQuery)) {
            if ("group_by_custom".equals(period) && (AppUtils.isEmpty(startDate) || AppUtils.isEmpty(endDate))) {
                period = "group_by_7_days";
            }
            String[] dates = resolvePeriodDates(period, startDate, endDate);
            String from = dates[0];
            String to = dates[1];
            cursor = incomeAdapter.fetchAllRecordsByPeriod(from, to);
        } else {
            //Filter is applied.
            cursor = incomeAdapter.fetchIncomesFilter(searchQuery);
        }
        return cursor;
    }

    /**
     * Builds the report's date line from the period field. The parameters matter only for
     * group_by_custom, where resolvePeriodDates returns them unchanged. Each named period yields
     * its title_data text, and every case except group_by_all adds the resolved bounds in brackets
     * on a new line.
     */
    public String buildReportTitle(String startDate, String endDate) {
        Context context = requireContext();
        String dateRange = "";
        String[] dates = resolvePeriodDates(period, startDate, endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);
        // A null bound prints as empty text, so an unset custom range shows as "( - )".
        String from = p1 == null ? "" : AppUtils.formatDisplay(p1);
        String to = p2 == null ? "" : AppUtils.formatDisplay(p2);
        // A key outside these cases leaves dateRange empty.
        switch (period) {
            case "group_by_all":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));
                break;
            case "group_by_7_days":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days)) + " \n(" + from + " - " + to + ")";
                break;
            case "group_by_month":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_month)) + " \n(" + from + " - " + to + ")";
                break;
            case "group_by_last_month":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_month)) + " \n(" + from + " - " + to + ")";
                break;
            case "group_by_3_months":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months)) + " \n(" + from + " - " + to + ")";
                break;
            case "group_by_6_months":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_current_year":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_year)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_last_year":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_year)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_12_months":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_12_months)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_last_3_years":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_3_years)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_last_6_years":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_6_years)) + "\n(" + from + " - " + to + ")";
                break;
            case "group_by_custom":
                dateRange = String.format(context.getString(R.string.title_data), context.getString(R.string.period_custom_date_range)) + "\n(" + from + " - " + to + ")";
                break;
        }
        return dateRange;
    }

    @Override
    public void onDateRangeSelected(Date fromDate, Date toDate) {
        // The received end date is moved back one day before formatting: a range ending on the
        // 11th stores the 10th as endDate. The start date is kept as given, and the list reloads
        // with the new bounds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate);
        cal.add(Calendar.DATE, -1);
        startDate = AppUtils.formatDate(fromDate);
        endDate = AppUtils.formatDate(cal.getTime());
        reloadList();
    }

    /**
     * Blank text counts as no search. The loader restarts only when the normalised text differs
     * from the stored one. Typing "ma" then "mai" restarts twice, and clearing to "" restarts once
     * to drop the filter. A repeated null or identical text is ignored.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        newText = TextUtils.isEmpty(newText) ? null : newText;
        if (searchQuery == null && newText == null) {
            return true;
        }
        if (searchQuery != null && searchQuery.equals(newText)) {
            return true;
        }
        searchQuery = newText;
        // Uses the same loader id as reloadList, so this replaces any running load.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    /**
     * Forwards the uid to the host through ExpenseListener; reportCallback is only set once
     * onAttach has run.
     */
    public void viewExpenseDetail(String uid) {
        reportCallback.onExpenseSelected(uid);
    }

    /**
     * Resolves the current period into bounds and builds the loader. With a search active, the
     * search constructor is used and displayMode is not passed.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] dates = resolvePeriodDates(period, startDate, endDate);
        String from = dates[0];
        String to = dates[1];
        if (searchQuery != null) {
            return new MoneyCursorLoader(getActivity(), searchQuery, from, to);
        } else {
            return new MoneyCursorLoader(getActivity(), displayMode, from, to);
        }
    }

    /**
     * Forwards the uid to the host through IncomeListener, using the callback stored in onAttach.
     */
    public void viewIncomeDetail(String uid) {
        homeCallback.onIncomeSelected(uid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Replaces the adapter's cursor with the fresh result and redraws every row.
        incomeRecyclerAdapter.swapCursor(cursor);
        incomeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Submitting does nothing further, because filtering already follows each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Maps the list row id to a uid and checks that the record still exists before opening the
     * editor, passing the uid as the incomeUid extra. A missing record shows a toast and opens
     * nothing.
     */
    public void editIncome(long incomeId) {
        String uid = incomeAdapter.getUID(incomeId);
        Cursor cursor = incomeAdapter.getIncome(uid);
        if (cursor == null) {
            AppUtils.showToast(getString(R.string.income_doesnt_exist));
            return;
        }
        Intent intent = new Intent(getActivity(), EditIncomeActivity.class);
        intent.putExtra("incomeUid", uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The existence-check cursor is closed only after the editor starts; the editor receives
        // the uid, not the cursor.
        AppUtils.closeCursor(cursor);
    }

    /**
     * Restarts loader 0 with the current period, bounds and search, so every state change passes
     * through onCreateLoader again.
     */
    @Override
    public void reloadList() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Expense counterpart of editIncome, passing the uid as the expenseUid extra.
     */
    public void editExpense(long expenseId) {
        String uid = expenseAdapter.getUID(expenseId);
        Cursor cursor = expenseAdapter.getExpense(uid);
        if (cursor == null) {
            AppUtils.showToast(getString(R.string.expense_doesnt_exist));
            return;
        }
        Intent intent = new Intent(getActivity(), EditExpenseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("expenseUid", uid);
        startActivity(intent);
        AppUtils.closeCursor(cursor);
    }


    public void exportReport() {
        // The toast appears even when export is then stopped by the premium check or held back by
        // a permission request.
        AppUtils.showToast("Generating report ....");
        // The permission path is taken only below Android Q (from Q the PDF goes through MediaStore,
        // which needs no storage permission) and when both storage permissions are missing. With
        // either one granted the PDF is built straight away, and requestExportPermission repeats the
        // same both-missing test before asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && needsStoragePermissions()) {
            requestExportPermission();
        } else {
            exportPdf();
        }
    }

    /**
     * Closing search clears any query. setQuery with submit set to true passes empty text to
     * onQueryTextChange, which stores null and reloads the unfiltered list. Returning true
     * replaces SearchView's default close handling.
     */
    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    /**
     * Checks the period menu item that matches the period field; an unrecognised key falls back to
     * the group_by_all item.
     */
    void checkPeriodMenuItem(Menu menu) {
        int id = R.id.group_by_all;
        switch (period) {
            case "group_by_all":
                id = R.id.group_by_all;
                break;
            case "group_by_7_days":
                id = R.id.group_by_7_days;
                break;
            case "group_by_month":
                id = R.id.group_by_month;
                break;
            case "group_by_last_month":
                id = R.id.group_by_last_month;
                break;
            case "group_by_3_months":
                id = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                id = R.id.group_by_6_months;
                break;
            case "group_by_current_year":
                id = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                id = R.id.group_by_last_year;
                break;
            case "group_by_12_months":
                id = R.id.group_by_12_months;
                break;
            case "group_by_last_3_years":
                id = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                id = R.id.group_by_last_6_years;
                break;
            case "group_by_custom":
                id = R.id.group_by_custom;
                break;
        }
        menu.findItem(id).setChecked(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast expects the host to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.title_wallet);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        // The adapter starts empty, and onLoadFinished fills it once the loader delivers.
        incomeRecyclerAdapter = new IncomeRecyclerAdapter(null);
        mRecyclerView.setItemViewCacheSize(20); // Default is 2.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(incomeRecyclerAdapter);
    }

    /**
     * Any result other than RESULT_CANCELED reloads the list; a cancelled screen leaves it as it
     * is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        reloadList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both IncomeListener and ExpenseListener. Otherwise attaching fails
        // with a ClassCastException whose message begins with the activity's description.
        try {
            // The two casts fill homeCallback and reportCallback, which viewIncomeDetail and
            // viewExpenseDetail use.
            homeCallback = (IncomeListener) activity;
            reportCallback = (ExpenseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the display mode saved by onSaveInstanceState before the first reload.
        if (savedInstanceState != null) {
            displayMode = (DisplayMode) savedInstanceState.getSerializable(STATE_DISPLAY_MODE);
        }

        reloadList();
    }

    /**
     * Inflates the list menu, wires the search view to this fragment for text and close events,
     * and checks the current period item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transactions_list, menu);

        // Create a search view to allow users to filter the list of records.
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Without a search view, the period check and the HOME visibility changes below are
        // skipped as well.
        if (null == searchView)
            return; // Nothing more to set up without a search view.

        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        checkPeriodMenuItem(menu);
        // On the home dashboard, search, PDF export and the period submenu are hidden.
        menu.findItem(R.id.menu_search).setVisible(displayMode != DisplayMode.HOME);
        menu.findItem(R.id.print_pdf).setVisible(displayMode != DisplayMode.HOME);
        menu.findItem(R.id.period).setVisible(displayMode != DisplayMode.HOME);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and binds mRecyclerView and mEmptyTextView, which the rest of
        // this method and onActivityCreated use.
        View rootView = inflater.inflate(R.layout.fragment_incomes_list, container, false);
        ButterKnife.bind(this, rootView);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);

        // The interstitial is loaded only when ads are enabled and no user email is stored; the
        // same test gates showing it in the home card handlers.
        if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
            // Load interstitial ad
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(getActivity(), status -> ignoreAdResult(status));
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load an ad.
            InterstitialAd.load(
                    getActivity(),
                    WalletApplication.adUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Kept for the home card clicks, which show it only when this field is
                            // non-null.
                            interstitialAd = ad;

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("HomeActivity", adError.getMessage());
                            interstitialAd = null;
                        }
                    });
        }

        // Each of the three modes gets its own empty-list text.
        switch (displayMode) {
            case INCOMES:
                mEmptyTextView.setText(R.string.label_no_incomes);
                break;
            case HOME:
                mEmptyTextView.setText(R.string.label_no_recent_accounts);
                break;
            case EXPENSES:
                mEmptyTextView.setText(R.string.label_no_expenses);
                break;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // In landscape use two columns
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                displayMode != DisplayMode.HOME) {
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Stores the chosen day as Date.toString() text, keeping the current time of day, and
        // leaves endDate and the list untouched; month is zero-based, as DatePicker delivers it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        startDate = calendar.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the current cursor from the adapter when the fragment is destroyed.
        if (incomeRecyclerAdapter != null)
            incomeRecyclerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle date group order selections
        switch (item.getItemId()) {
            case R.id.print_pdf: {
                exportReport();
                return true;
            }
            case R.id.group_by_month: {
                item.setChecked(true);
                period = "group_by_month";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_last_month: {
                item.setChecked(true);
                period = "group_by_last_month";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_all: {
                item.setChecked(true);
                period = "group_by_all";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_3_months: {
                item.setChecked(true);
                period = "group_by_3_months";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_6_months: {
                item.setChecked(true);
                period = "group_by_6_months";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_7_days: {
                item.setChecked(true);
                period = "group_by_7_days";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_current_year: {
                item.setChecked(true);
                period = "group_by_current_year";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_last_year: {
                item.setChecked(true);
                period = "group_by_last_year";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_12_months: {
                item.setChecked(true);
                period = "group_by_12_months";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_last_3_years: {
                item.setChecked(true);
                period = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            case R.id.group_by_last_6_years: {
                item.setChecked(true);
                period = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                reloadList();
                return true;
            }
            // The custom item does not reload here; the list changes only when onDateRangeSelected
            // receives the range. Until then both bounds are null, so an export in the meantime
            // falls back to seven days.
            case R.id.group_by_custom: {
                item.setChecked(true);
                period = "group_by_custom";
                startDate = null;
                endDate = null;

                LocalDate builder = new LocalDate();
                // The picker's upper bound is the start of tomorrow in the device's time zone, so
                // today can be selected; the lower bound is a fixed epoch-millisecond value.
                DateRangePickerDialogFragment.newInstance(1577826000000L, builder.plusDays(1).toDate().getTime(), this).
                        show(requireActivity().getSupportFragmentManager(), "range_dialog");
                return true;
            }
            default:
        }
        return true;
    }

    /**
     * Acts only on the storage request code. Export runs when every result is granted; a denial,
     * or an empty result from an interrupted request, finishes the host activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allPermissionsGranted = true;
        if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    allPermissionsGranted = false;
                    break;
                }
                if (allPermissionsGranted) {
                    // proceed...
                    exportPdf();
                    return;
                }
            }
            requireActivity().finish();

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads whenever the fragment resumes, so records added or edited on other screens appear on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_DISPLAY_MODE, displayMode);
    }

    /**
     * Fetches the database adapter instances used by the fetch, edit and delete methods, then
     * reloads the list.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Init adapters
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
        farmItemAdapter = FarmItemAdapter.getInstance();
        reloadList();
    }

    /**
     * Records for which isNotNew returns true cannot be deleted and only produce a toast; the
     * others go to the confirmation dialog.
     */
    public void requestDeleteExpense(long id) {
        String uid = expenseAdapter.getUID(id);
        if (expenseAdapter.isNotNew(uid)) {
            AppUtils.showToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
        } else {
            confirmDeleteExpense(uid);
        }
    }

    /**
     * Drops the adapter's reference to the cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        incomeRecyclerAdapter.swapCursor(null);
    }

    public void requestDeleteIncome(long id) {
        String uid = incomeAdapter.getUID(id);
        if (incomeAdapter.isNotNew(uid)) {
            AppUtils.showToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
        } else {
            confirmDeleteIncome(uid);
        }
    }


    /**
     * INCOMES and EXPENSES list transactions; HOME shows the dashboard cards.
     */
    public enum DisplayMode {INCOMES, HOME, EXPENSES}

    /**
     * Background loader that picks a database adapter for its mode and returns either a
     * text-filtered or a period-bounded cursor.
     */
    private final static class MoneyCursorLoader extends DatabaseCursorLoader {

        private String filterQuery;
        /**
         * Remains INCOMES when the search constructor is used.
         */
        private DisplayMode displayMode = DisplayMode.INCOMES;
        private String periodStart;
        private String periodEnd;

        public MoneyCursorLoader(Context context, DisplayMode mode, String from, String to) {
            super(context);
            displayMode = mode;
            periodStart = from;
            periodEnd = to;
        }

        /**
         * Search constructor. The bounds are stored, but the filter path in loadInBackground does
         * not read them.
         */
        public MoneyCursorLoader(Context context, String query, String from, String to) {
            super(context);
            filterQuery = query;
            periodStart = from;
            periodEnd = to;
        }

        @Override
        public Cursor loadInBackground() {
            // mDatabaseAdapter is the base loader's adapter field, set here to match the mode;
            // HOME gets ItemTypeAdapter.
            switch (displayMode) {
                case INCOMES:
                    mDatabaseAdapter = IncomeAdapter.getInstance();
                    break;
                case EXPENSES:
                    mDatabaseAdapter = ExpenseAdapter.getInstance();
                    break;
                default:
                    mDatabaseAdapter = ItemTypeAdapter.getInstance();
                    break;
            }

            Cursor cursor;
            // Filter is applied.
            if (!AppUtils.isEmpty(filterQuery)) {
                // The table searched depends on HomeActivity.selectedTab, not on displayMode: tab
                // 1 searches incomes, tab 2 searches expenses, and any other tab gets fetchFake.
                if (HomeActivity.selectedTab == 1) {
                    cursor = IncomeAdapter.getInstance().fetchIncomesFilter(filterQuery);
                } else if (HomeActivity.selectedTab == 2) {
                    cursor = ExpenseAdapter.getInstance().fetchExpensesFilter(filterQuery);
                } else {
                    cursor = ItemTypeAdapter.getInstance().fetchFake();
                }
            } else {
                switch (displayMode) {
                    case HOME: {
                        // The home dashboard takes its rows from fetchFake, and each row is bound
                        // to the card layout whatever it contains.
                        cursor = ((ItemTypeAdapter) mDatabaseAdapter).fetchFake();
                        break;
                    }
                    case EXPENSES:
                        cursor = ((ExpenseAdapter) mDatabaseAdapter).fetchAllRecordsByPeriod(periodStart, periodEnd);
                        break;
                    default:
                        cursor = ((IncomeAdapter) mDatabaseAdapter).fetchAllRecordsByPeriod(periodStart, periodEnd);
                        break;

                }
            }
            // A null cursor is returned without registering an observer.
            if (cursor != null) registerContentObserver(cursor);

            return cursor;
        }
    }

    /**
     * Binds loader rows for all three modes with one holder type. For transactions each row
     * supplies only a uid; the full record and its linked item, product or category are read again
     * during binding.
     */
    class IncomeRecyclerAdapter extends CursorRecyclerAdapter<IncomeRecyclerAdapter.IncomeViewHolder> {
        public IncomeRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        private void onIncomeItemClick(String uid, View view) {
            viewIncomeDetail(uid);
        }

        private void onExpenseItemClick(String uid, View view) {
            viewExpenseDetail(uid);
        }

        /**
         * Shows an interstitial when ads apply and one has loaded, then opens the new-income
         * screen either way. The three handlers below follow the same pattern with other
         * destinations.
         */
        private void onHomeIncomeClick(View view) {
            // Show interstitial ad
            if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                if (interstitialAd != null) {
                    interstitialAd.show(requireActivity());
                } else {
                    Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
                }
            }
            openCreateIncome();
        }

        private void onHomeExpenseClick(View view) {
            // Show interstitial ad
            if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                if (interstitialAd != null) {
                    interstitialAd.show(requireActivity());
                } else {
                    Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
                }
            }
            openCreateExpense();
        }

        private void onHomeFarmItemsClick(View view) {
            // Show interstitial ad
            if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                if (interstitialAd != null) {
                    interstitialAd.show(requireActivity());
                } else {
                    Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
                }
            }
            openFarmSetup();
        }

        /**
         * The notice card leads to openReports, which admits only managers.
         */
        private void onHomeNoticeClick(View view) {
            // Show interstitial ad
            if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                if (interstitialAd != null) {
                    interstitialAd.show(requireActivity());
                } else {
                    Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
                }
            }
            openReports();
        }

        @Override
        public void onBindViewHolder(IncomeViewHolder holder, Cursor cursor) {

            // Holders are recycled and an earlier bind may have hidden this row, so each bind
            // first makes it visible again.
            holder.itemView.setVisibility(View.VISIBLE);
            Cursor sourceCursor;
            switch (displayMode) {
                case INCOMES: {
                    // Only the uid column is read from the loader row. The income is then fetched
                    // by uid, and the row is hidden if the record no longer exists.
                    final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                    Cursor lookupCursor;
                    incomeAdapter = IncomeAdapter.getInstance();
                    Cursor incomeCursor = incomeAdapter.getIncome(uid);
                    if (incomeCursor != null) {
                        // Row id kept on the holder for the popup's edit, view and delete actions.
                        holder.incomeId = incomeAdapter.getID(uid);

                        // Get data from cursor
                        Income record = incomeAdapter.buildModelInstance(incomeCursor);
                        AppUtils.closeCursor(incomeCursor);

                        String category = record.getSourceType();
                        Double amount = record.getAmount();
                        String date = record.getDate();
                        String sourceDetail = null;

                        FarmProductAdapter productAdapter = FarmProductAdapter.getInstance();
                        FarmItemAdapter itemAdapter = FarmItemAdapter.getInstance();
                        // Source text by type: PRODUCT gives "item (product)", ITEM gives the item
                        // name, and OTHER gives the stored source name; any other type leaves it
                        // null. A missing product or item hides the row.
                        switch (category) {
                            case "PRODUCT": {
                                lookupCursor = productAdapter.getFarmProduct(record.getFarmProduct().getUid());
                                if (null != lookupCursor) {
                                    FarmProduct farmProductModel = productAdapter.buildModelInstance(lookupCursor);
                                    sourceDetail = farmProductModel.getFarmItem().getName() + " (" + farmProductModel.getName() + ")";
                                    AppUtils.closeCursor(lookupCursor);
                                } else {
                                    holder.itemView.setVisibility(View.GONE);
                                    AppUtils.closeCursor(lookupCursor);
                                }
                                break;
                            }
                            case "ITEM": {

                                lookupCursor = itemAdapter.getFarmItem(record.getFarmItemUid());
                                if (null != lookupCursor) {
                                    sourceDetail = itemAdapter.buildModelInstance(lookupCursor).getName();
                                    AppUtils.closeCursor(lookupCursor);
                                } else {
                                    holder.itemView.setVisibility(View.GONE);
                                    AppUtils.closeCursor(lookupCursor);
                                }
                                break;
                            }
                            case "OTHER": {
                                sourceDetail = record.getSourceName();
                                break;
                            }

                        }
                        // With a user role, records not yet SYNCED get the refresh icon and all
                        // others the star outline; any exception from setting the icon is caught
                        // and ignored.
                        if (WalletApplication.hasUserRole() && !record.getSyncStatus().equals(SyncStatus.SYNCED.name())) {
                            try {
                                holder.favoriteStatus.setImageResource(R.drawable.ic_requires_refresh);
                            } catch (Exception ignored) {
                            }
                        } else {
                            try {
                                holder.favoriteStatus.setImageResource(R.drawable.ic_star_border_black_24dp);
                            } catch (Exception ignored) {
                            }
                        }
                        holder.source.setText(sourceDetail);
                        holder.amount.setText(AppUtils.formatAmount(amount));
                        holder.date.setText(AppUtils.formatDisplay(date));
                        // Incomes are drawn in the primary colour; the expense branch uses the
                        // accent colour.
                        holder.amount.setTextColor(getResources().getColor(R.color.theme_primary));
                        holder.colorStripView.setBackgroundColor(getResources().getColor(R.color.theme_primary));

                        holder.itemView.setOnClickListener(view -> onIncomeItemClick(uid, view));
                        AppUtils.closeCursor(incomeCursor);
                    } else {
                        holder.itemView.setVisibility(View.GONE);
                    }
                    break;
                }
                case EXPENSES: {
                    // Same lookup as the income case, for expenses; the source text starts as
                    // empty text rather than null.
                    final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                    expenseAdapter = ExpenseAdapter.getInstance();
                    String sourceDetail = "";
                    sourceCursor = expenseAdapter.getExpense(uid);
                    if (null != sourceCursor) {
                        holder.expenseId = expenseAdapter.getID(uid);
                        Expense expense = expenseAdapter.buildModelInstance(sourceCursor);
                        String expenseType = expense.getExpenseType();
                        Double amount = expense.getAmount();
                        String date = expense.getDate();
                        String name = expense.getName();
                        farmItemAdapter = FarmItemAdapter.getInstance();
                        Cursor lookupCursor;
                        // GENERAL shows the expense name and ITEM shows "item (name)". CATEGORY
                        // shows "category (subcategory)", or empty text when the subcategory has
                        // no category. A missing item or subcategory hides the row.
                        switch (expenseType) {
                            case "GENERAL": {
                                sourceDetail = name;
                                break;
                            }
                            case "ITEM": {
                                String itemUid = expense.getFarmItemUid();
                                lookupCursor = farmItemAdapter.getFarmItem(itemUid);
                                if (null != lookupCursor) {
                                    sourceDetail = farmItemAdapter.buildModelInstance(lookupCursor).getName() + " (" + name + ")";
                                } else {
                                    holder.itemView.setVisibility(View.GONE);
                                    sourceDetail = "";
                                }
                                AppUtils.closeCursor(lookupCursor);
                                break;
                            }
                            case "CATEGORY": {
                                String subCategoryUid = expense.getSubCategoryUid();
                                ExpenseSubCategoryAdapter categoryAdapter = ExpenseSubCategoryAdapter.getInstance();
                                lookupCursor = categoryAdapter.getExpenseSubCategory(subCategoryUid);
                                if (null != lookupCursor) {
                                    ExpenseSubCategoryRecord subCategoryRecord = categoryAdapter.buildModelInstance(lookupCursor);

                                    sourceDetail = subCategoryRecord.getCategory() != null ? subCategoryRecord.getCategory().getName() + " (" + subCategoryRecord.getName() + ")" : "";
                                } else {
                                    holder.itemView.setVisibility(View.GONE);
                                }
                                AppUtils.closeCursor(lookupCursor);
                                break;
                            }
                        }

                        if (WalletApplication.hasUserRole() && !expense.getSyncStatus().equals(SyncStatus.SYNCED.name())) {
                            try {
                                holder.favoriteStatus.setImageResource(R.drawable.ic_requires_refresh);
                            } catch (Exception ignored) {
                            }
                        } else {
                            try {
                                holder.favoriteStatus.setImageResource(R.drawable.ic_star_border_black_24dp);
                            } catch (Exception ignored) {
                            }
                        }
                        holder.source.setText(sourceDetail);
                        holder.amount.setText(AppUtils.formatAmount(amount));
                        holder.date.setText(AppUtils.formatDisplay(date));
                        holder.amount.setTextColor(getResources().getColor(R.color.theme_accent));
                        holder.colorStripView.setBackgroundColor(getResources().getColor(R.color.theme_accent));

                        holder.itemView.setOnClickListener(view -> onExpenseItemClick(uid, view));
                        AppUtils.closeCursor(sourceCursor);

                    } else {
                        holder.itemView.setVisibility(View.GONE);
                    }
                    break;
                }
                // The home binding only attaches handlers to the four cards and, when ads apply,
                // loads a banner into the row's ad view on every bind.
                case HOME: {
                    holder.cardViewIncome.setOnClickListener(view -> onHomeIncomeClick(view));

                    if (WalletApplication.shouldShowAds() && AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        holder.mAdView.loadAd(adRequest);
                    }

                    holder.cardViewExpense.setOnClickListener(view -> onHomeExpenseClick(view));
                    holder.cardViewFarmItems.setOnClickListener(view -> onHomeFarmItemsClick(view));
                    holder.cardViewNotice.setOnClickListener(view -> onHomeNoticeClick(view));
                    break;
                }

            }
        }

        @Override
        public IncomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView;
            // HOME rows use the dashboard card layout, while income and expense rows share the
            // transaction layout, so fields missing from a layout stay null after binding.
            if (displayMode == DisplayMode.HOME) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_home, parent, false);

            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_income, parent, false);
            }
            return new IncomeViewHolder(itemView);
        }

        /**
         * Holds the views of either layout plus the record id last bound to it; one instance
         * serves incomes, expenses or the home cards, depending on displayMode.
         */
        class IncomeViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            @BindView(R.id.primary_text)
            TextView source;
            @BindView(R.id.secondary_text)
            TextView date;
            @BindView(R.id.amount)
            TextView amount;
            @BindView(R.id.cardview_new_income)
            CardView cardViewIncome;
            @BindView(R.id.cardview_new_expense)
            CardView cardViewExpense;
            @BindView(R.id.cardview_assets)
            CardView cardViewFarmItems;
            @BindView(R.id.cardview_notices)
            CardView cardViewNotice;
            @BindView(R.id.favorite_status)
            ImageView favoriteStatus;
            @BindView(R.id.options_menu)
            ImageView optionsMenu;
            @BindView(R.id.account_color_strip)
            View colorStripView;
            @BindView(R.id.adView)
            AdView mAdView;
            /**
             * Filled during binding: incomeId only in INCOMES mode and expenseId only in EXPENSES
             * mode, and each stays 0 otherwise.
             */
            long incomeId;
            long expenseId;

            public IncomeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // The options icon opens a popup only for incomes and expenses; in HOME mode no
                // listener is set.
                switch (displayMode) {
                    case INCOMES:
                        optionsMenu.setOnClickListener(this::showIncomeMenu);
                        break;
                    case EXPENSES:
                        optionsMenu.setOnClickListener(this::showExpenseMenu);
                        break;

                }

            }

            /**
             * Shows the income popup, whose choices come back to onMenuItemClick on this holder.
             */
            private void showIncomeMenu(View view) {
                PopupMenu popup = new PopupMenu(requireActivity(), view);
                // This view holder implements OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.income_context_menu, popup.getMenu());
                popup.show();
            }

            /**
             * Expense version of showIncomeMenu, using the expense context menu.
             */
            private void showExpenseMenu(View view) {
                PopupMenu popup = new PopupMenu(requireActivity(), view);
                // This view holder implements OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.expense_context_menu, popup.getMenu());
                popup.show();
            }

            /**
             * Routes popup choices to the fragment using the id stored at bind time. INCOMES maps
             * edit, view and delete to the income methods, and every other mode uses the expense
             * methods. View does nothing when the id maps to an empty uid. Unknown items return
             * false, so the menu does not count them as handled.
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String uid;
                switch (displayMode) {
                    case INCOMES:
                        switch (item.getItemId()) {
                            case R.id.context_menu_edit_income: {
                                editIncome(incomeId);
                                return true;
                            }
                            case R.id.context_view: {
                                uid = incomeAdapter.getUID(incomeId);
                                if (!AppUtils.isEmpty(uid)) viewIncomeDetail(uid);
                                return true;
                            }
                            case R.id.context_menu_delete: {
                                requestDeleteIncome(incomeId);
                                return true;
                            }
                            default:
                                return false;
                        }
                    default:
                        switch (item.getItemId()) {
                            case R.id.context_menu_edit_expense: {
                                editExpense(expenseId);
                                return true;
                            }
                            case R.id.context_view: {
                                uid = expenseAdapter.getUID(expenseId);
                                if (!AppUtils.isEmpty(uid)) viewExpenseDetail(uid);
                                return true;
                            }
                            case R.id.context_menu_delete: {
                                requestDeleteExpense(expenseId);
                                return true;
                            }
                            default:
                                return false;
                        }

                }
            }
        }
    }
}
