package com.zallevex.farmerswallet.ui.report;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.common.BaseDrawerActivity_ViewBinding;

public class ReportsActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private ReportsActivity activity;

    public ReportsActivity_ViewBinding(ReportsActivity activity, View source) {
        super(activity, source);
        this.activity = activity;

        // Both spinners are required: a layout without either id fails here instead of leaving
        // the field null.
        activity.mFarmItemSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'mFarmItemSpinner'",
                Spinner.class);
        activity.mTimeRangeSpinner = Utils.findRequiredViewAsType(source, R.id.time_range_spinner, "field 'mTimeRangeSpinner'",
                Spinner.class);
    }

    @Override
    public void unbind() {
        ReportsActivity activity = this.activity;
        // A second unbind throws. The spinner references are cleared before the base bindings.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.mFarmItemSpinner = null;
        activity.mTimeRangeSpinner = null;

        super.unbind();
    }
}
