/*
 * Backs a spinner with the sub-category rows that fetchAllForCategory returns for one category
 * uid. The query runs once, in the constructor, so the rows belong to the category given then.
 */
package util;

import android.content.Context;

import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;

import cursoradapter.BaseCursorAdapter;

/**
 * The sub-categories of one expense category for a spinner.
 */
public class ExpenseSubCategorySpinnerAdapter extends BaseCursorAdapter {

    public ExpenseSubCategorySpinnerAdapter(Context context, int layout, String expenseCategoryUid) {
        super(context, layout, ExpenseSubCategoryAdapter.getInstance().fetchAllForCategory(expenseCategoryUid));
    }
}
