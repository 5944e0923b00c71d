/*
 * Binds the four drawer views of a BaseDrawerActivity into the activity's fields when constructed,
 * and clears them in unbind. The activity is referenced only between those two calls.
 */
package com.zallevex.farmerswallet.ui.common;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.google.android.material.navigation.NavigationView;

public class BaseDrawerActivity_ViewBinding implements Unbinder {
  private BaseDrawerActivity target;

  public BaseDrawerActivity_ViewBinding(BaseDrawerActivity target, View source) {
    // Kept only so that unbind can reach the same activity.
    this.target = target;

    // Each drawer view must exist under its id with the given type, or binding throws.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarProgress = Utils.findRequiredViewAsType(source, R.id.toolbar_progress, "field 'mToolbarProgress'", ProgressBar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDrawerActivity target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view references, so the activity holds no views from this
    // layout after unbind.
    target.mToolbar = null;
    target.mToolbarProgress = null;
    target.mNavigationView = null;
    target.mDrawerLayout = null;
  }
}
