/*
 * Connects ShowFarmItemFragment's item name text, product recycler view, empty-state text and
 * new-product floating action button to their views by id. Each lookup casts to the field's type
 * and fails with the field's name if the view is absent. unbind nulls all four fields and throws
 * if called after bindings were already cleared.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class ShowFarmItemFragment_ViewBinding implements Unbinder {
    private ShowFarmItemFragment target;

    public ShowFarmItemFragment_ViewBinding(ShowFarmItemFragment target, View source) {
        this.target = target;

        target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.product_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
        target.newProduct = Utils.findRequiredViewAsType(source, R.id.fab_new_product, "field 'newProduct'", ExtendedFloatingActionButton.class);
    }

    @Override
    public void unbind() {
        ShowFarmItemFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled before the fields, so a repeated unbind is caught by the check
        // above.
        this.target = null;

        target.itemName = null;
        target.mRecyclerView = null;
        target.mEmptyTextView = null;
        target.newProduct = null;
    }
}
