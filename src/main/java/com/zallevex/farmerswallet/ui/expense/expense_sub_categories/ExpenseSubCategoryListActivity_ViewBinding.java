/*
 * Connects the views of ExpenseSubCategoryListActivity to its fields. The constructor looks up the
 * recycler view, the empty-state text and the extended action button by id under the given root
 * view and assigns them, throwing if any view is missing or is not of the expected type. unbind
 * sets those fields back to null.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class ExpenseSubCategoryListActivity_ViewBinding implements Unbinder {
  private ExpenseSubCategoryListActivity target;

  public ExpenseSubCategoryListActivity_ViewBinding(
      ExpenseSubCategoryListActivity target, View source) {
    this.target = target;

    target.mRecyclerView =
        Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'",
            EmptyRecyclerView.class);
    target.mEmptyTextView =
        Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'",
            TextView.class);
    target.floatingActionButton =
        Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name,
            "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
  }

  /**
   * The target is read and cleared first, so a second unbind throws IllegalStateException instead
   * of clearing the fields again.
   */
  @Override
  public void unbind() {
    ExpenseSubCategoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.floatingActionButton = null;
  }
}
