/*
 * Looks up the farm-item list's recycler view and empty-state text by id and assigns them to the
 * fragment's fields. unbind clears them again. A missing view fails at bind time with the field's
 * name in the message. A second unbind throws.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;

public class FarmItemListFragment_ViewBinding implements Unbinder {
    private FarmItemListFragment target;

    public FarmItemListFragment_ViewBinding(FarmItemListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        FarmItemListFragment target = this.target;
        // The target is cleared first, so a repeated unbind fails at this check instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyTextView = null;
    }
}
