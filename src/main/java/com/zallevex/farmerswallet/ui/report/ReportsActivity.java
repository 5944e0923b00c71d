/*
 * Hosts the report screens: it shows one report fragment at a time, keeps the chosen period and
 * custom date range in static fields, and exports a PDF of income and expense tables. Period
 * changes come from the options menu and the date-range picker. Farm item changes come from the
 * toolbar spinner. Each change is passed on to every attached fragment that implements
 * ReportListener or RefreshListener. The static helpers let other classes read the same period,
 * range and title without holding this activity. PDF export runs only after the storage permission
 * checks, which matter only below Android Q.
 */
package com.zallevex.farmerswallet.ui.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zallevex.farmerswallet.ui.report.sheet.BalanceSheetFragment;
import com.zallevex.farmerswallet.ui.util.dialog.DateRangePickerDialogFragment;

import listener.RefreshListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import util.AppUtils;
import util.FarmItemSpinnerAdapter;

import time.DateBuilder;

/**
 * Serves as its own listener for item selection, the single-date picker, the range picker and
 * refresh requests, so each of these callbacks feeds into the shared period and range state below.
 */
public class ReportsActivity extends BaseDrawerActivity implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener, RefreshListener {

    /**
     * Formatted with AppUtils.formatDate. They are written by the range picker, onDateSet and
     * onItemSelected, and read back by getDateRange only for CUSTOM. They stay null until first
     * set, and being static they outlive any single activity instance in the process.
     */
    public static String rangeStart;
    public static String rangeEnd;
    /**
     * Set once at class load from the application's default. Being static, it is shared by every
     * instance and read by the static helpers, but it is not put into the saved instance state.
     */
    public static ReportPeriod selectedPeriod = BaseReportFragment.periodFromValue(WalletApplication.getDefaultReportsPeriod());
    /**
     * onCreate uses this spinner after super.onCreate without a null check, so it must be bound by
     * then. The other methods still guard against null.
     */
    @BindView(R.id.toolbar_spinner)
    Spinner mFarmItemSpinner;
    @BindView(R.id.time_range_spinner)
    Spinner mTimeRangeSpinner;
    /**
     * The fragment chosen in onCreate. onKeyUp shows it again when back is pressed while a report
     * type is set.
     */
    private BaseReportFragment reportFragment;
    /**
     * Replaced with a new generator on every export.
     */
    private ReportPdfGenerator pdfBuilder;
    /**
     * Type of the most recently attached BaseReportFragment. It starts as NONE and is kept across
     * recreation through onSaveInstanceState.
     */
    private ReportType reportType = ReportType.NONE;

    /**
     * Turns a period into a two-element [start, end] array. Most periods map to an integer code
     * for AppUtils.getDateRange, and CUSTOM returns the stored static range. ALL and any other
     * value give two nulls, which are passed unchanged to the PDF queries and shown as empty text
     * in the title.
     */
    public static String[] getDateRange(ReportPeriod period) {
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

                return new String[]{rangeStart, rangeEnd};

            default:
                return new String[]{null, null};
        }
    }

    /**
     * Chart variant of getDateRange with fewer cases. SEVEN_DAYS, MONTH, LAST_MONTH, YEAR and ALL
     * all fall to the default, which is code 12, the same code YEAR uses in getDateRange.
     */
    static String[] getChartDateRange(ReportPeriod selectedPeriod) {
        switch (selectedPeriod) {

            case THREE_MONTHS:
                return AppUtils.getChartDateRange(3);

            case SIX_MONTHS:
                return AppUtils.getChartDateRange(6);

            case CURRENT_YEAR:
                return AppUtils.getChartDateRange(14);

            case LAST_YEAR:
                return AppUtils.getChartDateRange(15);

            case THREE_YEARS:
                return AppUtils.getChartDateRange(16);

            case SIX_YEARS:
                return AppUtils.getChartDateRange(17);

            case CUSTOM:
                return new String[]{rangeStart, rangeEnd};

            default:
                return AppUtils.getChartDateRange(12);
        }
    }

    /**
     * Builds the report title from the selected period and its date range
     */
    public static String buildReportTitle() {
        // Uses the application context, so this static method works without an activity instance.
        Context context = WalletApplication.getAppContext();
        String[] range = getCurrentDateRange();
        String startDate = range[0];
        String endDate = range[1];
        // Null ends, as given for ALL, become empty strings instead of being passed to the
        // formatter.
        String startDateText = startDate == null ? "" : AppUtils.formatDisplayDate(startDate);
        String endDateText = endDate == null ? "" : AppUtils.formatDisplayDate(endDate);

        String result;
        // Each case fills the title_data format with a period label. Most cases add " \n(start -
        // end)". MONTH, CUSTOM and the default add the range on a new line without parentheses,
        // and ALL adds no range. For SEVEN_DAYS the result is the formatted label, then a space, a
        // newline and the range in parentheses.
        switch (selectedPeriod) {
            case SEVEN_DAYS:

                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_7_days)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case MONTH:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_current_month)) +
                        "\n" + startDateText + " - " + endDateText;
                break;

            case LAST_MONTH:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_last_month)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case THREE_MONTHS:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_3_months)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case SIX_MONTHS:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_6_months)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case YEAR:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_12_months)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case CURRENT_YEAR:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_current_year)) +
                        " \n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case LAST_YEAR:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_last_year)) +
                        "\n" + "(" + startDateText + " - " + endDateText + ")";
                break;

            case THREE_YEARS:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_last_3_years)) + "\n" + "(" +
                        startDateText + " - " + endDateText + ")";
                break;

            case SIX_YEARS:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_last_6_years)) + "\n" + "(" +
                        startDateText + " - " + endDateText + ")";
                break;

            case ALL:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_all));
                break;

            case CUSTOM:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_custom_date_range)) +
                        "\n" + startDateText + " - " + endDateText;
                break;

            default:
                result = String.format(context.getString(
                        R.string.title_data), context.getString(R.string.period_current_month)) +
                        "\n" + startDateText + " - " + endDateText;
                break;
        }

        return result;
    }

    /**
     * Static so that it can be posted through runOnUiThread from onDateRangeSelected.
     */
    private static void showRangeWarning() {
        String message = "Please try again. Select a range of not more than 6 months for a better display! " +
                "Showing for Last 3 months instead";
        AppUtils.showToast(message);
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can serve as the rationale dialog's
     * positive action. Request code 200 is the one matched in onRequestPermissionsResult.
     */
    private void requestStoragePermissions(DialogInterface dialog, int whichButton) {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE
        }, 200);
    }

    /**
     * Replace removes whatever is in the container. The commit is asynchronous, so the new
     * fragment attaches later and then triggers onAttachFragment.
     */
    private void showFragment(BaseReportFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Installs a new adapter on every call. Its items come back from getSelectedItem as Cursors,
     * which getSelectedFarmItemUid reads.
     */
    private void setupFarmItemSpinner() {
        FarmItemSpinnerAdapter adapter = new FarmItemSpinnerAdapter(this, R.layout.report_spinner, true);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mFarmItemSpinner != null) {
            mFarmItemSpinner.setAdapter(adapter);
        }
    }


    /**
     * Asks only when both permissions are denied. If either one is granted, the export runs at
     * once. The rationale dialog appears only when the platform advises a rationale for both
     * permissions; otherwise the request goes straight out. The result arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                // explain why the permission is needed and ask again
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle(getString(R.string.permission_necessary));
                alertDialogBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertDialogBuilder.setPositiveButton(android.R.string.yes, (di, i)
                        -> requestStoragePermissions(di, i));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                }, 200);
            }
        } else {
            exportPdf();
        }
    }

    /**
     * Ask this page's fragments to update the date range according to the selected item in the listener
     */

    private void refreshFragmentsRange() {
        // Covers only fragments held directly by this activity's manager, and sends them the
        // current static range strings.
        for (Fragment fs : getSupportFragmentManager().getFragments()) {
            if (fs instanceof ReportListener) {
                ((ReportListener) fs).onDateRangeSelected(rangeStart, rangeEnd);
            }
        }
    }

    /**
     * Ask this page's fragments to update the date period according to the selected item in the listener
     */
    private void refreshFragmentsPeriod() {
        // Sends only the period. Receivers that need the CUSTOM bounds read them through the
        // static range methods.
        for (Fragment fs : getSupportFragmentManager().getFragments()) {
            if (fs instanceof ReportListener) {
                ((ReportListener) fs).onReportSelected(selectedPeriod);
            }
        }
    }

    // True when both storage permissions are missing and still needed: from Q on the PDF goes
    // through MediaStore, which needs neither (and API 33+ never grants them).
    private boolean needsStoragePermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * If the ads check is true, the premium dialog is shown instead. Otherwise, a missing role and
     * the "manager" role build the same document, and only the third metadata string differs
     * between them. Any other role gets a toast and returns before the footer. Both building
     * branches end at the shared footer, close and open steps, so the document is always closed
     * before it is opened for viewing.
     */
    private void exportPdf() {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            String role = preferences.getString(getString(R.string.key_user_role), null);
            // These fallback texts are printed in the PDF header when the farm name or location
            // has not been set.
            String exportedFarmName = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under settings!");
            String exportedFarmLocation = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under settings!");

            if (role != null) {
                if (role.equals("manager")) {

                    String reportTitle = buildReportTitle();
                    String farmItemName = "";
                    // Yields "none" when there is no spinner or no selection. The farm item name
                    // then stays empty, and the header reads "Farm Item: " with nothing after it.
                    String farmItemUid = getSelectedFarmItemUid();    //the item we are reporting about
                    if (!"none".equals(farmItemUid)) {
                        // The cursor is closed whether or not a name was read from it.
                        Cursor farmItem = FarmItemAdapter.getInstance().getFarmItem(farmItemUid);
                        if (farmItem != null) {
                            farmItemName = farmItem.getString(farmItem.getColumnIndexOrThrow("name"));
                        }
                        AppUtils.closeCursor(farmItem);
                    }
                    pdfBuilder = new ReportPdfGenerator(getApplicationContext());

                    pdfBuilder.openDocument();
                    pdfBuilder.addLogo();
                    pdfBuilder.setMetadata("Farmers Wallet Report", "Cash Report", "Farmers Wallet");

                    pdfBuilder.addTitle(exportedFarmName + "\n" + exportedFarmLocation,
                            "Farm Item: " + farmItemName + "\n" + reportTitle,
                            AppUtils.getReportDate());

                    pdfBuilder.addParagraph("Income");

                    // The query reads the period and the spinner again at this point, so it
                    // matches the title built above.
                    pdfBuilder.addIncomeTable(

                            new String[]{"Date", "Source", "Amount", "Notes"},

                            getIncomesCursor()
                    );

                    // Expenses always start on their own page after the income table.
                    pdfBuilder.newPage();

                    pdfBuilder.addParagraph("Expenses");

                    pdfBuilder.addExpenseTable(

                            new String[]{"Date", "Name", "Amount", "Notes"},

                            getExpensesCursor()
                    );

                } else {
                    // Returning here skips the footer, closeDocument and openPdf.
                    AppUtils.showToast("You are not authorized to perform this action! Ask your farm manager for role elevation");
                    return;
                }
            } else {

                String reportTitle = buildReportTitle();
                String farmItemName = "";
                String farmItemUid = getSelectedFarmItemUid();    //the item we are reporting about
                if (!"none".equals(farmItemUid)) {
                    Cursor farmItem = FarmItemAdapter.getInstance().getFarmItem(farmItemUid);
                    if (farmItem != null) {
                        farmItemName = farmItem.getString(farmItem.getColumnIndexOrThrow("name"));
                    }
                    AppUtils.closeCursor(farmItem);
                }

                pdfBuilder = new ReportPdfGenerator(getApplicationContext());

                pdfBuilder.openDocument();
                pdfBuilder.addLogo();
                pdfBuilder.setMetadata("Farmers Wallet Report", "Cash Report", "My Goat Manager");

                pdfBuilder.addTitle(exportedFarmName + "\n" + exportedFarmLocation,
                        "Farm Item: " + farmItemName + "\n" + reportTitle,
                        AppUtils.getReportDate());

                pdfBuilder.addParagraph("Income");

                pdfBuilder.addIncomeTable(

                        new String[]{"Date", "Source", "Amount", "Notes"},

                        getIncomesCursor()
                );

                pdfBuilder.newPage();

                pdfBuilder.addParagraph("Expenses");

                pdfBuilder.addExpenseTable(

                        new String[]{"Date", "Name", "Amount", "Notes"},

                        getExpensesCursor()
                );



            }

            // Reached from both building branches of the role check.
            pdfBuilder.addWebsiteFooter();

            pdfBuilder.closeDocument();

            pdfBuilder.openPdf(this);
        }
    }

    /**
     * Uses the same static period and spinner selection as the title and the income query, so all
     * sections of the PDF cover one range and one item.
     */
    private Cursor getExpensesCursor() {
        String[] range = getCurrentDateRange();
        String startDate = range[0];
        String endDate = range[1];
        String farmItemUid = getSelectedFarmItemUid();
        return ExpenseAdapter.getInstance().fetchExpensesPdf(startDate, endDate, farmItemUid);
    }

    /**
     * Returns the current start and end date range based on the period at the top of the page
     */
    public static String[] getCurrentDateRange() {

        // For CUSTOM this returns the stored static range, which may still be null if no range has
        // been picked yet.
        return getDateRange(selectedPeriod);
    }

    /**
     * Returns the uid of the farm item selected in the spinner, "none" when there is no spinner or
     * no selection
     */
    public String getSelectedFarmItemUid() {
        // "none" is a sentinel that is passed unchanged into the income and expense queries.
        if (mFarmItemSpinner == null) return "none";

        Cursor selectedItem = (Cursor) mFarmItemSpinner.getSelectedItem();

        if (selectedItem == null) {
            return "none";
        }

        // The adapter's item is a Cursor already positioned on the selected row, so only its "uid"
        // column is read.
        return selectedItem.getString(
                selectedItem.getColumnIndexOrThrow("uid"));
    }

    /**
     * The toast shows before any permission flow. When permissions are still needed (below Q with
     * both missing), the call goes through checkStoragePermissions, which may ask the user.
     * Otherwise the export runs directly.
     */
    public void generateReport() {
        AppUtils.showToast("Generating report ....");

        if (needsStoragePermissions()) {
            if (needsStoragePermissions()) {
                checkStoragePermissions();
            } else {
                exportPdf();
            }
        } else exportPdf();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reports;
    }

    /**
     * Checks one menu  item which represents the current date range selected
     *
     * @param menu
     */
    void checkPeriodMenuItem(Menu menu) {

        int checkedMenuItemId;
        switch (selectedPeriod) {
            case SEVEN_DAYS:
                checkedMenuItemId = R.id.group_by_7_days;
                break;

            case LAST_MONTH:
                checkedMenuItemId = R.id.group_by_last_month;
                break;

            case MONTH:
                checkedMenuItemId = R.id.group_by_month;
                break;

            case THREE_MONTHS:
                checkedMenuItemId = R.id.group_by_3_months;
                break;

            case SIX_MONTHS:
                checkedMenuItemId = R.id.group_by_6_months;
                break;

            case YEAR:
                checkedMenuItemId = R.id.group_by_12_months;
                break;

            case CURRENT_YEAR:
                checkedMenuItemId = R.id.group_by_current_year;
                break;

            case LAST_YEAR:
                checkedMenuItemId = R.id.group_by_last_year;
                break;

            case THREE_YEARS:
                checkedMenuItemId = R.id.group_by_last_3_years;
                break;

            case SIX_YEARS:
                checkedMenuItemId = R.id.group_by_last_6_years;
                break;

            default:
                checkedMenuItemId = R.id.group_by_all;
        }

        MenuItem item = menu.findItem(checkedMenuItemId);
        item.setChecked(true);
    }

    /**
     * Only turns on title display in the action bar. It assumes an action bar is present.
     */
    public void enableHomeUp() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_reports;
    }

    /**
     * The effect here is replacing the farm item spinner's adapter.
     */
    public void refreshToolbar() {
        getSupportActionBar();
        setupFarmItemSpinner();
    }

    public void setReportType(ReportType type) {
        // Returning early on an unchanged type means the action bar is touched only when the type
        // actually changes.
        if (type == reportType) return;

        reportType = type;

        getSupportActionBar();

        // Show the Up button in the action bar.
        enableHomeUp();
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // The period becomes CUSTOM first. The bar chart check below may then override it.
        selectedPeriod = ReportPeriod.CUSTOM;

        // The stored end is the day before the picked end. For example, a picked end of day 10 is
        // stored as day 9.
        Calendar cc = Calendar.getInstance();
        cc.setTime(endDate);
        cc.add(Calendar.DATE, -1);

        rangeStart = AppUtils.formatDate(startDate);
        rangeEnd = AppUtils.formatDate(cc.getTime());

        // For bar charts, if AppUtils.getMonthsInRange returns more than six entries (for example
        // 8), a warning is shown and the period falls back to THREE_MONTHS. rangeStart and
        // rangeEnd keep the custom values, but they are no longer read while the period is not
        // CUSTOM.
        if (reportType == ReportType.BAR_CHART) {
            List<String> months = AppUtils.getMonthsInRange(rangeStart, rangeEnd);
            if (months.size() > 6) {
                //run on ui
                runOnUiThread(() -> showRangeWarning());

                //and reset
                selectedPeriod = ReportPeriod.THREE_MONTHS;
            }
        }

        // Notifies only with the period. Fragments get the CUSTOM bounds through the static range
        // methods.
        refreshFragmentsPeriod();
    }

    /**
     * Asks the child fragments to reload their data
     */
    @Override
    public void refreshChildFragments() {
        // Forwards to direct child fragments. Because the activity itself implements
        // RefreshListener, other code can trigger this on it.
        for (Fragment fs : getSupportFragmentManager().getFragments()) {
            if (fs instanceof RefreshListener) {
                ((RefreshListener) fs).refreshChildFragments();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseReportFragment) {
            setReportType(((BaseReportFragment) fragment).getReportType());

            //update the toolbar due to changes
            refreshToolbar();
        }
    }

    @Override
    public void onBackPressed() {
        // onKeyUp handles the back key first while reportType is not NONE, and returns before the
        // superclass sees it.
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Read before super.onCreate, which restores saved fragments and can therefore trigger
        // onAttachFragment. Reading first means setReportType compares against the saved type. If
        // the key is absent, getSerializable gives null.
        if (savedInstanceState != null) {
            reportType = (ReportType) savedInstanceState.getSerializable("STATE_REPORT_TYPE");
        }
        super.onCreate(savedInstanceState);

        // A fresh start shows the overview. On recreation, a saved BAR_CHART gets a bar chart and
        // any other saved type, including NONE, gets the balance sheet. showFragment then replaces
        // whatever fragment was restored.
        if (savedInstanceState == null) {
            reportFragment = new ReportsOverviewFragment();
        } else if (reportType == ReportType.BAR_CHART) {
            reportFragment = new BarchartFragment();
        } else {
            reportFragment = new BalanceSheetFragment();
        }

        showFragment(reportFragment);

        // Uses its own listener, not the activity's onItemSelected. A selection change reloads the
        // children and then resends the period, so their queries pick up the new uid from
        // getSelectedFarmItemUid.
        mFarmItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                refreshChildFragments();
                refreshFragmentsPeriod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_actions, menu);
        // Runs after inflation so the item for the current period can be found and checked.
        checkPeriodMenuItem(menu);
        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // DatePicker's month is zero-based, as Calendar.set expects. The time-of-day fields keep
        // the current time.
        Calendar cc = Calendar.getInstance();
        cc.set(year, month, dayOfMonth);
        Date date = cc.getTime();

        // Only the start changes here, and rangeEnd keeps its previous value.
        rangeStart = AppUtils.formatDate(date);

        refreshFragmentsRange();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Copies the current period's range into the static fields. For CUSTOM this writes the
        // same values back. Every position except 5 then notifies the fragments.
        String[] range = getCurrentDateRange();
        rangeEnd = range[1];
        rangeStart = range[0];

        if (position != 5) {
            refreshFragmentsRange();
        }


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While a report type is set, back shows the initial fragment again and consumes the event
        // instead of leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (reportType != ReportType.NONE)) {
            showFragment(reportFragment);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    /**
     * Each period item checks itself, stores the period and notifies the fragments. Unknown ids
     * return false so that other handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.group_by_7_days:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SEVEN_DAYS;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_last_month:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.LAST_MONTH;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_month:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.MONTH;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_3_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.THREE_MONTHS;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_6_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SIX_MONTHS;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_12_months:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.YEAR;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_current_year:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.CURRENT_YEAR;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_last_year:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.LAST_YEAR;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_last_3_years:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.THREE_YEARS;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_last_6_years:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.SIX_YEARS;
                refreshFragmentsPeriod();
                return true;

            case R.id.group_by_all:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.ALL;
                refreshFragmentsPeriod();
                return true;

            // The period becomes CUSTOM before any range is chosen. Fragments are notified only
            // when the picker calls back into onDateRangeSelected.
            case R.id.group_by_custom:
                item.setChecked(true);
                selectedPeriod = ReportPeriod.CUSTOM;
                // The bounds are a fixed constant and the time from DateBuilder().plus(1). The
                // activity is passed as the listener for the result.
                DateRangePickerDialogFragment.newInstance(
                        1543652550000L,
                        new DateBuilder().plus(1).toDate().getTime()
                        , this).show(getSupportFragmentManager(), "range_dialog");
                return true;

            // Lets the superclass handle home but reports the item as unhandled.
            case android.R.id.home:
                super.onOptionsItemSelected(item);
                return false;

            case R.id.menu_group_reports_by:
                return true;

            case R.id.print_pdf:
                generateReport();
                return true;
        }

        return false;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For bar charts, group_by_month is checked and then hidden, together with all, last month
        // and 7 days. These four are periods that getChartDateRange has no case of its own for.
        // The null checks allow menus that lack any of these ids.
        if (reportType == ReportType.BAR_CHART) {
            MenuItem item = menu.findItem(R.id.group_by_month);
            if (item != null) item.setChecked(true);
            item = menu.findItem(R.id.group_by_all);
            if (item != null) item.setVisible(false);

            item = menu.findItem(R.id.group_by_last_month);
            if (item != null) item.setVisible(false);

            item = menu.findItem(R.id.group_by_7_days);
            if (item != null) item.setVisible(false);

            item = menu.findItem(R.id.group_by_month);
            if (item != null) item.setVisible(false);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 200 is the code used by both request sites.
        if (requestCode == 200) {
            if (permissions.length > 0 && grantResults.length > 0) {
                // Ends true only if every result is granted, and the first denial stops the loop.
                // For example, [GRANTED, DENIED] gives false, and the activity is finished.
                boolean allgranted = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }
                if (allgranted) {
                    exportPdf();
                } else {
                    finish();   //close the activity
                }


            } else {
                // Empty arrays, as when the request is interrupted, also close the activity.
                finish();   //close the activity
            }
        } else {
            super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate before super.onCreate. selectedPeriod is static and is not saved
        // here.
        outState.putSerializable("STATE_REPORT_TYPE", reportType);
    }

    /**
     * Public counterpart of getExpensesCursor, built from the same static range and spinner
     * selection.
     */
    public Cursor getIncomesCursor() {
        String[] range = getCurrentDateRange();
        String startDate = range[0];
        String endDate = range[1];
        String farmItemUid = getSelectedFarmItemUid();
        return IncomeAdapter.getInstance().fetchIncomesPdf(startDate, endDate, farmItemUid);
    }

    /**
     * getDateRange has an explicit case for every value except ALL, which falls to its null range.
     */
    public enum ReportPeriod {SEVEN_DAYS, MONTH, LAST_MONTH, THREE_MONTHS, SIX_MONTHS, YEAR, CURRENT_YEAR, LAST_YEAR, THREE_YEARS, SIX_YEARS, ALL, CUSTOM}


}
