/*
 * Finds the name field and category spinner in the inflated form view and assigns them to the
 * fragment's fields; unbind sets those fields back to null. findRequiredViewAsType throws if a
 * view id is missing or has an unexpected type.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class CreateExpenseSubCategoryFragment_ViewBinding implements Unbinder {
    private CreateExpenseSubCategoryFragment target;

    public CreateExpenseSubCategoryFragment_ViewBinding(CreateExpenseSubCategoryFragment target, View source) {
        this.target = target;

        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameEditText'", EditText.class);
        target.expenseCategorySpinner = Utils.findRequiredViewAsType(source, R.id.expenseCategorySpinner, "field 'expenseCategorySpinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        CreateExpenseSubCategoryFragment target = this.target;
        // The target is cleared on the first unbind, so a second call throws instead of silently
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameEditText = null;
        target.expenseCategorySpinner = null;
    }
}
