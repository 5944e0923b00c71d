/*
 * Runs the detailed report screen. It shows a balance-sheet report fragment, lets the user pick a
 * farm item in the toolbar spinner and a report period from the options menu, and exports that
 * period's incomes and expenses to a PDF. The chosen period and the custom start and end dates are
 * held in static fields, so the static title and date-range helpers read the same state that the
 * fragments are told about. Period and range changes go to every attached DetailedReportListener
 * fragment, and spinner changes call refresh on Refreshable fragments. An export runs through
 * generateReport, then a storage-permission request if one is needed, then generatePdfReport,
 * which builds the document in a set order.
 */
package com.zallevex.farmerswallet.ui.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.common.BaseDrawerActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.report.sheet.DetailedBalanceSheetFragment;
import com.zallevex.farmerswallet.ui.util.dialog.DateRangePickerDialogFragment;

import cursoradapter.BaseCursorAdapter;

import time.DateBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import listener.Refreshable;

import util.AppUtils;
import util.FarmItemSpinnerAdapter;

/**
 * The activity is its own listener for spinner selection, single dates, date ranges and refresh,
 * and each of these callbacks writes into the static period and date fields below.
 */
public class DetailedReportActivity extends BaseDrawerActivity implements
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener, Refreshable {
    /**
     * Static, so every instance shares it and it outlives the activity. It starts from the stored
     * default period, parsed by DetailedBaseReportFragment.parseTimeRange, and is changed by menu
     * picks and by a chosen custom range.
     */
    public static ReportPeriod selectedPeriod = DetailedBaseReportFragment
            .parseTimeRange(WalletApplication.getDefaultReportsPeriod());
    /**
     * The fragment that onCreate places in fragment_container and that onKeyUp shows again.
     */
    private DetailedBaseReportFragment reportFragment;
    /**
     * Assigned by DetailedReportActivity_ViewBinding and set back to null on unbind, which is why
     * initSpinner and getSelectedItemUid check it for null.
     */
    @BindView(R.id.toolbar_spinner)
    Spinner mFarmItemSpinner;
    /**
     * Stays TEXT until an attached report fragment's getReportType supplies a type. onKeyUp only
     * re-shows the report fragment while this is not NONE.
     */
    private ReportType reportType = ReportType.TEXT;
    /**
     * Replaced with a new generator on each export, so it holds only the most recent document.
     */
    private ReportPdfGenerator pdfGenerator;
    /**
     * These are the custom range bounds as text from AppUtils.formatDate. They are static so that
     * the static getDateRangeForPeriod can return them for CUSTOM. Both stay null until a date or
     * range is picked.
     */
    public static String startDate;
    public static String endDate;

    /**
     * getDateRangeForPeriod maps each constant to a date range, getReportTitle to a title and
     * checkPeriodMenuItem to a menu entry. CUSTOM takes its bounds from startDate and endDate
     * rather than from AppUtils.
     */
    public enum ReportPeriod {
        SEVEN_DAYS,
        MONTH,
        LAST_MONTH,
        THREE_MONTHS, SIX_MONTHS, YEAR, CURRENT_YEAR, LAST_YEAR, THREE_YEARS, SIX_YEARS, ALL, CUSTOM
    }

    /**
     * Builds a new cursor-backed adapter on each call. Because onAttachFragment calls it for every
     * report fragment that attaches, the farm item list is reloaded then.
     */
    private void initSpinner() {

        BaseCursorAdapter mNavSpinnerAdapter;
        mNavSpinnerAdapter = new FarmItemSpinnerAdapter(this, R.layout.report_spinner, true);
        mNavSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (mFarmItemSpinner != null) {
            mFarmItemSpinner.setAdapter(mNavSpinnerAdapter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reports;
    }

    /**
     * Turns on the title text; the title itself comes from getTitleResId.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Called from onAttachFragment after applyReportType, so the spinner is filled once a report
     * fragment is present.
     */
    public void onFragmentAttached() {
        initSpinner();
    }

    /**
     * Stores the type that onKeyUp checks against NONE and then refreshes the action bar.
     */
    public void applyReportType(ReportType reportType) {
        this.reportType = reportType;
        getSupportActionBar();
        setupActionBar();
    }

    /**
     * When the system wants a rationale for both permissions, a dialog explains it and its OK
     * button makes the request. Otherwise the request is made straight away. Either way, the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        // This branch runs only when both storage permissions are missing. If either one is
        // held, the PDF is built at once.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if ((ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                    (ActivityCompat
                            .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(true);
                dialog.setTitle(getString(R.string.permission_necessary));
                dialog.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                dialog.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                    onStoragePermissionDialogOk(dialogInterface, which);
                });
                dialog.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                // Request code 200 must match the check in onRequestPermissionsResult, or the
                // answer falls through to super and no PDF is built.
                ActivityCompat
                        .requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 200);
            }
        } else {
            generatePdfReport();
        }
    }

    /**
     * Makes the same request, with code 200, as the direct branch of requestStoragePermissions.
     */
    private void onStoragePermissionDialogOk(DialogInterface dialog, int which) {
        ActivityCompat
                .requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 200);
    }

    /**
     * Sends the static startDate and endDate to each fragment that implements
     * DetailedReportListener and skips the rest. Either value may be null before a range has been
     * picked.
     */
    private void refreshFragmentsWithDateRange() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DetailedReportListener) {
                ((DetailedReportListener) fragment).onDateRangeSelected(startDate, endDate);
            }
        }

    }

    /**
     * Sends the static selectedPeriod to each DetailedReportListener fragment. The fragments work
     * out their own range from it.
     */
    private void refreshFragmentsWithPeriod() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DetailedReportListener) {
                ((DetailedReportListener) fragment).onDetailedReportSelected(selectedPeriod);
            }
        }

    }

    // True when neither storage permission has been granted yet and they are still needed: from Q
    // on the PDF goes through MediaStore, which needs neither (and API 33+ never grants them).
    private boolean needsStoragePermissions() {
        // Example: on API 28 with only READ granted this returns false, because both permission
        // checks must fail for it to return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds the cash report PDF for the selected period and farm item and opens it
     */
    private void generatePdfReport() {
        // While ads apply, the premium dialog is shown instead and no PDF is built.
        boolean shouldShowAd = WalletApplication.shouldShowAds();
        if (shouldShowAd) {
            showPremiumDialog();
        } else {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // With no stored role the report is built without a role check. The role "manager"
            // builds it too. Any other role shows a message and returns before a document is
            // opened.
            String userRole = sharedPrefs.getString(getString(R.string.key_user_role), null);
            // Both fallbacks are printed in the PDF title as they stand when the settings are
            // empty.
            String farmName = sharedPrefs.getString(getString(R.string.exported_farm_name),
                    "Set farm name under settings!");
            String farmLocation = sharedPrefs.getString(getString(R.string.exported_farm_location),
                    "Set farm location under settings!");
            if (userRole != null) {
                if (!userRole.equals("manager")) {
                    AppUtils
                            .showMessage("You are not authorized to perform this action! Ask your farm manager for role elevation");
                    return;
                } else {
                    String title = getReportTitle();
                    String farmItemUid = getSelectedItemUid();
                    String farmItemName = "";

                    // "none" means no item is selected, so farmItemName stays empty and the title
                    // reads "Farm Item: " with nothing after it.
                    if (!"none".equals(farmItemUid)) {
                        Cursor cursor = FarmItemAdapter.getInstance().getFarmItem(farmItemUid);
                        if (cursor != null) {
                            farmItemName = cursor.getString(
                                    cursor.getColumnIndexOrThrow("name"));
                        }
                        // Called whether or not the lookup returned a cursor.
                        AppUtils.closeCursor(cursor);
                    }
                    // openDocument must come before any add call, and the income table is written
                    // before newPage so that expenses begin on a page of their own.
                    pdfGenerator = new ReportPdfGenerator(getApplicationContext());
                    pdfGenerator.openDocument();
                    pdfGenerator.addLogo();
                    pdfGenerator.setMetadata("Farmers Wallet Report", "Cash Report", "Farmers Wallet");
                    pdfGenerator.addTitle(farmName + "\n" + farmLocation,
                            "Farm Item: " + farmItemName + "\n" + title, AppUtils.getTimestamp());
                    pdfGenerator.addParagraph("Income");
                    pdfGenerator.addIncomeTable(new String[]{"Date", "Source", "Amount", "Notes"},
                            getIncomesCursor());
                    pdfGenerator.newPage();
                    pdfGenerator.addParagraph("Expenses");
                    pdfGenerator.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"},
                            getExpensesCursor());
                }
            } else {
                // This branch builds the same content as the manager branch; only the third
                // metadata argument differs.
                String title = getReportTitle();
                String farmItemUid = getSelectedItemUid();
                String farmItemName = "";

                if (!"none".equals(farmItemUid)) {
                    Cursor cursor = FarmItemAdapter.getInstance().getFarmItem(farmItemUid);
                    if (cursor != null) {
                        farmItemName = cursor.getString(
                                cursor.getColumnIndexOrThrow("name"));
                    }
                    AppUtils.closeCursor(cursor);
                }
                pdfGenerator = new ReportPdfGenerator(getApplicationContext());
                pdfGenerator.openDocument();
                pdfGenerator.addLogo();
                pdfGenerator.setMetadata("Farmers Wallet Report", "Cash Report", "My Goat Manager");
                pdfGenerator.addTitle(farmName + "\n" + farmLocation,
                        "Farm Item: " + farmItemName + "\n" + title, AppUtils.getTimestamp());
                pdfGenerator.addParagraph("Income");
                pdfGenerator.addIncomeTable(new String[]{"Date", "Source", "Amount", "Notes"},
                        getIncomesCursor());
                pdfGenerator.newPage();
                pdfGenerator.addParagraph("Expenses");
                pdfGenerator.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"},
                        getExpensesCursor());
            }

            // The footer must be added before closeDocument, and openPdf runs only after the file
            // is closed, using this activity as its context.
            pdfGenerator.addWebsiteFooter();
            pdfGenerator.closeDocument();
            pdfGenerator.openPdf(this);
        }
    }

    /**
     * Uses the current period's bounds and the selected farm item uid; for ALL both bounds are
     * null.
     */
    private Cursor getExpensesCursor() {
        String[] timeRange = getCurrentDateRange();
        String from = timeRange[0];
        String to = timeRange[1];
        return ExpenseAdapter.getInstance().fetchExpensesPdf(from, to, getSelectedItemUid());
    }

    /**
     * Static, so it uses the application context and the static period state. Null bounds print as
     * empty text. Example: for SEVEN_DAYS it returns title_data filled with period_7_days, then a
     * space, a line break and "(A - B)", where A and B are the bounds after formatDisplayDate.
     */
    public static String getReportTitle() {
        Context context = WalletApplication.getAppContext();
        String[] timeRange = getCurrentDateRange();
        String fromStr = timeRange[0];
        String toStr = timeRange[1];
        String from = fromStr == null ? "" : AppUtils.formatDisplayDate(fromStr);
        String to = toStr == null ? "" : AppUtils.formatDisplayDate(toStr);
        switch (selectedPeriod) {
            case CUSTOM:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_custom_date_range))
                        + "\n"
                        + from + " - " + to;
            case SEVEN_DAYS:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_7_days)) + " "
                        + "\n(" + from + " - " + to + ")";
            case LAST_MONTH:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_month)) + " "
                        + "\n(" + from + " - " + to + ")";
            case THREE_MONTHS:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_3_months)) + " "
                        + "\n(" + from + " - " + to + ")";
            case SIX_MONTHS:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_6_months)) + " "
                        + "\n(" + from + " - " + to + ")";
            case YEAR:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_12_months)) + " "
                        + "\n(" + from + " - " + to + ")";
            case CURRENT_YEAR:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_current_year)) + " "
                        + "\n(" + from + " - " + to + ")";
            case LAST_YEAR:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_year))
                        + "\n(" + from + " - " + to + ")";
            case THREE_YEARS:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_3_years))
                        + "\n(" + from + " - " + to + ")";
            case SIX_YEARS:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_6_years))
                        + "\n(" + from + " - " + to + ")";
            // No range is printed, since getDateRangeForPeriod returns two nulls for ALL.
            case ALL:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_all));
            // MONTH has no case of its own and reaches this branch, which uses the current-month
            // wording.
            default:
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_current_month))
                        + "\n" + from + " - " + to;
        }
    }

    /**
     * Returns a {from, to} pair. Each preset passes its own code to AppUtils.getDateRange, CUSTOM
     * returns the static custom bounds, and ALL falls to the default of two nulls.
     */
    public static String[] getDateRangeForPeriod(ReportPeriod period) {
        switch (period) {
            case SEVEN_DAYS:
                return AppUtils.getDateRange(-1);
            case LAST_MONTH:
                return AppUtils.getDateRange(0);
            case MONTH:
                return AppUtils.getDateRange(1);
            case THREE_MONTHS:
                return AppUtils.getDateRange(3);
            case SIX_MONTHS:
                return AppUtils.getDateRange(6);
            case YEAR:
                return AppUtils.getDateRange(12);
            case CURRENT_YEAR:
                return AppUtils.getDateRange(14);
            case LAST_YEAR:
                return AppUtils.getDateRange(15);
            case THREE_YEARS:
                return AppUtils.getDateRange(16);
            case SIX_YEARS:
                return AppUtils.getDateRange(17);
            case CUSTOM:
                return new String[]{
                        startDate, endDate
                };
            default:
                return new String[]{
                       null, null
                };
        }
    }

    /**
     * The single source of the range used by the title, the PDF cursors and onItemSelected.
     */
    public static String[] getCurrentDateRange() {
        return getDateRangeForPeriod(selectedPeriod);
    }

    /**
     * Same filters as getExpensesCursor. The cursor is handed to the PDF generator by
     * generatePdfReport.
     */
    public Cursor getIncomesCursor() {
        String[] timeRange = getCurrentDateRange();
        String from = timeRange[0];
        String to = timeRange[1];
        return IncomeAdapter.getInstance().fetchIncomesPdf(from, to, getSelectedItemUid());
    }

    /**
     * Two outcomes: "none" when the spinner is not bound or nothing is selected, otherwise the
     * "uid" column of the selected row. Spinner items are Cursor rows because the
     * adapter is a cursor adapter.
     */
    public String getSelectedItemUid() {
        if (mFarmItemSpinner == null) {
            return "none";
        } else {
            Cursor cursor = (Cursor) mFarmItemSpinner.getSelectedItem();
            if (cursor == null) {
                return "none";
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the spinner's cursor has no
            // "uid" column.
            return cursor.getString(
                    cursor.getColumnIndexOrThrow("uid"));
        }
    }

    /**
     * The farm item uid the report fragments filter by; "none" means all items.
     */
    public String getReportKey() {
        return getSelectedItemUid();
    }

    /**
     * Rebuilds the options menu, so the checked period follows selectedPeriod.
     */
    public void onReportFragmentResumed() {
        invalidateOptionsMenu();
    }

    /**
     * replace removes whatever fragment is already in the container. commit is asynchronous, so
     * the fragment attaches later.
     */
    private void showFragment(DetailedBaseReportFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * The message is shown first. The PDF is then built at once unless needsStoragePermissions
     * reports true, in which case the permission path runs.
     */
    public void generateReport() {
        AppUtils.showMessage("Generating report ....");

        if (!needsStoragePermissions() || !needsStoragePermissions()) {
            generatePdfReport();
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Example: a range ending on the 10th stores endDate as the 9th, because the end is moved back
     * one day before formatting. selectedPeriod becomes CUSTOM so that getDateRangeForPeriod
     * returns these fields.
     */
    @Override
    public void onDateRangeSelected(Date start, Date end) {
        selectedPeriod = ReportPeriod.CUSTOM;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = AppUtils.formatDate(start);
        endDate = AppUtils.formatDate(calendar.getTime());

        // Fragments first get the explicit bounds and then the CUSTOM period.
        refreshFragmentsWithDateRange();
        refreshFragmentsWithPeriod();

    }

    /**
     * After the default back handling, HomeActivity is started and this activity is finished, so
     * back always leads home.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * month is zero-based, as Calendar expects. Only startDate changes; endDate keeps its last
     * value.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        startDate = AppUtils.formatDate(cal.getTime());
        refreshFragmentsWithDateRange();
    }

    /**
     * Copies the current period's bounds into the static fields. For position 5 the fields are
     * updated but fragments are not notified.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] timeRange = getCurrentDateRange();
        endDate = timeRange[1];
        startDate = timeRange[0];
        if (position != 5) {
            refreshFragmentsWithDateRange();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes on back key down, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back key up, the report fragment is shown again and the event is consumed while a
        // report type is set, unless key down has already finished the activity: then super runs
        // onBackPressed, which starts HomeActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (reportType != ReportType.NONE) && !isFinishing()) {
            showFragment(reportFragment);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Each period item checks itself, stores its period and notifies the fragments. Items handled
     * here return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns false after the superclass handles it, so the event is reported as not
                // handled here.
                super.onOptionsItemSelected(item);
                return false;

            // The group header only opens its submenu; the period does not change.
            case R.id.menu_group_reports_by:
                return true;

            case R.id.group_by_7_days:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SEVEN_DAYS;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.MONTH;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.LAST_MONTH;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.THREE_MONTHS;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SIX_MONTHS;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.YEAR;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.CURRENT_YEAR;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.LAST_YEAR;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.THREE_YEARS;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SIX_YEARS;
                refreshFragmentsWithPeriod();
                return true;
            case R.id.group_by_all:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.ALL;
                refreshFragmentsWithPeriod();
                return true;
            // The period becomes CUSTOM before the dialog opens, but the bounds change only when
            // onDateRangeSelected receives a range. The dialog is limited by a fixed lower bound
            // in milliseconds and by an upper bound from builder.plus(1).
            case R.id.group_by_custom:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.CUSTOM;
                DateBuilder builder = new DateBuilder();
                Date end = builder.plus(1).toDate();
                DateRangePickerDialogFragment
                        .newInstance(1543652550000L, end.getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                return true;

            // Starts the permission check and PDF export.
            case R.id.print_pdf:
                generateReport();
                return true;
        }
        return false;
    }

    /**
     * Marks the menu entry for selectedPeriod. CUSTOM and ALL both fall to the default, so
     * group_by_all is checked for either.
     */
    void checkPeriodMenuItem(Menu menu) {
        MenuItem item;
        switch (selectedPeriod) {
            case SEVEN_DAYS:
                item = menu.findItem(R.id.group_by_7_days);
                break;
            case MONTH:
                item = menu.findItem(R.id.group_by_month);
                break;
            case LAST_MONTH:
                item = menu.findItem(R.id.group_by_last_month);
                break;
            case THREE_MONTHS:
                item = menu.findItem(R.id.group_by_3_months);
                break;
            case SIX_MONTHS:
                item = menu.findItem(R.id.group_by_6_months);
                break;
            case YEAR:
                item = menu.findItem(R.id.group_by_12_months);
                break;
            case CURRENT_YEAR:
                item = menu.findItem(R.id.group_by_current_year);
                break;

            case LAST_YEAR:
                item = menu.findItem(R.id.group_by_last_year);
                break;
            case THREE_YEARS:
                item = menu.findItem(R.id.group_by_last_3_years);
                break;
            case SIX_YEARS:
                item = menu.findItem(R.id.group_by_last_6_years);
                break;

            default:
                item = menu.findItem(R.id.group_by_all);
                break;
        }
        item.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the period item is checked, because findItem only works on
        // inflated items.
        getMenuInflater().inflate(R.menu.report_actions, menu);
        checkPeriodMenuItem(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Example: grant results of {GRANTED, DENIED} make allowed false and finish the activity.
     * Empty arrays, as on a cancelled request, count as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode == 200) {
            boolean allowed = permissions.length > 0 && grantResults.length > 0;

            for (int grantResult : grantResults) {
                // A single denial blocks the export.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }

            if (allowed) {
                generatePdfReport();
            } else {
                // If permissions were not granted exit the activity
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A fresh balance-sheet fragment is shown on each creation. mFarmItemSpinner must already be
     * bound when super.onCreate returns, since it is used right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportFragment = new DetailedBalanceSheetFragment();
        showFragment(reportFragment);
        // Every spinner selection, including the first one made when the adapter is set, refreshes
        // the Refreshable fragments.
        mFarmItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getTitleResId() {
        return R.string.title_reports;
    }

    /**
     * Refreshes only the fragments that implement Refreshable. The fragments read the new farm
     * item through getReportKey.
     */
    @Override
    public void refresh() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if(fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    /**
     * Only report fragments change the report type and rebuild the spinner; other fragments just
     * attach.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DetailedBaseReportFragment) {
            ReportType reportType = ((DetailedBaseReportFragment) fragment).getReportType();
            applyReportType(reportType);
            onFragmentAttached();
        }
    }
}
