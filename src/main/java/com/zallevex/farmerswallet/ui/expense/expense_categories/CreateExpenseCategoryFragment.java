/*
 * Lets the user enter or change an expense category name and writes it through
 * ExpenseCategoryAdapter. In edit mode, onCreateView prefills the name from the stored record, and
 * onActivityCreated picks the edit or create title, both based on categoryUid. The save menu item
 * validates the field, then either inserts a new record with a fresh uid or updates the existing
 * record. After saving, it finishes the host activity and shows a toast. A text watcher marks the
 * field as required whenever its trimmed text becomes empty.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.ExpenseCategory;
import model.UidGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;

import util.AppUtils;
import util.TextChangeWatcher;
import sync.SyncStatus;

public class CreateExpenseCategoryFragment extends Fragment {

    @BindView(R.id.name)
    EditText nameEditText;
    public String categoryUid;
    private ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();

    /**
     * Returns true only when the field is visible and its trimmed text is non-empty, and clears
     * any error shown on it. A visible blank field gets the required-field error and returns
     * false.
     */
    private boolean isInputValid(EditText editText) {
        // Only validate if view is visible
        if (editText.getVisibility() == View.VISIBLE) {
            String editTextValue = editText.getText().toString().trim();
            if (!isBlank(editTextValue)) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(getString(R.string.required_message));
            }
        }
        return false;
    }

    private void addTextWatcher(final EditText field) {
        field.addTextChangedListener(new TextChangeWatcher(field) {
            @Override
            public void onTextChanged(EditText editText, String value) {
                // The text is trimmed first, so input of only spaces such as "   " counts as blank
                // and shows the error. The watcher never clears the error; isInputValid does that
                // at save time.
                String val = getTrimmedText(editText);
                if (isBlank(val)) {
                    editText.setError(getString(R.string.required_message));
                }
            }
        });
    }

    private void finishActivity() {
        //noinspection ConstantConditions
        getActivity().finish();
    }

    private String getTrimmedText(EditText field) {
        return field.getText().toString().trim();
    }
    public static CreateExpenseCategoryFragment newInstance() {
        return new CreateExpenseCategoryFragment();
    }

    private void onSaveClicked() {
        // The name is trimmed before saving, so "  Feed " is stored as "Feed".
        String name = getTrimmedText(nameEditText);
        Context context = getContext();
        if (isInputValid(nameEditText)) {
            saveCategory(name, context);
        } else {
            AppUtils.showToast(getString(R.string.title_fill_required));
        }
    }

    private void saveCategory(String name, Context context) {
        // A non-null uid, copied from the intent extra by the host activity, selects an update;
        // otherwise a new category is inserted.
        if (categoryUid != null) {
            updateCategory(name);
        } else {
            // Save and finish activity.
            ExpenseCategory expenseCategory = new ExpenseCategory(name);
            // A new uid is generated for each insert, and the fragment keeps no reference to it
            // afterwards.
            expenseCategory.setUid(UidGenerator.generate());
            categoryAdapter.addRecord(expenseCategory, DatabaseAdapter.UpdateMethod.insert);
            ((Activity)context).finish();
            AppUtils.showToast(getString(R.string.title_expense_created));
        }
    }

    private void updateCategory(String name) {
        Context context = getContext();
        Cursor record = categoryAdapter.getExpenseCategory(categoryUid);
        if(record != null) {
            String syncStatus = record.getString(record.getColumnIndexOrThrow("sync_status"));
            ContentValues values = new ContentValues();
            values.put("name", name);
            // The stored status decides the new one: a record that is NOT_SYNCED stays NOT_SYNCED,
            // and any other value, such as SYNCED, becomes EDITED.
            values.put("sync_status", syncStatus.equals(SyncStatus.NOT_SYNCED.name()) ? SyncStatus.NOT_SYNCED.name() : SyncStatus.EDITED.name());
            categoryAdapter.updateRecord(categoryUid, values);
        }
        // The cursor is closed on both branches. When no record matches the uid, nothing is
        // written, but the activity still finishes and shows the updated toast.
        AppUtils.closeCursor(record);
        ((Activity)context).finish();
        AppUtils.showToast(getString(R.string.title_expense_updated));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title depends on categoryUid, so the host must set the uid before this callback
        // runs.
        super.onActivityCreated(savedInstanceState);
        //noinspection ConstantConditions
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                categoryUid != null ? R.string.title_activity_edit_expense_category : R.string.title_activity_create_expense_category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called on this
        // fragment, and the save action would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_expense_category, container, false);
        // bind controls
        ButterKnife.bind(this, rootView);
        // In edit mode the name is copied from the stored record. If the uid matches no record,
        // the field stays empty and a toast says the category doesn't exist.
        if (categoryUid != null) {
            Cursor model = categoryAdapter.getExpenseCategory(categoryUid);
            if (model != null) {
                ExpenseCategory expenseCategory = categoryAdapter.buildModelInstance(model);
                nameEditText.setText(expenseCategory.getName());
                AppUtils.closeCursor(model);
            } else {
                AppUtils.showToast(getString(R.string.expense_category_doesnt_exist));
            }
        }
        // The watcher is added after the prefill, so setting the stored name does not trigger it.
        addTextWatcher(nameEditText);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Under CreateExpenseCategoryActivity this branch is not reached, because that
            // activity consumes the home item first.
            finishActivity();
            return true;
        } else if (id == R.id.menu_save) {
            onSaveClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as blank. Callers trim first, so text made only of
     * whitespace is blank as well.
     */
    public boolean isBlank(String text) {
        return TextUtils.isEmpty(text);
    }
}
