/*
 * Generated view binding for BaseReportFragment. The constructor sets mSelectedValueTextView from
 * the selected_chart_slice view in source, leaving it null if that view is absent. unbind() clears
 * that field and the fragment reference, and throws if called a second time.
 */
package com.zallevex.farmerswallet.ui.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class BaseReportFragment_ViewBinding implements Unbinder {
  private BaseReportFragment fragment;

  public BaseReportFragment_ViewBinding(BaseReportFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mSelectedValueTextView = Utils.findOptionalViewAsType(source, R.id.selected_chart_slice, "field 'mSelectedValueTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseReportFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mSelectedValueTextView = null;
  }
}
