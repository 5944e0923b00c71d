/*
 * Connects a CreateIncomeFragment to the views of an inflated layout and later disconnects it. The
 * constructor looks up fourteen views under the given root by resource id and stores each one in a
 * package-visible field of the fragment, so the fragment's code can use them directly. unbind
 * reverses this by nulling the same fields. The stored target also records whether the binding is
 * still active.
 */
package com.zallevex.farmerswallet.ui.income;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;

public class CreateIncomeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind and is null afterwards, which is how a second unbind is
   * detected.
   */
  private CreateIncomeFragment target;

  public CreateIncomeFragment_ViewBinding(CreateIncomeFragment target, View source) {
    this.target = target;

    // Each lookup throws, with a message naming the quoted field, if the id is absent under source
    // or the view is not of the requested class. The layout must therefore contain all fourteen
    // ids with matching widget types.
    target.incomeTypeSpinner = Utils.findRequiredViewAsType(source, R.id.income_type_spinner, "field 'incomeTypeSpinner'", Spinner.class);
    target.animalTypeSpinner = Utils.findRequiredViewAsType(source, R.id.animal_type_spinner, "field 'animalTypeSpinner'", Spinner.class);
    target.animalProductSpinner = Utils.findRequiredViewAsType(source, R.id.animal_product_spinner, "field 'animalProductSpinner'", Spinner.class);
    target.specifyOther = Utils.findRequiredViewAsType(source, R.id.specify_other, "field 'specifyOther'", EditText.class);
    target.textViewSpecifyOther = Utils.findRequiredViewAsType(source, R.id.text_view_specify_other, "field 'textViewSpecifyOther'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.income_amount, "field 'amount'", EditText.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.income_date, "field 'date'", EditText.class);
    target.receiptNo = Utils.findRequiredViewAsType(source, R.id.receipt_no, "field 'receiptNo'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.income_description, "field 'description'", EditText.class);
    target.relativeAnimal = Utils.findRequiredViewAsType(source, R.id.layout_sold_animal, "field 'relativeAnimal'", RelativeLayout.class);
    target.soldProduct = Utils.findRequiredViewAsType(source, R.id.layout_sold_product, "field 'soldProduct'", RelativeLayout.class);
    target.productsTextView = Utils.findRequiredViewAsType(source, R.id.animal_type_view, "field 'productsTextView'", TextView.class);
    target.addFarmItemBtn = Utils.findRequiredViewAsType(source, R.id.addFarmItemBtn, "field 'addFarmItemBtn'", ImageButton.class);
    target.addProductBtn = Utils.findRequiredViewAsType(source, R.id.addProductBtn, "field 'addProductBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are released, so a
    // repeated call reaches the exception instead of clearing again.
    CreateIncomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment no longer references any bound view, so fragment code
    // that runs later and reads these fields gets null.
    target.incomeTypeSpinner = null;
    target.animalTypeSpinner = null;
    target.animalProductSpinner = null;
    target.specifyOther = null;
    target.textViewSpecifyOther = null;
    target.amount = null;
    target.date = null;
    target.receiptNo = null;
    target.description = null;
    target.relativeAnimal = null;
    target.soldProduct = null;
    target.productsTextView = null;
    target.addFarmItemBtn = null;
    target.addProductBtn = null;
  }
}
