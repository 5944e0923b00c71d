/*
 * Finds the R.id.name view in the fragment's root and assigns it to nameEditText. unbind clears
 * that field and the stored target, and a second unbind throws IllegalStateException.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class CreateExpenseCategoryFragment_ViewBinding implements Unbinder {
    private CreateExpenseCategoryFragment target;

    public CreateExpenseCategoryFragment_ViewBinding(CreateExpenseCategoryFragment target, View source) {
        this.target = target;

        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        CreateExpenseCategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameEditText = null;
    }
}
