/*
 * View binding for DetailedBaseReportFragment. The constructor assigns mSelectedValueTextView from
 * the inflated view, and unbind() clears it.
 */
package com.zallevex.farmerswallet.ui.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class DetailedBaseReportFragment_ViewBinding implements Unbinder {
  private DetailedBaseReportFragment fragment;

  public DetailedBaseReportFragment_ViewBinding(DetailedBaseReportFragment fragment, View source) {
    this.fragment = fragment;

    // Optional lookup: without selected_chart_slice the field stays null, which onNothingSelected() checks before
    // use.
    fragment.mSelectedValueTextView = Utils.findOptionalViewAsType(source, R.id.selected_chart_slice, "field 'mSelectedValueTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing the stored reference before the field makes a second unbind() throw rather than
    // repeat the work.
    DetailedBaseReportFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mSelectedValueTextView = null;
  }
}
