/*
 * Assigns CreateFarmItemFragment's seven annotated views from the given root and sets them back to
 * null on unbind. Each lookup goes through findRequiredViewAsType, which fails when an id is
 * missing from the layout or the view has another type. Construction therefore either binds all
 * seven fields or stops with an error.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class CreateFarmItemFragment_ViewBinding implements Unbinder {
  private CreateFarmItemFragment target;

  public CreateFarmItemFragment_ViewBinding(CreateFarmItemFragment target, View source) {
    this.target = target;

    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.item_name_layout, "field 'nameLayout'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.firstProduct = Utils.findRequiredViewAsType(source, R.id.product_1, "field 'firstProduct'", EditText.class);
    target.secondProduct = Utils.findRequiredViewAsType(source, R.id.product_2, "field 'secondProduct'", EditText.class);
    target.thirdProduct = Utils.findRequiredViewAsType(source, R.id.product_3, "field 'thirdProduct'", EditText.class);
    target.fourthProduct = Utils.findRequiredViewAsType(source, R.id.product_4, "field 'fourthProduct'", EditText.class);
    target.fifthProduct = Utils.findRequiredViewAsType(source, R.id.product_5, "field 'fifthProduct'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateFarmItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the check above and throws
    // instead of running again.
    this.target = null;

    target.nameLayout = null;
    target.name = null;
    target.firstProduct = null;
    target.secondProduct = null;
    target.thirdProduct = null;
    target.fourthProduct = null;
    target.fifthProduct = null;
  }
}
