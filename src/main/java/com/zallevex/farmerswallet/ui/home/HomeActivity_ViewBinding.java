/*
 * Binds HomeActivity's pager, three floating buttons and coordinator layout from the source view
 * by id, and clears them again on unbind. The base drawer binding is set up first and torn down
 * last, so the activity's own fields are bound and cleared between those two steps.
 */
package com.zallevex.farmerswallet.ui.home;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.common.BaseDrawerActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class HomeActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    // super binds the drawer fields first. findRequiredViewAsType fails when an id is missing from
    // source, so the layout must contain every view named below.
    super(target, source);

    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_sync, "field 'fabSync'", ExtendedFloatingActionButton.class);
    target.fabIncome = Utils.findRequiredViewAsType(source, R.id.fab_create_income, "field 'fabIncome'", ExtendedFloatingActionButton.class);
    target.fabExpense = Utils.findRequiredViewAsType(source, R.id.fab_create_expense, "field 'fabExpense'", ExtendedFloatingActionButton.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.fabSync = null;
    target.fabIncome = null;
    target.fabExpense = null;
    target.mCoordinatorLayout = null;

    // The base fields are released after the home ones, reversing the order of construction.
    super.unbind();
  }
}
