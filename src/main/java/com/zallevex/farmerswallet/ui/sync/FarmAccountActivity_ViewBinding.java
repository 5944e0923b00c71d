/*
 * Connects a FarmAccountActivity to the views of its layout. The constructor finds seventeen views
 * by resource id inside the given root and stores each one in a field of the activity. unbind()
 * then clears every one of those fields. Each binding object can be unbound once; a second
 * unbind() throws.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FarmAccountActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind(); null afterwards marks the binding as cleared.
     */
    private FarmAccountActivity target;

    /**
     * Every lookup is required. ButterKnife's Utils throws IllegalStateException, naming the
     * quoted field, when the id is absent from source or the view is not of the given class. The
     * activity fields must be reachable from this package for these assignments to compile.
     */
    public FarmAccountActivity_ViewBinding(FarmAccountActivity target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvRole = Utils.findRequiredViewAsType(source, R.id.tvRole, "field 'tvRole'", TextView.class);
        // Field and id names differ here and in several lines below: tvEmail from emailTV, picture
        // from avatar, buttonAddPicture from camera, fabSync from fab_create_expense_name.
        // Renaming a layout id means editing the matching line.
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.emailTV, "field 'tvEmail'", TextView.class);
        target.tvFarmName = Utils.findRequiredViewAsType(source, R.id.tvFarmName, "field 'tvFarmName'", TextView.class);
        target.tvContact = Utils.findRequiredViewAsType(source, R.id.tvContact, "field 'tvContact'", TextView.class);
        target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
        target.numberNotUploaded = Utils.findRequiredViewAsType(source, R.id.numberNotUploaded, "field 'numberNotUploaded'", TextView.class);
        target.lastRefreshDate = Utils.findRequiredViewAsType(source, R.id.lastRefreshDate, "field 'lastRefreshDate'",TextView.class);
        target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiryDate, "field 'expiryDate'",TextView.class);
        target.btnRenew = Utils.findRequiredViewAsType(source, R.id.btnRenew, "field 'btnRenew'", Button.class);
        target.btnGuide = Utils.findRequiredViewAsType(source, R.id.btnGuide, "field 'btnGuide'", Button.class);
        target.picture = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'picture'", ImageView.class);
        target.buttonAddPicture  = Utils.findRequiredViewAsType(source, R.id.camera, "field 'buttonAddPicture'", ImageView.class);
        target.expiredRow = Utils.findRequiredViewAsType(source, R.id.expiredRow, "field 'expiredRow'", TableRow.class);
        target.expired_time = Utils.findRequiredViewAsType(source, R.id.expired_time, "field 'expired_time'",TextView.class);
        target.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'fabSync'", ExtendedFloatingActionButton.class);
        target.subscriptionError = Utils.findRequiredViewAsType(source, R.id.subscriptionError, "field 'subscriptionError'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FarmAccountActivity target = this.target;
        // Copying to a local and nulling the field first makes a repeated unbind() see null and
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This list must cover the same fields the constructor set, or those views stay referenced
        // after unbinding.
        target.tvName = null;
        target.tvRole = null;
        target.tvEmail = null;
        target.tvFarmName = null;
        target.tvContact = null;
        target.tvCountry = null;
        target.numberNotUploaded = null;
        target.lastRefreshDate = null;
        target.expiryDate = null;
        target.btnRenew = null;
        target.btnGuide = null;
        target.picture = null;
        target.buttonAddPicture = null;
        target.expiredRow = null;
        target.expired_time = null;
        target.fabSync = null;
        target.subscriptionError = null;
    }
}
