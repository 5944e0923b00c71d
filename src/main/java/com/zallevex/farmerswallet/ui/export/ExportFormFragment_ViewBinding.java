/*
 * Connects the views of ExportFormFragment to its fields. The constructor looks up the
 * delete-records checkbox and its label, the export-type radio group, the date-range layout, and
 * the from and to date fields by id under the given root view. It throws if any view is missing or
 * not of the expected type. unbind sets all six fields back to null.
 */
package com.zallevex.farmerswallet.ui.export;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class ExportFormFragment_ViewBinding implements Unbinder {
  private ExportFormFragment target;

  /**
   * Every lookup is required, so a layout without any one of these six ids fails here rather than
   * leaving a null field.
   */
  public ExportFormFragment_ViewBinding(ExportFormFragment target, View source) {
    this.target = target;

    target.mDeleteAllCheckBox =
        Utils.findRequiredViewAsType(source, R.id.delete_records, "field 'mDeleteAllCheckBox'",
            CheckBox.class);
    target.mDeleteAllCheckBoxTv =
        Utils.findRequiredViewAsType(source, R.id.delete_records_tv, "field 'mDeleteAllCheckBoxTv'",
            TextView.class);
    target.exportType =
        Utils.findRequiredViewAsType(source, R.id.radio_export_type, "field 'exportType'",
            RadioGroup.class);
    target.dateRangeLayout =
        Utils.findRequiredViewAsType(source, R.id.date_range_layout, "field 'dateRangeLayout'",
            LinearLayout.class);
    target.fromDate =
        Utils.findRequiredViewAsType(source, R.id.from_date, "field 'fromDate'", EditText.class);
    target.toDate =
        Utils.findRequiredViewAsType(source, R.id.to_date, "field 'toDate'", EditText.class);
  }

  /**
   * The target is cleared before the fields, so a second unbind throws IllegalStateException
   * instead of running again.
   */
  @Override
  public void unbind() {
    ExportFormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteAllCheckBox = null;
    target.mDeleteAllCheckBoxTv = null;
    target.exportType = null;
    target.dateRangeLayout = null;
    target.fromDate = null;
    target.toDate = null;
  }
}
