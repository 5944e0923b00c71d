/*
 * Connects the activity's farm-item spinner to its view. The constructor finds toolbar_spinner in
 * source and assigns it to mFarmItemSpinner, and unbind sets that field back to null before
 * calling the parent's unbind.
 */
package com.zallevex.farmerswallet.ui.report;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.common.BaseDrawerActivity_ViewBinding;

public class DetailedReportActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private DetailedReportActivity activity;

    public DetailedReportActivity_ViewBinding(DetailedReportActivity activity, View source) {
        super(activity, source);
        this.activity = activity;

        // findRequiredViewAsType throws when the view is missing or is not a Spinner.
        activity.mFarmItemSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'mFarmItemSpinner'",
                Spinner.class);
    }

    @Override
    public void unbind() {
        DetailedReportActivity activity = this.activity;
        // A second unbind finds the activity already cleared and throws.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.mFarmItemSpinner = null;

        super.unbind();
    }
}
