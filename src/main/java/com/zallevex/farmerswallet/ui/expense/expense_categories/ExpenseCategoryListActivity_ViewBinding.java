/*
 * Assigns the list activity's recycler view, floating action button and empty-state text view from
 * its content view. Each view is found by id and checked against its expected type. The activity
 * calls ButterKnife.bind after setContentView, and that order matters because the lookups search
 * that layout. unbind nulls the three fields and the target, and a second call throws
 * IllegalStateException.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class ExpenseCategoryListActivity_ViewBinding implements Unbinder {
    private ExpenseCategoryListActivity target;

    public ExpenseCategoryListActivity_ViewBinding(ExpenseCategoryListActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ExpenseCategoryListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.floatingActionButton = null;
        target.mEmptyTextView = null;
    }
}
