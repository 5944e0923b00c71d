/*
 * Wires the four views of one farm-item card into its ItemViewHolder and later clears them. The
 * constructor finds each view by id in the card's root view and casts it to the expected type. If
 * a view is missing, it fails with a message that names the field.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class FarmItemListFragment$ItemsRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private FarmItemListFragment.ItemsRecyclerAdapter.ItemViewHolder target;

  public FarmItemListFragment$ItemsRecyclerAdapter$ItemViewHolder_ViewBinding(
      FarmItemListFragment.ItemsRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.source = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'source'", TextView.class);
    target.itemsCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'itemsCount'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    target.favoriteStatus = Utils.findRequiredViewAsType(source, R.id.favorite_status, "field 'favoriteStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    FarmItemListFragment.ItemsRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is dropped before the fields are nulled, so a later call sees the cleared
    // state.
    this.target = null;

    target.source = null;
    target.itemsCount = null;
    target.optionsMenu = null;
    target.favoriteStatus = null;
  }
}
