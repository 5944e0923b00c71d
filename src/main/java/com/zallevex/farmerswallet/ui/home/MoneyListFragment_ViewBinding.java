/*
 * Attaches MoneyListFragment's recycler list and its empty-state text view, found by id in the
 * given view, and detaches both on unbind.
 */
package com.zallevex.farmerswallet.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;

public class MoneyListFragment_ViewBinding implements Unbinder {
  private MoneyListFragment target;

  public MoneyListFragment_ViewBinding(MoneyListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.income_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MoneyListFragment target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
