/*
 * Wires the views of the expense entry screen into the fields of a CreateExpenseFragment, and
 * later clears them. The constructor looks up each view by id under a root view and assigns it
 * straight into the fragment's matching field. unbind nulls those same fields, so the fragment no
 * longer holds views once its layout is gone. Each method is meant to run once, constructor first.
 */
package com.zallevex.farmerswallet.ui.expense;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class CreateExpenseFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private CreateExpenseFragment target;

  public CreateExpenseFragment_ViewBinding(CreateExpenseFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if no view with that id exists under source, or if the view is not
    // of the given class; the quoted field name goes into the error message. So the layout must
    // contain all fifteen ids. Note that itemTypeSpinner is read from animal_type_spinner.
    target.expenseTypeSpinner = Utils.findRequiredViewAsType(source, R.id.expense_type_spinner, "field 'expenseTypeSpinner'", Spinner.class);
    target.itemTypeSpinner = Utils.findRequiredViewAsType(source, R.id.animal_type_spinner, "field 'itemTypeSpinner'", Spinner.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.categorySpinner, "field 'categorySpinner'", Spinner.class);
    target.subCategorySpinner = Utils.findRequiredViewAsType(source, R.id.subCategorySpinner, "field 'subCategorySpinner'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", EditText.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", EditText.class);
    target.receiptNo = Utils.findRequiredViewAsType(source, R.id.receipt_no, "field 'receiptNo'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    target.relativeAnimal = Utils.findRequiredViewAsType(source, R.id.layout_expense_animal, "field 'relativeAnimal'", RelativeLayout.class);
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLinearLayout, "field 'categoryLayout'", LinearLayout.class);
    target.expenseNameLayout = Utils.findRequiredViewAsType(source, R.id.expenseNameLayout, "field 'expenseNameLayout'", LinearLayout.class);
    target.addFarmItemBtn = Utils.findRequiredViewAsType(source, R.id.addFarmItemBtn, "field 'addFarmItemBtn'", ImageButton.class);
    target.addCategoryBtn = Utils.findRequiredViewAsType(source, R.id.addCategoryBtn, "field 'addCategoryBtn'", ImageButton.class);
    target.addSubCategoryBtn = Utils.findRequiredViewAsType(source, R.id.addSubCategoryBtn, "field 'addSubCategoryBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before anything else, so unbind works only once.
    // A second call throws instead of quietly nulling nothing.
    CreateExpenseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expenseTypeSpinner = null;
    target.itemTypeSpinner = null;
    target.categorySpinner = null;
    target.subCategorySpinner = null;
    target.name = null;
    target.amount = null;
    target.date = null;
    target.receiptNo = null;
    target.description = null;
    target.relativeAnimal = null;
    target.categoryLayout = null;
    target.expenseNameLayout = null;
    target.addFarmItemBtn = null;
    target.addCategoryBtn = null;
    target.addSubCategoryBtn = null;
  }
}
