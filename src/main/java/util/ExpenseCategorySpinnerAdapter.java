/*
 * Backs a spinner with the cursor from ExpenseCategoryAdapter's fetchAllRecords, queried once in
 * the constructor and handed with the layout to BaseCursorAdapter.
 */
package util;

import android.content.Context;

import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;

import cursoradapter.BaseCursorAdapter;

/**
 * All expense categories for a spinner.
 */
public class ExpenseCategorySpinnerAdapter extends BaseCursorAdapter {

    public ExpenseCategorySpinnerAdapter(Context context, int layout) {
        super(context, layout, ExpenseCategoryAdapter.getInstance().fetchAllRecords());
    }
}
