/*
 * Exports income and expense records to an .xls workbook, for all records or a chosen date range,
 * and can delete the exported records afterwards. The fragment holds the form. A radio group shows
 * or hides the date range fields. Two date pickers share one Calendar to fill the from and to
 * fields, and text watchers flag fields left blank. The export menu item checks storage
 * permission, or skips the check on Q and later, and calls runExport. runExport validates the
 * range and starts an ExportTask with the dates and delete flag. ExportTask shows a progress
 * dialog, writes four sheets through jxl to a file under the public Downloads folder, then opens
 * the file in a viewer app or shows a dialog saying it was generated.
 */
package com.zallevex.farmerswallet.ui.export;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import model.Expense;
import model.ExpenseCategory;
import model.FarmItem;
import model.Income;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import util.AppUtils;
import util.TextChangeWatcher;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Owns the export form's views and the shared Calendar, and launches an ExportTask for each export
 * the user confirms.
 */
public class ExportFormFragment extends Fragment {

    /**
     * The checked id decides the export scope: runExport treats only exportCustom as a ranged
     * export, and every other id, including no selection, exports with null dates.
     */
    @BindView(R.id.radio_export_type)
    RadioGroup exportType;

    /**
     * Holds the two date fields; onExportTypeChanged shows it for every button except exportAll.
     */
    @BindView(R.id.date_range_layout)
    LinearLayout dateRangeLayout;

    /**
     * Filled only through the date picker in yyyy-MM-dd form; its trimmed text is passed to
     * ExportTask as the start date string.
     */
    @BindView(R.id.from_date)
    EditText fromDate;

    /**
     * Filled the same way as fromDate and passed to ExportTask as the end date string.
     */
    @BindView(R.id.to_date)
    EditText toDate;

    /**
     * Hidden together with its label in onCreateView whenever a user role is stored. runExport
     * reads the checked state only while the box is visible.
     */
    @BindView(R.id.delete_records)
    CheckBox mDeleteAllCheckBox;

    @BindView(R.id.delete_records_tv)
    TextView mDeleteAllCheckBoxTv;

    /**
     * One Calendar serves both pickers, so each picker opens at the last date chosen in either
     * field. onFromDateSet and onToDateSet overwrite its day before formatting it into a field.
     */
    private final Calendar calendar = Calendar.getInstance();

    public static ExportFormFragment newInstance() {
        return new ExportFormFragment();
    }

    private void showDateRange() {
        dateRangeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and starts one ExportTask per call. Each AsyncTask instance can execute only once, so
     * a new task is created every time. execute() has to be called on the main thread, which holds
     * here because this runs from the menu or the permission callback.
     */
    private void runExport() {
        boolean deleteAfterExport = false;
        // A checked box that is hidden still yields false, so role-restricted users can never
        // request deletion.
        if (mDeleteAllCheckBox.getVisibility() == View.VISIBLE) {
            // checkbox is shown. Did it have it checkmark set
            if (mDeleteAllCheckBox.isChecked()) {
                deleteAfterExport = true;
            }
        }
        int selectedExportType = exportType.getCheckedRadioButtonId();
        Context context = getContext();

        if (selectedExportType == R.id.exportCustom) {
            // Both fields are validated before the results are combined, so a single tap marks
            // every blank field, not just the first.
            boolean okStartDate = validateDateField(fromDate);
            boolean okEndDate = validateDateField(toDate);
            if (okStartDate && okEndDate) {
                String sDate = textOf(fromDate);
                String eDate = textOf(toDate);

                // The parsed dates are used only for the order check; the task receives the
                // original strings.
                Date startDate = AppUtils.parseDate(sDate);
                Date endDate = AppUtils.parseDate(eDate);

                // Equal dates pass, giving a one-day range. A from date later than the to date
                // shows the mismatch message and starts no task.
                if (startDate.after(endDate)) {
                    AppUtils.showMessage(context.getString(R.string.title_date_mismatch));
                    return;
                }

                ExportTask exportTask = new ExportTask();
                exportTask.setStartDate(sDate);
                exportTask.setEndDate(eDate);
                exportTask.setDeleteAfterExport(deleteAfterExport);

                exportTask.execute();
            }

        } else {
            // Null start and end dates are handed to every adapter query and to deleteRecords in
            // place of a range.
            ExportTask exportTask = new ExportTask();
            exportTask.setStartDate(null);
            exportTask.setEndDate(null);
            exportTask.setDeleteAfterExport(deleteAfterExport);

            exportTask.execute();
        }
    }

    /**
     * Any id other than exportAll shows the range, so adding another radio button would show the
     * date fields for it too.
     */
    private void onExportTypeChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.exportAll) {
            hideDateRange();
        } else {
            showDateRange();
        }
    }

    /**
     * DatePicker months are zero-based, the same as Calendar.MONTH, so the month is stored without
     * an offset.
     */
    private void onFromDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        this.updateDateField(fromDate);
    }

    /**
     * Opens at the shared calendar's date. The maximum date is the current time, so no future day
     * can be picked. Objects.requireNonNull throws if the fragment has no context.
     */
    private void showFromDatePicker(DatePickerDialog.OnDateSetListener dateListener, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getContext()), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Same as onFromDateSet, except that the result goes into the to field.
     */
    private void onToDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        this.updateDateField(toDate);
    }

    /**
     * Same limits as the from picker; requireContext throws if the fragment is detached.
     */
    private void showToDatePicker(DatePickerDialog.OnDateSetListener dateListener, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Locale.US keeps ASCII digits whatever the device locale is. Because the pattern is
     * zero-padded year-month-day, string order matches date order. Clearing the error removes a
     * mark left by an earlier failed validation.
     */
    private void updateDateField(EditText dateEdit) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateEdit.setText(sdf.format(calendar.getTime()));
        dateEdit.setError(null);
    }

    /**
     * Returns true only for a visible, non-empty field. A blank field gets the required message
     * and error background and returns false. A field that is not visible also returns false,
     * which blocks a custom export.
     */
    private boolean validateDateField(EditText dateEdit) {
        if (dateEdit.getVisibility() == View.VISIBLE) {
            String value = dateEdit.getText().toString();

            if (isBlank(value)) {
                dateEdit.setError(getString(R.string.required_message));
                dateEdit.setBackgroundResource(R.drawable.error_bg);
            } else {
                dateEdit.setBackgroundResource(R.drawable.my_edit_text);
                dateEdit.setError(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Live validation as the user edits. The watcher's value argument is replaced with the field's
     * trimmed text. A non-blank value only restores the normal background; the error text itself
     * is cleared by updateDateField or validateDateField.
     */
    private void addDateValidation(EditText dateField) {
        dateField.addTextChangedListener(new TextChangeWatcher(dateField) {
            @Override
            public void onTextChanged(EditText target, String value) {
                value = textOf(target);

                if (isBlank(value)) {
                    target.setError(getString(R.string.required_message));
                    target.setBackgroundResource(R.drawable.error_bg);
                } else {
                    target.setBackgroundResource(R.drawable.my_edit_text);
                }
            }
        });
    }

    private String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Errors are cleared so stale marks do not reappear when the range is shown again.
     */
    private void hideDateRange() {
        dateRangeLayout.setVisibility(View.GONE);
        fromDate.setError(null);
        toDate.setError(null);
    }

    /**
     * True for null or an empty string only; a string of spaces is not blank here.
     */
    public boolean isBlank(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Assumes the host is an AppCompatActivity with a support action bar; any other host fails the
     * cast. setHasOptionsMenu is needed for the fragment's menu callbacks to run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_export);
        setHasOptionsMenu(true);
    }

    /**
     * Reuses the shared save menu and relabels its save item as the export action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.default_save_actions, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        saveItem.setTitle(R.string.btn_export);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_export_form, container, false);
        // Binding must come before any use of the annotated fields below, which are null until
        // then.
        ButterKnife.bind(this, view);

        exportType.setOnCheckedChangeListener(this::onExportTypeChanged);

        DatePickerDialog.OnDateSetListener fromDatePickerListener;
        fromDatePickerListener = this::onFromDateSet;

        fromDate.setOnClickListener(v -> showFromDatePicker(fromDatePickerListener, v));

        DatePickerDialog.OnDateSetListener toDatePickerListener;
        toDatePickerListener = this::onToDateSet;

        toDate.setOnClickListener(v -> showToDatePicker(toDatePickerListener, v));

        addDateValidation(fromDate);
        addDateValidation(toDate);

        // Any stored role value hides the delete option, whatever its content. Only a missing key
        // keeps the option visible.
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        String userRole = preferences.getString(getString(R.string.key_user_role), null);
        if (userRole != null) {
            mDeleteAllCheckBox.setVisibility(View.GONE);
            mDeleteAllCheckBoxTv.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button finishes the whole host activity rather than popping the fragment.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (id == R.id.menu_save) {
            Context context = getContext();
            // Either storage permission is enough to start the export; from Q on the MediaStore
            // path needs neither (and from Tiramisu on neither can be granted).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.runExport();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which resumes the
                // export on a grant.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets skip_passcode_screen on every pause, including when the launched viewer app or a system
     * permission dialog takes over the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean("skip_passcode_screen", true)
                .apply();
    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the requested array. On
     * a denial nothing happens and no message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.runExport();
            }
        }
    }

    /**
     * Runs the export off the main thread and reports back through its String result. Its field
     * initializers call getContext(), so it must be constructed while the fragment is attached, or
     * building fileName throws.
     */
    private class ExportTask extends AsyncTask<String, String, String> {
        /**
         * Built with the fragment's context at construction, then shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getContext());
        /**
         * Adapters come from getInstance, so the task shares the same instances as the rest of the
         * app.
         */
        private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
        private ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
        private FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
        private ExpenseSubCategoryAdapter expenseSubCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
        private ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();

        /**
         * Set by the setters before execute. The same values go to every query and to
         * deleteRecords, so deletion covers exactly the exported range.
         */
        private String startDate;
        private String endDate;
        private boolean deleteAfterExport;

        /**
         * Kept so that later steps, on the background thread and in onPostExecute, never call
         * getContext() again, which returns null once the fragment detaches.
         */
        Context context = getContext();
        /**
         * Built once per task from the name resource, an underscore, AppUtils.timestamp() and
         * .xls, so the MediaStore entry or file and the viewer all use the same name.
         */
        String fileName = context.getString(R.string.exported_file_name)
                + "_" + AppUtils.timestamp() + ".xls";

        /**
         * Both are assigned in doInBackground and read in onPostExecute. AsyncTask makes
         * background writes visible to onPostExecute.
         */
        OutputStream outputStream;
        Uri fileUri;


        @Override
        protected void onPreExecute() {
            this.progressDialog.setMessage(context.getString(R.string.export_dialog_message));
            this.progressDialog.show();
        }

        /**
         * Builds four sheets in order: income details (0), expense details (1), income summary (2)
         * and expense summary (3), each with a bold Arial 10 heading in row 0. The summaries are
         * filled before the detail sheets. Records are deleted only after the workbook has been
         * written and closed.
         */
        @Override
        protected String doInBackground(String... strings) {
            FileOutputStream fos = null;

            // From Q on, the file is created through MediaStore in Downloads/Farmers Wallet and
            // fileUri is its MediaStore uri. Earlier versions write directly into the same public
            // folder and fileUri is the app's FileProvider uri for the file. An output that cannot
            // be opened ends the export as a failure.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Farmers Wallet");

                fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    // A null uri from insert() throws here and is caught like a stream that cannot
                    // be opened.
                    Objects.requireNonNull(fileUri);
                    outputStream = resolver.openOutputStream(fileUri);
                } catch (FileNotFoundException | NullPointerException e) {
                    e.printStackTrace();
                    return e.toString();
                }

            } else {

                // Pre-Q path. mkdir creates only the last folder and its result is ignored; if the
                // folder is still missing, FileOutputStream throws FileNotFoundException, which
                // the catch below handles.
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                File myDir = new File(root + "/Farmers Wallet");
                if (!myDir.exists()) {
                    myDir.mkdir();
                }

                File file = new File(myDir, fileName);
                try {
                    fos = new FileOutputStream(file);
                    outputStream = fos;
                    // getUriForFile needs a FileProvider declared with the authority packageName
                    // plus .provider whose paths include this folder.
                    fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return e.toString();
                }
            }

            try {

                WorkbookSettings workbookSettings = new WorkbookSettings();

                WritableCellFormat headingFormat = new WritableCellFormat();
                headingFormat.setFont(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));

                // The workbook locale is fixed rather than taken from the device.
                workbookSettings.setLocale(new Locale("en", "EN"));

                WritableWorkbook workbook = Workbook.createWorkbook(outputStream, workbookSettings);

                WritableSheet incomeSheet = workbook.createSheet(context.getString(R.string.label_income), 0);
                incomeSheet.addCell(new Label(0, 0, context.getString(R.string.date_income_export), headingFormat));
                incomeSheet.addCell(new Label(1, 0, context.getString(R.string.farm_item), headingFormat));
                incomeSheet.addCell(new Label(2, 0, context.getString(R.string.product), headingFormat));
                incomeSheet.addCell(new Label(3, 0, context.getString(R.string.other), headingFormat));
                incomeSheet.addCell(new Label(4, 0, context.getString(R.string.amount), headingFormat));
                incomeSheet.addCell(new Label(5, 0, context.getString(R.string.notes_export), headingFormat));

                WritableSheet expenseSheet = workbook.createSheet(context.getString(R.string.title_expenses), 1);
                expenseSheet.addCell(new Label(0, 0, context.getString(R.string.date_expense_export), headingFormat));
                expenseSheet.addCell(new Label(1, 0, context.getString(R.string.farm_item), headingFormat));
                expenseSheet.addCell(new Label(2, 0, context.getString(R.string.category), headingFormat));
                expenseSheet.addCell(new Label(3, 0, context.getString(R.string.category_item), headingFormat));
                expenseSheet.addCell(new Label(4, 0, context.getString(R.string.name), headingFormat));
                expenseSheet.addCell(new Label(5, 0, context.getString(R.string.amount), headingFormat));
                expenseSheet.addCell(new Label(6, 0, context.getString(R.string.notes_export), headingFormat));

                WritableSheet incomeSummarySheet = workbook.createSheet(context.getString(R.string.title_income_summary), 2);
                incomeSummarySheet.addCell(new Label(0, 0, context.getString(R.string.item), headingFormat));
                incomeSummarySheet.addCell(new Label(1, 0, context.getString(R.string.total), headingFormat));

                WritableSheet expenseSummarySheet = workbook.createSheet(context.getString(R.string.title_expense_summary), 3);
                expenseSummarySheet.addCell(new Label(0, 0, context.getString(R.string.item), headingFormat));
                expenseSummarySheet.addCell(new Label(1, 0, context.getString(R.string.total), headingFormat));

                // Row 0 holds the headings. Each counter holds the last row used in its sheet and
                // is pre-incremented before a write, so the first data row is 1.
                int rowNumber = 0;
                int rowNumberIncomeSummary = 0;
                int rowNumberExpenseSummary = 0;
                String columnIncomeItemId = "farm_item_id";
                String columnItemSpecifiedName = "specified_name";
                // One row per farm item, read through the farm_item_id and total columns.
                @SuppressLint("Recycle")
                Cursor itemsFinanceTotalsCursor = incomeAdapter.fetchIncomesSheetForOnlyFarmItems(startDate, endDate);

                double summaryTotal = 0;
                if (itemsFinanceTotalsCursor.moveToFirst()) {
                    do {

                        String itemId = itemsFinanceTotalsCursor.getString(itemsFinanceTotalsCursor.getColumnIndexOrThrow(columnIncomeItemId));
                        double totalAmount = itemsFinanceTotalsCursor.getDouble(itemsFinanceTotalsCursor.getColumnIndexOrThrow("total"));

                        @SuppressLint("Recycle")
                        Cursor itemCursor = farmItemAdapter.getFarmItem(itemId);
                        // An item whose lookup returns null is skipped: no row is used and its
                        // amount stays out of the total.
                        if (itemCursor != null) {
                            FarmItem item = farmItemAdapter.buildModelInstance(itemCursor);
                            AppUtils.closeCursor(itemCursor);

                            int rowCount = ++rowNumberIncomeSummary;

                            incomeSummarySheet.addCell(new Label(0, rowCount, item.getName()));
                            incomeSummarySheet.addCell(new Label(1, rowCount, AppUtils.formatAmount(totalAmount)));

                            summaryTotal += totalAmount;

                        }
                    } while (itemsFinanceTotalsCursor.moveToNext());
                }
                AppUtils.closeCursor(itemsFinanceTotalsCursor);

                @SuppressLint("Recycle")
                Cursor itemsOtherIncomeTotalsCursor = incomeAdapter.fetchOtherIncomes(startDate, endDate);

                if (itemsOtherIncomeTotalsCursor.moveToFirst()) {
                    // blank row between farm items and other incomes
                    rowNumberIncomeSummary++;
                    do {
                        String itemName = itemsOtherIncomeTotalsCursor.getString(itemsOtherIncomeTotalsCursor.getColumnIndexOrThrow(columnItemSpecifiedName));
                        double totalAmount = itemsOtherIncomeTotalsCursor.getDouble(itemsOtherIncomeTotalsCursor.getColumnIndexOrThrow("total"));

                        int rowCount = ++rowNumberIncomeSummary;

                        incomeSummarySheet.addCell(new Label(0, rowCount, itemName));
                        incomeSummarySheet.addCell(new Label(1, rowCount, AppUtils.formatAmount(totalAmount)));

                        summaryTotal += totalAmount;

                    } while (itemsOtherIncomeTotalsCursor.moveToNext());
                }
                // With two farm items and two other incomes, the items fill rows 1 and 2, row 3
                // stays blank, the others fill rows 4 and 5, and this increment places the total
                // on row 6, just below the last row written.
                rowNumberIncomeSummary++;
                // writeSummaryTotal writes nothing when the sum is zero or negative.
                writeSummaryTotal(headingFormat, incomeSummarySheet, summaryTotal, rowNumberIncomeSummary);

                AppUtils.closeCursor(itemsOtherIncomeTotalsCursor);

                // The same accumulator is reused for the expense summary, so it is reset first.
                summaryTotal = 0;

                @SuppressLint("Recycle")
                Cursor itemsFinanceExpenseTotalsCursor = expenseAdapter.fetchExpensesExportFarmItem(startDate, endDate);

                String columnExpenseItemId = "farm_item_id";

                // The expense summary holds farm item totals, then a blank row and category
                // totals, then a blank row and other expenses. For example, one item, two
                // categories and one other expense fill rows 1, 3 to 4 and 6, and the total goes
                // on row 7.
                if (itemsFinanceExpenseTotalsCursor.moveToFirst()) {
                    do {

                        String itemId = itemsFinanceExpenseTotalsCursor.getString(itemsFinanceExpenseTotalsCursor.getColumnIndexOrThrow(columnExpenseItemId));
                        double totalAmount = itemsFinanceExpenseTotalsCursor.getDouble(itemsFinanceExpenseTotalsCursor.getColumnIndexOrThrow("total"));

                        @SuppressLint("Recycle")
                        Cursor itemCursor = farmItemAdapter.getFarmItem(itemId);
                        if (itemCursor != null) {
                            FarmItem item = farmItemAdapter.buildModelInstance(itemCursor);
                            AppUtils.closeCursor(itemCursor);

                            int rowCount = ++rowNumberExpenseSummary;

                            expenseSummarySheet.addCell(new Label(0, rowCount, item.getName()));
                            expenseSummarySheet.addCell(new Label(1, rowCount, AppUtils.formatAmount(totalAmount)));

                            summaryTotal += totalAmount;

                        }
                    } while (itemsFinanceExpenseTotalsCursor.moveToNext());
                }
                AppUtils.closeCursor(itemsFinanceExpenseTotalsCursor);

                @SuppressLint("Recycle")
                Cursor categoryExpenseTotalsCursor = expenseAdapter.fetchExpensesSheetCategories(startDate, endDate);

                String columnItemCategoryId = "category_id";

                if (categoryExpenseTotalsCursor.moveToFirst()) {

                    // This blank row is added whenever the category cursor has rows, even if every
                    // category lookup then returns null.
                    ++rowNumberExpenseSummary;
                    do {
                        String categoryId = categoryExpenseTotalsCursor.getString(categoryExpenseTotalsCursor.getColumnIndexOrThrow(columnItemCategoryId));
                        double totalAmount = categoryExpenseTotalsCursor.getDouble(categoryExpenseTotalsCursor.getColumnIndexOrThrow("total"));

                        @SuppressLint("Recycle")
                        Cursor itemCursor = expenseCategoryAdapter.getExpenseCategory(categoryId);
                        if (itemCursor != null) {
                            ExpenseCategory item = expenseCategoryAdapter.buildModelInstance(itemCursor);
                            AppUtils.closeCursor(itemCursor);

                            int rowCount = ++rowNumberExpenseSummary;

                            expenseSummarySheet.addCell(new Label(0, rowCount, item.getName()));
                            expenseSummarySheet.addCell(new Label(1, rowCount, AppUtils.formatAmount(totalAmount)));

                            summaryTotal += totalAmount;

                        }
                    } while (categoryExpenseTotalsCursor.moveToNext());

                }
                AppUtils.closeCursor(categoryExpenseTotalsCursor);

                @SuppressLint("Recycle")
                Cursor otherExpensesCursor = expenseAdapter.fetchOtherExpenses(startDate, endDate);

                if (otherExpensesCursor.moveToFirst()) {

                    ++rowNumberExpenseSummary;
                    do {
                        String expenseName = otherExpensesCursor.getString(otherExpensesCursor.getColumnIndexOrThrow(columnItemSpecifiedName));
                        double totalAmount = otherExpensesCursor.getDouble(otherExpensesCursor.getColumnIndexOrThrow("total"));

                        int rowCount = ++rowNumberExpenseSummary;

                        expenseSummarySheet.addCell(new Label(0, rowCount, expenseName));
                        expenseSummarySheet.addCell(new Label(1, rowCount, AppUtils.formatAmount(totalAmount)));

                        summaryTotal += totalAmount;

                    } while (otherExpensesCursor.moveToNext());

                }

                // Same step as for income: the total lands one row below the last used row.
                rowNumberExpenseSummary++;
                writeSummaryTotal(headingFormat, expenseSummarySheet, summaryTotal, rowNumberExpenseSummary);

                AppUtils.closeCursor(otherExpensesCursor);

                // The export query yields record uids. Each record is reloaded through getIncome
                // and built into a model, so its columns come from that model.
                @SuppressLint("Recycle")
                Cursor incomeTotalsCursor = incomeAdapter.fetchIncomesExport(startDate, endDate);
                double total = 0;
                if (incomeTotalsCursor.moveToFirst()) {
                    do {
                        String itemId = incomeTotalsCursor.getString(incomeTotalsCursor.getColumnIndexOrThrow("uid"));
                        Cursor itemCursor = incomeAdapter.getIncome(itemId);
                        Income income = incomeAdapter.buildModelInstance(itemCursor);
                        AppUtils.closeCursor(itemCursor);

                        // The row follows the cursor position, so cursor row 0 goes to sheet row
                        // 1. Every cursor row writes a row, so rowNumber ends equal to the record
                        // count, for example 3 for three incomes, and the total then lands on row
                        // 4.
                        int currentRow = incomeTotalsCursor.getPosition() + 1;

                        rowNumber++;

                        incomeSheet.addCell(new Label(0, currentRow, income.getDate()));
                        incomeSheet.addCell(new Label(1, currentRow, getIncomeSourceName(income)));
                        incomeSheet.addCell(new Label(2, currentRow, getIncomeProductName(income)));
                        incomeSheet.addCell(new Label(3, currentRow, income.getOther()));
                        incomeSheet.addCell(new Label(4, currentRow, AppUtils.formatAmount(income.getAmount())));
                        incomeSheet.addCell(new Label(5, currentRow, income.getNotes()));

                        total += income.getAmount();

                    } while (incomeTotalsCursor.moveToNext());
                }

                // With no incomes, rowNumber stays 0 and the total goes on row 1, directly under
                // the heading.
                writeIncomeTotal(headingFormat, incomeSheet, total, rowNumber);

                AppUtils.closeCursor(incomeTotalsCursor);
                // Reset so the expense sheet counts its own rows and total from zero.
                rowNumber = 0;
                total = 0;

                @SuppressLint("Recycle")
                Cursor expenseTotalsCursor = expenseAdapter.fetchExpensesExport(startDate, endDate);

                if (expenseTotalsCursor.moveToFirst()) {
                    do {
                        String itemId = expenseTotalsCursor.getString(expenseTotalsCursor.getColumnIndexOrThrow("uid"));
                        Cursor itemCursor = expenseAdapter.getExpense(itemId);
                        Expense expense = expenseAdapter.buildModelInstance(itemCursor);
                        AppUtils.closeCursor(itemCursor);

                        // Same row scheme as the income sheet: cursor position plus one.
                        int currentRow = expenseTotalsCursor.getPosition() + 1;

                        rowNumber++;
                        expenseSheet.addCell(new Label(0, currentRow, expense.getDate()));
                        expenseSheet.addCell(new Label(1, currentRow, getExpenseFarmItemName(expense)));
                        expenseSheet.addCell(new Label(2, currentRow, getExpenseCategoryName(expense)));
                        expenseSheet.addCell(new Label(3, currentRow, getExpenseSubCategoryName(expense)));
                        expenseSheet.addCell(new Label(4, currentRow, expense.getName()));
                        expenseSheet.addCell(new Label(5, currentRow, AppUtils.formatAmount(expense.getAmount())));
                        expenseSheet.addCell(new Label(6, currentRow, expense.getNotes()));

                        total += expense.getAmount();

                    } while (expenseTotalsCursor.moveToNext());
                }

                writeExpenseTotal(headingFormat, expenseSheet, total, rowNumber);
                AppUtils.closeCursor(expenseTotalsCursor);

                // jxl puts nothing in the output until write(); close() then finishes the
                // workbook, so the order must stay write then close.
                workbook.write();
                workbook.close();

                // Expenses are deleted before incomes, both with the same range, or with nulls for
                // a full export.
                if (deleteAfterExport) {
                    expenseAdapter.deleteRecords(startDate, endDate);
                    incomeAdapter.deleteRecords(startDate, endDate);
                }

            } catch (Exception e) {
                // Any exception from building the sheets, the lookups or deleteRecords ends here,
                // including one thrown after the file was already written. The caller only sees a
                // non-empty result.
                Log.e("ExportActivity", e.getMessage(), e);
                try {
                    outputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
                return e.toString();
            }

            // "" means success; every failure returns its exception text, so that onPostExecute
            // shows the failure message.
            return "";
        }

        /**
         * Runs on the main thread once doInBackground returns.
         */
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty result is success. Any other text, whatever it holds, leads to the generic
            // failure message.
            if (result.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the viewer app read the uri without its own storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The same MIME type as the MediaStore entry, so the viewer is chosen for .xls
                // files.
                intent.setDataAndType(fileUri, "application/vnd.ms-excel");

                try {
                    // The stream is closed after the viewer is launched, in this branch and in the
                    // fallback below. Once the user has left the screen, no viewer is launched.
                    if (isAdded()) {
                        // isAdded guarantees a non-null activity here.
                        getActivity().startActivity(intent);
                    }

                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (ActivityNotFoundException e) {
                    // No app handles "application/vnd.ms-excel"; a dialog reports that the file was
                    // generated instead.
                    showReportGenerated(getActivity());

                    try {
                        outputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }

            } else {
                // Only a fixed message is shown; the exception text was already logged or printed
                // in doInBackground.
                AppUtils.showMessage(context.getString(R.string.export_failed));
            }
        }

        /**
         * Writes one row below the last detail row. The label is merged across columns 0 to 3,
         * under date through other, and the amount across columns 4 and 5, under amount and notes.
         */
        private void writeIncomeTotal(WritableCellFormat format, WritableSheet sheet, double total, int currentRow) throws WriteException {
            currentRow++;
            sheet.mergeCells(0, currentRow, 3, currentRow);
            sheet.addCell(new Label(0, currentRow, context.getString(R.string.label_total), format));

            sheet.mergeCells(4, currentRow, 5, currentRow);
            sheet.addCell(new Label(4, currentRow, AppUtils.formatCurrency(total), format));
        }

        /**
         * Same as writeIncomeTotal for the seven-column expense sheet: the label spans columns 0
         * to 4 and the amount spans 5 and 6.
         */
        private void writeExpenseTotal(WritableCellFormat format, WritableSheet sheet, double total, int currentRow) throws WriteException {
            currentRow++;
            sheet.mergeCells(0, currentRow, 4, currentRow);
            sheet.addCell(new Label(0, currentRow, context.getString(R.string.label_total), format));

            sheet.mergeCells(5, currentRow, 6, currentRow);
            sheet.addCell(new Label(5, currentRow, AppUtils.formatCurrency(total), format));
        }

        /**
         * Writes on the given row without incrementing; the caller has already moved past the last
         * row. The total uses formatCurrency while the item rows use formatAmount.
         */
        private void writeSummaryTotal(WritableCellFormat format, WritableSheet sheet, double total, int currentRow) throws WriteException {
            String label = context.getString(R.string.label_total_small);
            if (total > 0) {
                sheet.addCell(new Label(0, currentRow, label, format));
                sheet.addCell(new Label(1, currentRow, AppUtils.formatCurrency(total), format));
            }
        }

        /**
         * Only CATEGORY expenses get a name. It comes from the subcategory's parent category, not
         * from a category id on the expense. Every other type yields an empty string.
         */
        private String getExpenseCategoryName(Expense currentExpense) {
            String categoryName = "";
            String expenseType = currentExpense.getType();
            if ("CATEGORY".equals(expenseType)) {
                String subCategoryId = currentExpense.getSubCategoryId();
                @SuppressLint("Recycle")
                Cursor expenseSubCategoryCursor = expenseSubCategoryAdapter.getExpenseSubCategory(subCategoryId);

                categoryName = expenseSubCategoryAdapter.buildModelInstance(expenseSubCategoryCursor).getCategory().getName();

                AppUtils.closeCursor(expenseSubCategoryCursor);
            }

            return categoryName;
        }

        /**
         * Only ITEM expenses look up their farm item; every other type yields an empty string.
         */
        private String getExpenseFarmItemName(Expense currentExpense) {
            String farmItem = currentExpense.getFarmItemId();
            String farmItemName = "";
            String expenseType = currentExpense.getType();
            if ("ITEM".equals(expenseType)) {
                @SuppressLint("Recycle")
                Cursor farmItemCursor = farmItemAdapter.getFarmItem(farmItem);
                FarmItem result = farmItemAdapter.buildModelInstance(farmItemCursor);

                farmItemName = result.getName();

                AppUtils.closeCursor(farmItemCursor);
            }

            return farmItemName;
        }

        /**
         * Looks up the same subcategory as getExpenseCategoryName, but returns the subcategory's
         * own name.
         */
        private String getExpenseSubCategoryName(Expense currentExpense) {
            String subCategoryName = "";
            String expenseType = currentExpense.getType();
            if ("CATEGORY".equals(expenseType)) {
                String subCategoryId = currentExpense.getSubCategoryId();
                @SuppressLint("Recycle")
                Cursor expenseSubCategoryCursor = expenseSubCategoryAdapter.getExpenseSubCategory(subCategoryId);

                subCategoryName = expenseSubCategoryAdapter.buildModelInstance(expenseSubCategoryCursor).getName();

                AppUtils.closeCursor(expenseSubCategoryCursor);
            }

            return subCategoryName;
        }

        /**
         * PRODUCT takes the name from the product's category already on the model, with no lookup.
         * ITEM looks up the farm item, and any other type leaves the cell empty. A null type makes
         * the switch throw a NullPointerException, which fails the export.
         */
        private String getIncomeSourceName(Income currentIncome) {
            String sourceName = "";
            switch (currentIncome.getType()) {
                case "PRODUCT":
                    sourceName = currentIncome.getProduct().getCategory().getName();
                    break;

                case "ITEM":
                    String farmItemId = currentIncome.getFarmItemId();
                    @SuppressLint("Recycle")
                    Cursor farmItemCursor = farmItemAdapter.getFarmItem(farmItemId);
                    FarmItem farmItem = farmItemAdapter.buildModelInstance(farmItemCursor);
                    AppUtils.closeCursor(farmItemCursor);

                    sourceName = farmItem.getName();
                    break;
            }

            return sourceName;
        }

        /**
         * Empty for every type except PRODUCT.
         */
        private String getIncomeProductName(Income currentIncome) {
            String productName = "";
            if ("PRODUCT".equals(currentIncome.getType())) {
                productName = currentIncome.getProduct().getName();
            }

            return productName;
        }

        /**
         * All three setters must be called before execute(), because doInBackground reads these
         * fields.
         */
        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setDeleteAfterExport(boolean deleteAfterExport) {
            this.deleteAfterExport = deleteAfterExport;
        }

        /**
         * Attached to the OK button; cancelling dismisses the dialog.
         */
        private void cancelDialog(DialogInterface dialog, int btn) {
            dialog.cancel();
        }

        /**
         * Must run from the show listener, because getButton returns null until the dialog is
         * shown. The margins are raw pixels, not dp.
         */
        private void styleDialogButton(Activity activity, DialogInterface newDialog) {
            AlertDialog alertDialog = (AlertDialog) newDialog;
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
            positiveButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 0, 20, 0);
            positiveButton.setLayoutParams(layoutParams);
        }

        /**
         * Shown when no app can open the file, so the user still learns that the export was
         * generated. It can be closed with back or outside touches as well as with OK.
         */
        private void showReportGenerated(Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.title_report_generated));
            @SuppressLint("StringFormatMatches")
            String message = AppUtils.formatMessage(activity.getString(R.string.message_report_generated));
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.okay,
                    (dialog, which) -> {
                        cancelDialog(dialog, which);
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(dialogInterface -> styleDialogButton(activity, dialogInterface));
            alertDialog.show();
        }
    }
}
