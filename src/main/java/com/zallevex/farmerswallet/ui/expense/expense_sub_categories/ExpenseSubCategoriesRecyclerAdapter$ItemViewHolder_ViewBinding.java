/*
 * Looks up a list row's name text, options-menu icon and sync-status icon in the inflated row view
 * and stores them on the item view holder; unbind sets those fields back to null.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class ExpenseSubCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder target;

    @UiThread
    public ExpenseSubCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding(ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
        target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
        target.favoriteStatus = Utils.findRequiredViewAsType(source, R.id.favorite_status, "field 'favoriteStatus'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.optionsMenu = null;
        target.favoriteStatus = null;
    }
}
