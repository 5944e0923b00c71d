/*
 * Fills the four view fields of an ExpenseCategoriesRecyclerAdapter row holder from the row view:
 * the name and count text views, and the status and options-menu images. findRequiredViewAsType
 * fails if an id is missing or its view has another type, so the row layout must contain all four.
 * unbind nulls every field and the target, and calling it a second time throws
 * IllegalStateException.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class ExpenseCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ExpenseCategoriesRecyclerAdapter.ItemViewHolder target;

    public ExpenseCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding(ExpenseCategoriesRecyclerAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
        target.itemsCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'itemsCount'", TextView.class);
        target.favoriteStatus = Utils.findRequiredViewAsType(source, R.id.favorite_status, "field 'favoriteStatus'", ImageView.class);
        target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    }

    @Override
    public void unbind() {
        ExpenseCategoriesRecyclerAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.itemsCount = null;
        target.favoriteStatus = null;
        target.optionsMenu = null;
    }
}
