/*
 * Shows a form with a name field and an expense category spinner, used both to create a
 * sub-category and, when expenseSubCategoryUid is set, to edit one. The host activity sets the two
 * public uid fields before the view is built. onCreateView then fills the spinner, preloads an
 * existing record and locks its category, and onActivityCreated sets the toolbar title. The save
 * menu item trims and validates the name, then inserts a new record or updates the existing one
 * through ExpenseSubCategoryAdapter. On success it finishes the activity and shows a toast.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ExpenseSubCategoryRecord;
import model.TimeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;

import java.util.Objects;

import util.AppUtils;
import util.ExpenseCategorySpinnerAdapter;
import util.TextChangeWatcher;

import sync.SyncStatus;

public class CreateExpenseSubCategoryFragment extends Fragment {
    @BindView(R.id.name)
    EditText nameEditText;
    @BindView(R.id.expenseCategorySpinner)
    Spinner expenseCategorySpinner;
    /**
     * Both database adapters are obtained from getInstance and held for the whole fragment
     * lifetime.
     */
    private ExpenseSubCategoryAdapter subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
    ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
    /**
     * These uids are assigned by CreateExpenseSubCategoryActivity after construction and again
     * after recreation; they are not kept in fragment arguments or saved state.
     */
    public String expenseCategoryUid;
    public String expenseSubCategoryUid;

    /**
     * A new record is written only when categoryUid is non-null; only then does the activity
     * finish with the "created" toast. Otherwise the form stays open and asks for the fields.
     */
    private void saveNewSubCategory(String name, @NonNull Context context, String categoryUid) {
        // An existing sub-category uid always routes to an update, whether or not categoryUid is
        // null.
        if (expenseSubCategoryUid != null) {
            updateSubCategory(name, categoryUid);
        } else {
            if (categoryUid != null) {
                ExpenseSubCategoryRecord expenseSubCategoryRecord = new ExpenseSubCategoryRecord();
                expenseSubCategoryRecord.setName(name);
                Cursor category = expenseCategoryAdapter.getExpenseCategory(categoryUid);
                expenseSubCategoryRecord.setTimestamp(TimeUtils.now());
                // The selected category row is turned into a model and attached to the record, so
                // the inserted row carries its link to the parent category.
                expenseSubCategoryRecord.setExpenseCategory(expenseCategoryAdapter.buildModelInstance(category));
                subCategoryAdapter.addRecord(expenseSubCategoryRecord, DatabaseAdapter.UpdateMethod.insert);
                // The category cursor is closed only after buildModelInstance has read from it.
                AppUtils.closeCursor(category);
                ((Activity) context).finish();
                AppUtils.showToast(getString(R.string.title_expense_sub_category_created));
            } else {
                AppUtils.showToast(getString(R.string.title_fill_required));
            }
        }
    }

    private void updateSubCategory(String name, String categoryUid) {
        final Context context = getContext();
        Cursor cursor = subCategoryAdapter.getExpenseSubCategory(expenseSubCategoryUid);
        if (cursor != null) {
            // The column is read straight away, which relies on getExpenseSubCategory returning a
            // cursor already positioned on the record's row.
            String oldSyncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

            ContentValues updateValues = new ContentValues();
            updateValues.put("name", name);
            updateValues.put("expense_category_id", categoryUid);
            // A record that was never synced stays NOT_SYNCED, so it is still treated as new; any
            // other status is marked EDITED. For example, "SYNCED" becomes "EDITED", while
            // "NOT_SYNCED" stays "NOT_SYNCED".
            updateValues.put("sync_status", (oldSyncStatus.equals(SyncStatus.NOT_SYNCED.name()) ? SyncStatus.NOT_SYNCED : SyncStatus.EDITED).name());

            subCategoryAdapter.updateRecord(expenseSubCategoryUid, updateValues);
        }
        // The activity finishes and the updated toast appears whether or not the cursor was found.
        AppUtils.closeCursor(cursor);
        ((Activity) context).finish();
        AppUtils.showToast(getString(R.string.title_expense_sub_category_updated));

    }

    /**
     * Returns true only for a visible field whose trimmed text is non-empty. For example, "  "
     * trims to "", so the field gets the required error and the method returns false. A hidden
     * field returns false without any error mark.
     */
    private boolean validateField(EditText field) {
        if (field.getVisibility() == View.VISIBLE) {
            String value = field.getText().toString().trim();
            if (isBlank(value)) {
                field.setError(getString(R.string.required_message));
            } else {
                field.setError(null);
                return true;
            }
        }
        return false;
    }

    private void addValidationWatcher(EditText field) {
        // The watcher only adds the required error when the text turns blank; it never removes it,
        // and validateField clears it on a successful save.
        field.addTextChangedListener(new TextChangeWatcher(field) {
            @Override
            public void onTextChanged(EditText field, String text) {
                String trimmedText = getTrimmedText(field);

                if (isBlank(trimmedText)) {
                    field.setError(getString(R.string.required_message));
                }
            }
        });
    }

    private void finishActivity() {
        Objects.requireNonNull(getActivity()).finish();
    }

    private String getTrimmedText(@NonNull EditText editText) {
        return editText.getText().toString().trim();
    }

    private String getSelectedCategoryUid() {
        // The spinner's items are category cursor rows, and getSelectedItem returns null when
        // nothing is selected, such as when there are no categories.
        Cursor cursor = (Cursor) expenseCategorySpinner.getSelectedItem();

        if (cursor == null) {
            return null;
        }

        return cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public CreateExpenseSubCategoryFragment() {
    }

    public static CreateExpenseSubCategoryFragment newInstance() {
        return new CreateExpenseSubCategoryFragment();
    }

    private void setupCategorySpinner() {
        ExpenseCategorySpinnerAdapter adapter = new ExpenseCategorySpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expenseCategorySpinner.setAdapter(adapter);
    }

    private void saveSubCategory() {
        // The name is trimmed before saving, so leading and trailing spaces are never stored.
        // Validation below checks the trimmed field too.
        String name = getTrimmedText(nameEditText);
        Context context = getContext();

        // The category is read before validation, so it is passed along even when the name turns
        // out to be blank.
        String categoryUid = getSelectedCategoryUid();

        if (validateField(nameEditText)) {
            saveNewSubCategory(name, context, categoryUid);
        } else {
            // A blank name shows the fill-required toast here and never reaches
            // saveNewSubCategory.
            AppUtils.showToast(getString(R.string.title_fill_required));
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar ab = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
        // In edit mode the title is the parent category's name, looked up by expenseCategoryUid;
        // if that category is missing, only a toast is shown and the title is not set.
        if (expenseSubCategoryUid != null) {
            Cursor cursor = expenseCategoryAdapter.getExpenseCategory(expenseCategoryUid);

            if (cursor == null) {
                AppUtils.showToast(getString(R.string.expense_category_doesnt_exist));
            } else {
                ab.setTitle(expenseCategoryAdapter.buildModelInstance(cursor).getName());
                AppUtils.closeCursor(cursor);
            }
        } else {
            ab.setTitle(R.string.title_activity_create_expense_sub_category);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu, and the save
        // action would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_expense_sub_category, container, false);
        ButterKnife.bind(this, rootView);
        // The spinner needs its adapter before getSpinnerPosition can look up a position by uid.
        setupCategorySpinner();
        if (expenseSubCategoryUid != null) {
            Cursor cursor = subCategoryAdapter.getExpenseSubCategory(expenseSubCategoryUid);

            if (cursor == null) {
                // If the record to edit is missing, the whole form is hidden so nothing can be
                // saved against it.
                rootView.setVisibility(View.GONE);
                AppUtils.showToast(getString(R.string.expense_category_doesnt_exist));
            } else {
                ExpenseSubCategoryRecord expenseSubCategoryRecord = subCategoryAdapter.buildModelInstance(cursor);
                nameEditText.setText(expenseSubCategoryRecord.getName());
                int index = AppUtils.getSpinnerPosition(expenseCategorySpinner, "uid", expenseSubCategoryRecord.getExpenseCategory().getUid());
                expenseCategorySpinner.setSelection(index);
                // The spinner is disabled in edit mode, so the update writes back the record's own
                // category uid selected just above.
                expenseCategorySpinner.setEnabled(false);
                AppUtils.closeCursor(cursor);
            }
        } else {
            // In create mode the spinner preselects the category passed in by the list screen.
            int index = AppUtils.getSpinnerPosition(expenseCategorySpinner, "uid", expenseCategoryUid);
            expenseCategorySpinner.setSelection(index);
        }
        // The watcher is attached after the name has been preloaded, so setting the initial text
        // does not trigger it.
        addValidationWatcher(nameEditText);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finishActivity();
            return true;
        } else if (id == R.id.menu_save) {
            saveSubCategory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * TextUtils.isEmpty is true for null or zero-length text; callers pass trimmed text, so
     * whitespace-only input also counts as blank.
     */
    public boolean isBlank(String text) {
        return TextUtils.isEmpty(text);
    }
}
