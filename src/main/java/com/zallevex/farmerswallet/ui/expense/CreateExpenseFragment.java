/*
 * Creates or edits one expense record through a form whose visible sections follow the chosen
 * expense type. The type spinner drives updateSectionsForType, which shows a name field, a
 * farm-item spinner, or category and sub-category spinners, and loads each cursor-backed spinner
 * when its section appears. Choosing a category then loads its sub-categories. A non-null
 * expenseUid puts every step into edit mode: fields are prefilled, spinners are locked and
 * reselected to the stored rows, and saving updates columns instead of inserting a row. The save
 * menu action validates only the fields the current type needs, writes through the shared
 * ExpenseAdapter, opens the next screen and finishes the host activity.
 */
package com.zallevex.farmerswallet.ui.expense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.ui.expense.expense_categories.CreateExpenseCategoryActivity;
import com.zallevex.farmerswallet.ui.expense.expense_sub_categories.CreateExpenseSubCategoryActivity;
import com.zallevex.farmerswallet.ui.farmitem.CreateFarmItemActivity;
import com.zallevex.farmerswallet.ui.farmitem.FarmItemListActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import util.AppUtils;
import util.ExpenseCategorySpinnerAdapter;
import util.ExpenseSubCategorySpinnerAdapter;
import util.FarmItemSpinnerAdapter;
import util.TextChangeWatcher;

import enums.ExpenseType;
import sync.SyncStatus;

import model.Expense;
import model.UidGenerator;

public class CreateExpenseFragment extends Fragment {
    /**
     * Uid of the expense being edited, or null when creating a new one. Nothing in this class
     * assigns it, so it must be set before onCreateView runs, because that method and every
     * listener branch on it.
     */
    String expenseUid;
    /**
     * Holds the date last chosen in the picker, starting at the moment the fragment was
     * constructed. showDatePicker opens on its fields and updateDateField formats it, so reopening
     * the picker shows the previous choice. Only onDateChosen changes it, so a date prefilled in
     * edit mode does not move it.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Single shared expense store used for reading, inserting and updating; all database access in
     * this form goes through it.
     */
    private ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    @BindView(R.id.amount) EditText amount;
    @BindView(R.id.date) EditText date;
    @BindView(R.id.animal_type_spinner) Spinner itemTypeSpinner;
    @BindView(R.id.expense_type_spinner) Spinner expenseTypeSpinner;
    @BindView(R.id.description) EditText description;
    @BindView(R.id.name) EditText name;
    @BindView(R.id.expenseNameLayout) LinearLayout expenseNameLayout;
    @BindView(R.id.categorySpinner) Spinner categorySpinner;
    @BindView(R.id.categoryLinearLayout) LinearLayout categoryLayout;

    @BindView(R.id.layout_expense_animal) RelativeLayout relativeAnimal;
    @BindView(R.id.subCategorySpinner) Spinner subCategorySpinner;
    @BindView(R.id.addFarmItemBtn) ImageButton addFarmItemBtn;
    @BindView(R.id.addCategoryBtn) ImageButton addCategoryBtn;
    @BindView(R.id.addSubCategoryBtn) ImageButton addSubCategoryBtn;
    @BindView(R.id.receipt_no)
    EditText receiptNo;

    /**
     * Leaves the form in one of two ways. If the host activity was started with
     * ACTION_INSERT_OR_EDIT, it reports RESULT_OK to the caller and finishes. Otherwise it pops
     * this fragment off the back stack. requireNonNull throws if the fragment is no longer
     * attached.
     */
    private void exitFragment(){
        Activity activity = getActivity();
        String action = Objects.requireNonNull(activity).getIntent().getAction();
        if(action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)){
           getActivity().setResult(Activity.RESULT_OK);
           getActivity().finish();
        }
        else{
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Trimming means a value of only spaces reaches the save methods as an empty string.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    private String toTypeName(ExpenseType expenseType) {
        return expenseType.name();
    }

    /**
     * Maps a stored type name to an enum constant by its position in ExpenseType.values(), not by
     * valueOf. "ITEM", "CATEGORY" and "GENERAL" pick indexes 1, 2 and 3, and any other string,
     * including an unknown one, picks index 0. A null value makes the switch throw
     * NullPointerException.
     */
    private ExpenseType parseExpenseType(String value){
        ExpenseType result = ExpenseType.values()[0];
        switch(value){
            case "ITEM":
                result = ExpenseType.values()[1];
                break;
            case "CATEGORY":
                result = ExpenseType.values()[2];
                break;
            case "GENERAL":
                result = ExpenseType.values()[3];
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Scans every row and compares it with the parsed type, so a later match overwrites an earlier
     * one. If nothing matches, including on a spinner with no adapter whose count is 0, it returns
     * 0 and the first row gets selected.
     */
    private int findTypePosition(Spinner spinner, String value) {
        int result = 0;
        for(int i = 0; i < spinner.getCount(); i++){
            if(spinner.getItemAtPosition(i).equals(parseExpenseType(value))){
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the index of the first row whose named column equals the given value. It returns -1
     * when the value is null, the spinner is empty or no row matches.
     */
    private int findCursorPosition(Spinner spinner,String columnName,  String specificColumnValue) {
        int result = -1;
        if(specificColumnValue == null || spinner.getCount() == 0){
            return result;
        }
        // The Cursor returned for row 0 is moved through every index, so all rows are read through
        // that one object. After the call it stays on the last row it visited.
        Cursor cr = (Cursor)spinner.getItemAtPosition(0);
        for(int i = 0; i < spinner.getCount(); i++){
            cr.moveToPosition(i);
             int ixResult = cr.getColumnIndex(columnName);
            if(cr.getString(ixResult).equals(specificColumnValue)){
                return i;
            }
        }
        return result;
    }

    /**
     * A cursor-backed spinner returns its selected row as a Cursor already positioned on that row.
     * The result is null when nothing is selected or no adapter is set. getColumnIndexOrThrow
     * throws if the cursor has no "uid" column.
     */
    private String getSelectedItemUid() {
        Cursor cursor = (Cursor) itemTypeSpinner.getSelectedItem();
        return (cursor == null) ? null : cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    }

    private String getSelectedCategoryUid() {
        Cursor cursor = (Cursor) categorySpinner.getSelectedItem();
        return (cursor == null) ? null : cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    }

    /**
     * Uses the selected position as an index into ExpenseType.values(). This is only correct
     * because onActivityCreated fills the type spinner from values() in the same order.
     */
    private ExpenseType getSelectedExpenseType() {
        int index = expenseTypeSpinner.getSelectedItemPosition();
        return ExpenseType.values()[index];
    }

    private String getSelectedSubCategoryUid() {
        Cursor cursor = (Cursor) subCategorySpinner.getSelectedItem();
        return (cursor == null) ? null : cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    }

    /**
     * Each case sets all three sections, so switching types never leaves another type's section
     * showing. ITEM shows the name and farm-item sections, CATEGORY shows only the category
     * spinners, GENERAL shows only the name, and NONE hides all three. A spinner is reloaded
     * whenever its section is shown, so data added elsewhere appears on the next type change.
     */
    private void updateSectionsForType(ExpenseType type) {
        switch (type) {
            case ITEM:
                showNameSection();
                hideCategorySection();
                showItemSection();
                loadItemSpinner();
                break;
            case CATEGORY:
                hideNameSection();
                hideItemSection();
                showCategorySection();
                loadCategorySpinner();
                break;
            case GENERAL:
                showNameSection();
                hideItemSection();
                hideCategorySection();
                break;
            case NONE:
                hideNameSection();
                hideItemSection();
                hideCategorySection();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the item adapter's cursor before detaching the adapter, so the cursor is not left
     * open once the spinner stops using it. With the adapter removed, getSelectedItemUid returns
     * null.
     */
    private void hideItemSection() {
        if(itemTypeSpinner.getAdapter() != null) AppUtils.closeCursor(((FarmItemSpinnerAdapter) itemTypeSpinner.getAdapter()).getCursor());
        itemTypeSpinner.setAdapter(null);
        relativeAnimal.setVisibility(View.GONE);
    }

    /**
     * Detaching both adapters makes getSelectedCategoryUid and getSelectedSubCategoryUid return
     * null while the section is hidden.
     */
    private void hideCategorySection() {
        categorySpinner.setAdapter(null);
        subCategorySpinner.setAdapter(null);
        categoryLayout.setVisibility(View.GONE);
    }

    private void hideNameSection(){
        expenseNameLayout.setVisibility(View.GONE);
    }

    /**
     * Positive action of the new-animal dialog. It sends the user to create a farm item and
     * finishes the current activity, which discards this form. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    private static void openCreateFarmItem(Context context, DialogInterface dialog, int which){
        dialog.cancel();
        Intent intent = new Intent(context, CreateFarmItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    /**
     * Negative action of the new-animal dialog. It still finishes the host activity, so declining
     * also closes the expense form.
     */
    private static void dismissNewAnimalDialog(Context context, DialogInterface dialog, int which){
        dialog.cancel();
        ((Activity)context).finish();
    }

    /**
     * Passes the currently selected category uid to the sub-category screen under
     * "expenseCategoryUid". The value is null if no category is selected. The host activity is
     * finished afterwards, so the form is not kept.
     */
    private void openCreateSubCategory(View v){
        String expenseCategoryUid = getSelectedCategoryUid();
        Activity currentActivity = getActivity();
        Intent intent = new Intent(currentActivity, CreateExpenseSubCategoryActivity.class);
        intent.putExtra("expenseCategoryUid", expenseCategoryUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Objects.requireNonNull(currentActivity);
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    /**
     * Receives a 0-based month from the picker, which matches Calendar.MONTH, so no adjustment is
     * needed. The "MM" pattern in updateDateField then prints month index 0 as "01".
     */
    private void onDateChosen(DatePicker view, int year, int month, int day){
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updateDateField();
    }

    /**
     * Opens on the calendar's current date. The maximum is set to the current time, so future days
     * cannot be picked.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, View v){
        Context context = Objects.requireNonNull(getContext());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, dayOfMonth);
        DatePicker picker  = datePickerDialog.getDatePicker();
        picker.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Non-cancelable, so the user must pick one of the two buttons, and both of them finish the
     * host activity. getContext() returns the host activity here, which the two handlers rely on
     * when they cast it.
     */
    private void showNewAnimalDialog(){
        final Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_new_animal));
        builder.setMessage(context.getString(R.string.message_new_animal));
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.confirm_add_animal, (dialog, which) ->
                openCreateFarmItem(context, dialog, which));

        builder.setNegativeButton(R.string.cancel_add_animal, (dialog, which) ->
                dismissNewAnimalDialog(context, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Takes no arguments, so edit mode needs expenseUid to be assigned separately after
     * construction.
     */
    public static CreateExpenseFragment newInstance() {
        return new CreateExpenseFragment();
    }

    /**
     * Load farm items to fill item spinner
     */
    private void loadItemSpinner() {
        // Builds a new adapter over a fresh cursor of active farm items. The cursor of the adapter
        // being replaced is closed first, so repeated ITEM selections do not leave earlier cursors
        // open.
        FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
        Cursor animals = farmItemAdapter.fetchAllActiveAnimals();
        FarmItemSpinnerAdapter animalSpinnerAdapter = new FarmItemSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item, true, animals);
        animalSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        if(itemTypeSpinner.getAdapter() != null) AppUtils.closeCursor(((FarmItemSpinnerAdapter) itemTypeSpinner.getAdapter()).getCursor());
        itemTypeSpinner.setAdapter(animalSpinnerAdapter);
    }

    /**
     * Each call replaces the adapter, which resets the selection and fires the category listener
     * again; that listener in turn reloads the sub-categories.
     */
    private void loadCategorySpinner(){
        ExpenseCategorySpinnerAdapter categorySpinnerAdapter = new ExpenseCategorySpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item);
        categorySpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(categorySpinnerAdapter);
    }

    /**
     * The sub-category list is limited to the given category uid. It is rebuilt each time a
     * category is selected.
     */
    private void loadSubCategorySpinner(String specificCategoryId){
        ExpenseSubCategorySpinnerAdapter subCategorySpinnerAdapter =
                new ExpenseSubCategorySpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item, specificCategoryId);
        subCategorySpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        subCategorySpinner.setAdapter(subCategorySpinnerAdapter);
    }

    /**
     * All inputs are read, and every validator is run, before the type is examined. This lets each
     * invalid field show its error marker at once instead of one at a time. Validators for hidden
     * sections return false without marking anything, which is why each case combines only the
     * flags its sections need. For example, a CATEGORY save with amount and date filled but no
     * sub-category yields valid false and shows the fill-required toast.
     */
    private void saveExpense() {
        String expAmount = getTrimmedText(amount);
        String expDate = getTrimmedText(date);
        String animalId = getSelectedItemUid();
        String categoryId = getSelectedCategoryUid();
        String subCategoryId = getSelectedSubCategoryUid();
        String expName = getTrimmedText(name);
        String expReceiptNo = getTrimmedText(receiptNo);
        ExpenseType expenseType = getSelectedExpenseType();
        String expDescr = getTrimmedText(description);
        Context localContext = getContext();

        boolean valid = false;
        boolean isValidAmount =  validateRequiredText(amount);
        boolean isValidDate = validateRequiredText(date);
        boolean isValidName = validateRequiredText(name);
        boolean isValidItem = validateItemSpinner(animalId);
        boolean isValidCategory = validateCategorySpinner(categoryId);
        boolean isValidSubCategory = validateSubCategorySpinner(subCategoryId);
        // CATEGORY needs amount, date, category and sub-category. ITEM needs amount, date, a farm
        // item and a name. GENERAL needs amount, date and a name. Any other type, including NONE,
        // is always rejected with the toast.
        switch(getSelectedExpenseType()){
            case CATEGORY:
                valid =  isValidAmount && isValidDate;
                valid = valid && isValidCategory && isValidSubCategory;
                if(valid){
                    saveCategoryExpense(expAmount, expDate, expenseType, expDescr, localContext, categoryId, subCategoryId, expReceiptNo);
                }
                else{
                    AppUtils.showToast(getString(R.string.title_fill_required));
                }
                break;
            case ITEM:
                valid = isValidAmount && isValidDate;
                valid = valid && isValidItem;
                valid = valid && isValidName;
                if(valid){
                    saveItemExpense(expAmount, expDate, animalId, expName, expenseType, expDescr, localContext, expReceiptNo);
                }
                else{
                    AppUtils.showToast(getString(R.string.title_fill_required));
                }
                break;
            case GENERAL:
                valid = isValidAmount && isValidDate;
                valid = valid && isValidName;
                if(valid){
                    saveItemExpense(expAmount, expDate, animalId, expName, expenseType, expDescr, localContext, expReceiptNo);
                }
                else{
                    AppUtils.showToast(getString(R.string.title_fill_required));
                }
                break;
            default:
                AppUtils.showToast(getString(R.string.title_fill_required));
        }
        // Runs only after a successful save. It follows the save methods, which have already
        // started the next screen and finished the host activity.
        if(valid) exitFragment();
    }

    /**
     * Save item expense
     * @param expAmount expense amount as string
     * @param expDate expense date
     * @param animalId due expense, animal uid
     * @param expName expense name
     * @param expenseType expense type
     * @param expDescr expense description
     * @param localContext activity context
     */
    private void saveItemExpense(String expAmount, String expDate, String animalId, String expName, ExpenseType expenseType, String expDescr, Context localContext, String expReceiptNo){
        // In edit mode, both ITEM and GENERAL expenses go through updateGeneralExpense, which
        // never writes the item id or the type. The amount must parse as a double, and
        // Double.valueOf throws NumberFormatException otherwise.
        if(expenseUid != null){
            //update mode
            updateGeneralExpense(Double.valueOf(expAmount), expName, expDate, expDescr, expReceiptNo);
        }
        else{
            Expense expense = new Expense();
            expense.setAmount(Double.valueOf(expAmount));
            expense.setDate(expDate);
            expense.setName(expName);
            expense.setExpenseType(toTypeName(expenseType));
            expense.setNotes(expDescr);
            expense.setReceiptNo(expReceiptNo);
            // A new record gets a fresh uid here. For GENERAL expenses animalId is null, because
            // the item spinner has no adapter while its section is hidden.
            expense.setUid(UidGenerator.generate());
            expense.setItemId(animalId);

            // After the insert, the home screen is opened with "prefered" set to 2 and the host
            // activity is finished, so back navigation does not return to this form.
            expenseAdapter.addRecord(expense, DatabaseAdapter.UpdateMethod.insert);
            Intent intent = new Intent(localContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("prefered", 2);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();
            AppUtils.showToast(getString(R.string.title_expense_created));
        }
    }

    /**
     * Save category expense
     * @param expAmount expense amount as string
     * @param expDate expense date
     * @param expenseType expense type
     * @param expDescr expense description
     * @param localContext activity context
     * @param categoryId expense category id
     * @param subCategoryId expense sub category id
     */
    private void saveCategoryExpense(String expAmount, String expDate, ExpenseType expenseType, String expDescr, Context localContext, String categoryId, String subCategoryId, String expReceiptNo){
        // In edit mode the category, sub-category and other columns are updated in place;
        // otherwise a new record is built with a generated uid.
        if(expenseUid != null){
            //update mode
            updateCategoryExpense(Double.valueOf(expAmount), expDate, expDescr, categoryId, subCategoryId, expReceiptNo);
        }
        else{
            Expense expense = new Expense();
            expense.setAmount(Double.valueOf(expAmount));
            expense.setDate(expDate);
            expense.setReceiptNo(expReceiptNo);
            // The category form hides the name section, so no name is collected for this type.
            expense.setName(""); //empty string
            expense.setExpenseType(toTypeName(expenseType));
            expense.setNotes(expDescr);
            expense.setUid(UidGenerator.generate());
            expense.setCategoryId(categoryId);
            expense.setSubCategoryId(subCategoryId);

            // Follows the same path as saveItemExpense after insert: open home with "prefered" 2,
            // finish the host, then show the created toast.
            expenseAdapter.addRecord(expense, DatabaseAdapter.UpdateMethod.insert);
            Intent intent = new Intent(localContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("prefered", 2);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();
            AppUtils.showToast(getString(R.string.title_expense_created));
        }
    }

    private void showItemSection()
    {
        relativeAnimal.setVisibility(View.VISIBLE);
    }

    private void showCategorySection(){
        categoryLayout.setVisibility(View.VISIBLE);
    }


    private void showNameSection(){
        expenseNameLayout.setVisibility(View.VISIBLE);
    }


    /**
     * The type adapter is created here, after onCreateView. This is why the type selection is
     * applied again in edit mode: during onCreateView the spinner has no adapter, so its count is
     * 0 and findTypePosition returns 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = WalletApplication.getAppContext();

        // The order of values() defines the spinner positions that getSelectedExpenseType maps
        // back to constants.
        ArrayAdapter<ExpenseType> typeAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item,
                ExpenseType.values());

        expenseTypeSpinner.setAdapter(typeAdapter);

        //update mode
        if(expenseUid != null){
            // Looks the expense up again and closes the cursor after building the model. A missing
            // record only triggers a toast here; onCreateView has already hidden the form's view
            // in that case.
            Cursor expense = expenseAdapter.getExpense(expenseUid);
            if(expense != null) {
                Expense exp = expenseAdapter.buildModelInstance(expense);
                expenseTypeSpinner.setSelection(findTypePosition(expenseTypeSpinner, exp.getExpenseType()));
               // Locking the type and item spinners in edit mode keeps the update path consistent,
               // because the update methods never change type or item.
               expenseTypeSpinner.setEnabled(false);
                itemTypeSpinner.setEnabled(false);
                AppUtils.closeCursor(expense);
            }
            else {
                AppUtils.showToast(getString(R.string.expense_doesnt_exist));
            }
        }

        // Assumes the host is an AppCompatActivity with a support action bar. The title depends on
        // whether the form is creating or editing.
        androidx.appcompat.app.AppCompatActivity compatActivity = (androidx.appcompat.app.AppCompatActivity)getActivity();
        Objects.requireNonNull(compatActivity).getSupportActionBar().
                setTitle(((expenseUid != null) ? R.string.title_activity_edit_expense : R.string.title_activity_create_expense));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected would not run for this
		// fragment.
		setHasOptionsMenu(true); //enable fragment to capture menu item click events
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the save action that onOptionsItemSelected routes to saveExpense.
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_create_expense,
                container, false);
        ButterKnife.bind(this, view);

        //update mode
        if(expenseUid != null){
           Cursor expense = expenseAdapter.getExpense(expenseUid);
            if(expense == null){
                view.setVisibility(View.GONE);
                AppUtils.showToast(getString(R.string.expense_doesnt_exist));
            }
            else {
                Expense exp = expenseAdapter.buildModelInstance(expense);
                amount.setText(AppUtils.formatAmount(exp.getAmount()));
                date.setText(exp.getDate());
                description.setText(exp.getNotes());
                name.setText(exp.getName());
                receiptNo.setText(exp.getReceiptNo());
                expenseTypeSpinner.setSelection(findTypePosition(expenseTypeSpinner, exp.getExpenseType()));
                expenseTypeSpinner.setEnabled(false);
                itemTypeSpinner.setEnabled(false);
                categorySpinner.setEnabled(false);
                subCategorySpinner.setEnabled(false);
                AppUtils.closeCursor(expense);
            }
        }

        // Fires on the first layout and on every type change. It marks NONE as an error, rebuilds
        // the sections for the chosen type, and in edit mode moves the freshly loaded item spinner
        // to the stored item. For non-item types the stored item id is typically null, so
        // findCursorPosition returns -1.
        expenseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ExpenseType current = getSelectedExpenseType();
                validateExpenseType();
                updateSectionsForType(current);
                if(expenseUid != null){
                    Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
                    if (expenseCursor != null) {
                        Expense expense = expenseAdapter.buildModelInstance(expenseCursor);
                        int ixResult = findCursorPosition(itemTypeSpinner, "uid", expense.getItemId());
                        itemTypeSpinner.setSelection(ixResult);
                        AppUtils.closeCursor(expenseCursor);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Reads the chosen category's uid straight from the adapter row and loads its
        // sub-categories. In edit mode it then reselects the stored category, so the first
        // automatic selection does not replace it.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor expenseCategRow = (Cursor) categorySpinner.getAdapter().getItem(position);
               int columnIndex = expenseCategRow.getColumnIndexOrThrow("uid");
                String expCatUid = expenseCategRow.getString(columnIndex);
                loadSubCategorySpinner(expCatUid);
                if(expenseUid != null){
                    Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
                    if (expenseCursor != null) {
                        Expense expense = expenseAdapter.buildModelInstance(expenseCursor);
                        int categoryPos = findCursorPosition(categorySpinner, "uid", expense.getCategoryId());
                        categorySpinner.setSelection(categoryPos);
                        AppUtils.closeCursor(expenseCursor);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

		// Only acts in edit mode: it moves the selection back to the stored sub-category each time
		// one is picked.
		subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(expenseUid != null){
                    Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
                    if (expenseCursor != null) {
                        Expense expense = expenseAdapter.buildModelInstance(expenseCursor);
                        int subCatPos = findCursorPosition(subCategorySpinner, "uid", expense.getSubCategoryId());
                        subCategorySpinner.setSelection(subCatPos);
                        AppUtils.closeCursor(expenseCursor);
                    }
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

        // Validates each pick as it happens. A row whose uid is "default" opens the new-animal
        // dialog instead of being accepted. getString on the row must not return null here, or
        // equals throws.
        itemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor item = (Cursor) itemTypeSpinner.getAdapter().getItem(position);
                String colUidValue = item.getString(item.getColumnIndexOrThrow("uid"));
                validateItemSpinner(colUidValue);
                if(colUidValue.equals("default")){
                    showNewAnimalDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Opens the farm item list and finishes the host activity, so the partly filled form is
        // discarded.
        addFarmItemBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity currentActivity = getActivity();
            Intent intent = new Intent(currentActivity, FarmItemListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Objects.requireNonNull(currentActivity);
            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
    });

        // Opens the category creation screen and likewise finishes the host activity.
        addCategoryBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity currentActivity = getActivity();
            Intent intent = new Intent(currentActivity, CreateExpenseCategoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Objects.requireNonNull(currentActivity);
            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
    });

		addSubCategoryBtn.setOnClickListener(this::openCreateSubCategory);

        // The picker result goes through onDateChosen, which updates the shared calendar and then
        // the text field.
        DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, monthOfYear, dayOfMonth) ->
              onDateChosen(datePicker, year, monthOfYear, dayOfMonth);

      // Tapping the date field opens the picker, with the calendar as the single source of the
      // date.
      date.setOnClickListener(v -> showDatePicker(onDateSetListener, v));
		// Watchers give live feedback on the three always-required text fields. Save-time checks
		// are done separately by validateRequiredText.
		addRequiredWatcher(amount);
		addRequiredWatcher(name);
        addRequiredWatcher(date);
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Save validates and stores the form. The toolbar home button leaves through exitFragment
    	// without saving.
    	switch(item.getItemId()){
    	case R.id.menu_save:
    		saveExpense();
			return true;
        case android.R.id.home:
            exitFragment();
            return true;
    	default:
			return super.onOptionsItemSelected(item);
    	}
    }

	/**
	 * Formats with Locale.US so the digits and separators stay ASCII whatever the device locale
	 * is. It also clears any required error the date field was showing.
	 */
	private void updateDateField() {
		String dateFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		date.setText(sdf.format(calendar.getTime()));
        date.setError(null);
	}

    /**
     * Returns false whenever the item section is hidden, without marking anything. When visible,
     * the selection must have a non-empty uid other than "none". In edit mode a failure returns
     * false but leaves the spinner unmarked. animalId is dereferenced only after the selected uid
     * is known to be non-empty, and at save time both come from the same selection.
     */
    private boolean validateItemSpinner(String animalId){
        boolean valid = false;
        if(relativeAnimal.getVisibility() == View.VISIBLE) {
            TextView selectedView = (TextView)itemTypeSpinner.getSelectedView();
            if(!isBlank(getSelectedItemUid()) && !animalId.equals("none")){
                itemTypeSpinner.setBackgroundResource(R.drawable.spinner_background);
                valid = true;
               if(selectedView != null) selectedView.setError(null);
            }
            else{

                if(expenseUid == null) {
                    itemTypeSpinner.setBackgroundResource(R.drawable.error_bg_spinner);
                    if(selectedView != null) selectedView.setError(getString(R.string.required_message), null);
                }
            }
        }
        return valid;
    }

    /**
     * Same pattern as the item check: hidden means false and unmarked, visible needs a non-empty
     * selected uid, and error styling is applied only when creating.
     */
    private boolean validateCategorySpinner(String categoryId){
        boolean valid = false;
        if(categoryLayout.getVisibility() == View.VISIBLE) {
            TextView selectedView = (TextView)categorySpinner.getSelectedView();
            if(!isBlank(getSelectedCategoryUid())){
                categorySpinner.setBackgroundResource(R.drawable.spinner_background);
                valid = true;
                if(selectedView != null) selectedView.setError(null);
            }
            else{
                if(expenseUid == null) {
                    categorySpinner.setBackgroundResource(R.drawable.error_bg_spinner);
                if(selectedView != null)  selectedView.setError(getString(R.string.required_message), null);
                }
            }
        }
        return valid;
    }

    /**
     * Checks the field's own visibility flag, not its parent layout's. The text is not trimmed, so
     * a value of only spaces passes here, while addRequiredWatcher, which trims, marks it as an
     * error.
     */
    private boolean validateRequiredText(EditText editText){
		boolean valid = false;
		if(editText.getVisibility() == View.VISIBLE) {
			if (!isBlank(editText.getText().toString())) {
				editText.setBackgroundResource(R.drawable.my_edit_text);
				valid = true;
                //set error to null if its not already null
				editText.setError(null);
			}
			else {
				editText.setError(getString(R.string.required_message));
                editText.setBackgroundResource(R.drawable.error_bg);
            }
		}
		return valid;
	}

    /**
     * NONE is the only invalid type. The check compares enum names rather than positions, so it
     * does not depend on the order of values().
     */
    private boolean validateExpenseType(){
        ExpenseType type = getSelectedExpenseType();
        boolean valid = !(toTypeName(type).equals(ExpenseType.NONE.name()));
        TextView selectedView = (TextView)expenseTypeSpinner.getSelectedView();
        if(!valid){
            expenseTypeSpinner.setBackgroundResource(R.drawable.error_bg_spinner);
            if(selectedView != null) selectedView.setError(getString(R.string.required_message), null);
        }
        else{
            expenseTypeSpinner.setBackgroundResource(R.drawable.spinner_background);
            if(selectedView != null){
                selectedView.setError(null);
            }
        }

        return valid;
    }

    /**
     * Mirrors validateCategorySpinner, because both spinners share categoryLayout and are shown or
     * hidden together.
     */
    private boolean validateSubCategorySpinner(String subCategoryId){
        boolean valid = false;
        if(categoryLayout.getVisibility() == View.VISIBLE) {
            TextView selectedView = (TextView)subCategorySpinner.getSelectedView();
            if(!isBlank(getSelectedSubCategoryUid())){
                subCategorySpinner.setBackgroundResource(R.drawable.spinner_background);
                valid = true;
              if(selectedView != null)  selectedView.setError(null);
            }
            else{
                if(expenseUid == null) {
                    subCategorySpinner.setBackgroundResource(R.drawable.error_bg_spinner);
                    if(selectedView != null)selectedView.setError(getString(R.string.required_message), null);
                }
            }
        }
        return valid;
    }

	/**
	 * On each change the trimmed text decides the background. Blank text also gets the required
	 * error, and non-blank text only restores the normal background without clearing the error
	 * itself.
	 */
	private void addRequiredWatcher(EditText editText){
		editText.addTextChangedListener(new TextChangeWatcher(editText) {

			@Override
            public void onTextChanged(EditText editText, String text) {
                int bgRes;
                if(isBlank(getTrimmedText(editText))){
                    editText.setError(getString(R.string.required_message));
                    bgRes = R.drawable.error_bg;
                }
                else {
                    bgRes = R.drawable.my_edit_text;
               }
                editText.setBackgroundResource(bgRes);
            }
		});


	}

	/**
	 * TextUtils.isEmpty treats null and zero-length text as blank, but a string of spaces is not
	 * blank.
	 */
	public boolean isBlank(String text){
		return TextUtils.isEmpty(text);
	}

    /**
     * Writes only amount, date, name, notes and receipt number, so the type and item of an edited
     * ITEM or GENERAL expense stay as stored. sync_status is set to EDITED only when the adapter
     * reports the record as not new, so a record it reports as new keeps its current status.
     */
    private void updateGeneralExpense(Double amount, String name, String date, String notes, String receiptNo){
        Context context = getContext();
        ContentValues contentValues = new ContentValues();
        contentValues.put("amount", amount);
        contentValues.put("date", date);
        contentValues.put("name", name);
        contentValues.put("notes", notes);
        contentValues.put("receipt_no", receiptNo);
        if(expenseAdapter.isNotNew(expenseUid)) {
            contentValues.put("sync_status", SyncStatus.EDITED.name());
        }
        expenseAdapter.updateRecord(expenseUid, contentValues);
        // After the update it shows the edited record, finishes the host activity and confirms
        // with a toast.
        Intent intent = new Intent(context, ShowExpenseActivity.class);
        intent.putExtra("expenseUid", expenseUid);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        AppUtils.showToast(getString(R.string.title_expense_updated));
    }

    /**
     * Writes amount, date, notes, receipt number and both category ids, but never the name or
     * type. sync_status follows the same not-new rule as updateGeneralExpense, and the same
     * show-record, finish and toast sequence follows the write.
     */
    private void updateCategoryExpense(Double amount, String date, String notes, String categoryId, String subCategoryId, String expReceiptNo){
        Context context = getContext();
        ContentValues contentValues = new ContentValues();
        contentValues.put("amount", amount);
        contentValues.put("date", date);
        contentValues.put("notes", notes);
        contentValues.put("expense_category_id", categoryId);
        contentValues.put("expense_sub_category_id", subCategoryId);
        contentValues.put("receipt_no", expReceiptNo);
        if(expenseAdapter.isNotNew(expenseUid)) {
            contentValues.put("sync_status", SyncStatus.EDITED.name());
        }
        expenseAdapter.updateRecord(expenseUid, contentValues);
        Intent intent = new Intent(context, ShowExpenseActivity.class);
        intent.putExtra("expenseUid", expenseUid);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        AppUtils.showToast(getString(R.string.title_expense_updated));
    }
}
