/*
 * Builds the form for recording a farm income, or for editing one when incomeUid is set, and
 * writes it through IncomeAdapter. The income-type spinner drives the layout. Its selection calls
 * updateLayoutForType, which shows or hides the animal picker, the product picker and the
 * free-text field, and loads cursor-backed spinners for them. Choosing an animal loads that
 * animal's products, and choosing certain special rows opens dialogs that lead to creating a farm
 * item or a product. The save menu item runs saveIncome, which checks the visible fields for the
 * chosen type and then either inserts a new Income or updates the stored row before leaving the
 * screen. The calendar field is shared between the date picker and the date text.
 */
package com.zallevex.farmerswallet.ui.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.FarmItem;
import model.FarmProduct;
import model.Income;
import model.UidGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.farmitem.CreateFarmItemActivity;
import com.zallevex.farmerswallet.ui.farmitem.FarmItemListActivity;
import com.zallevex.farmerswallet.ui.farmitem.ShowFarmItemActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import cursoradapter.BaseCursorAdapter;

import util.FarmItemSpinnerAdapter;
import util.AppUtils;
import util.ProductSpinnerAdapter;
import util.TextChangeWatcher;

import enums.IncomeType;
import sync.SyncStatus;

public class CreateIncomeFragment extends Fragment {
  /**
   * Holds the date chosen in the picker. It starts at the current time, sets the dialog's starting
   * date, and is formatted into the date field by updateDateField.
   */
  private final Calendar calendar = Calendar.getInstance();
  /**
   * Shared IncomeAdapter instance used for every read and write of income rows on this screen.
   */
  private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
  /**
   * Its items are IncomeType.values() in declaration order, set in onActivityCreated, so the
   * selected position is also the ordinal of the chosen type.
   */
  @BindView(R.id.income_type_spinner)
  Spinner incomeTypeSpinner;

  @BindView(R.id.income_date)
  EditText date;

  @BindView(R.id.income_amount)
  EditText amount;

  @BindView(R.id.income_description)
  EditText description;

  @BindView(R.id.receipt_no)
  EditText receiptNo;

  /**
   * Container for the animal spinner. validateAnimalType only checks the animal while this
   * container is visible.
   */
  @BindView(R.id.layout_sold_animal)
  RelativeLayout relativeAnimal;

  @BindView(R.id.animal_type_view)
  TextView productsTextView;

  @BindView(R.id.animal_type_spinner)
  Spinner animalTypeSpinner;

  @BindView(R.id.animal_product_spinner)
  Spinner animalProductSpinner;

  /**
   * Container for the product spinner. showProductLayout and showProductSelection make it visible
   * only for PRODUCT, and validateAnimalProduct only checks it while it is visible.
   */
  @BindView(R.id.layout_sold_product)
  RelativeLayout soldProduct;

  @BindView(R.id.text_view_specify_other)
  TextView textViewSpecifyOther;

  /**
   * Free-text name used by the OTHER type. validateRequiredText skips it while it is hidden.
   */
  @BindView(R.id.specify_other)
  EditText specifyOther;
  @BindView(R.id.addFarmItemBtn)
  ImageButton addFarmItemBtn;

  @BindView(R.id.addProductBtn)
  ImageButton addProductBtn;

  /**
   * Uid of the income being edited; null means a new income is being created. The lifecycle
   * methods, the spinner listeners and saveIncome all branch on it.
   */
  String incomeUid;

  /**
   * Takes no arguments, so incomeUid stays null and the fragment opens in create mode.
   */
  public static CreateIncomeFragment newInstance() {
    return new CreateIncomeFragment();
  }

  /**
   * Leaves the screen in one of two ways. If the host activity was started with
   * ACTION_INSERT_OR_EDIT, it reports RESULT_OK and finishes; otherwise it pops the host's
   * fragment back stack. requireNonNull fails at once if the fragment is detached.
   */
  private void exitScreen(){
    String action = Objects.requireNonNull(getActivity()).getIntent().getAction();
    if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    }else{
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  // Returns -1 when no row of the spinner's cursor has the given value in the column.
  private int findSpinnerPosition(Spinner spinner, String column,String value){
    // Returns early for a missing value or an empty spinner, before any cursor is read.
    if(value == null || spinner.getCount() == 0) return -1;
    // The item is cast to Cursor and then moved to each row in turn, so the spinner's items must
    // all be rows of one Cursor. Example: for rows with uids a, b, c and value b, the cursor
    // visits rows 0 and 1 and the method returns 1.
    Cursor cursor = (Cursor) spinner.getItemAtPosition(0);
    int position = -1;
    for(int i = 0; i < spinner.getCount(); i++){
      cursor.moveToPosition(i);
      String val = cursor.getString(cursor.getColumnIndex(column));
      if(val.equals(value)){
        position = i;
        break;
      }
    }
    return position;
  }

  /**
   * True for null or zero-length text. It does not trim, so a string of spaces is not blank here.
   */
  public boolean isBlank(String text){
   return TextUtils.isEmpty(text);
  }

  /**
   * Returns the field's text with leading and trailing whitespace removed.
   */
  private String getTrimmedText(EditText editText){
    return editText.getText().toString().trim();
  }

  /**
   * Returns the constant's declared name, such as NONE or PRODUCT. This name is stored as the
   * income type and compared in validateIncomeType.
   */
  private String getTypeName(IncomeType incomeType){
    return incomeType.name();
  }

  /**
   * Maps a stored type name to a constant by its position in IncomeType.values(): ITEM to index 1,
   * PRODUCT to 2, OTHER to 3, and any other string, including NONE, to index 0. This depends on
   * the enum's declaration order.
   */
  private IncomeType parseIncomeType(String value){
    IncomeType incomeType = IncomeType.values()[0];
    switch (value){
      case "ITEM":
        incomeType = IncomeType.values()[1];
        break;
      case "PRODUCT":
        incomeType = IncomeType.values()[2];
        break;
      case "OTHER":
        incomeType = IncomeType.values()[3];
        break;
    }
    return incomeType;
  }

  /**
   * Returns the index of a spinner item equal to the parsed type, or 0 when nothing matches. The
   * loop keeps going after a match, so the last equal item wins. In the type spinner each constant
   * appears only once.
   */
  private int findIncomeTypePosition(Spinner spinner,String value){
    int position = 0;
    for(int i = 0; i < spinner.getCount(); i++){
    Object type = spinner.getItemAtPosition(i);
      if(type.equals(parseIncomeType(value))){
        position = i;
      }
    }
    return position;
  }

  /**
   * Returns the uid column of the selected animal row, or null when the spinner has no selected
   * item.
   */
  private String getSelectedAnimalUid(){
    Cursor cursor = (Cursor) animalTypeSpinner.getSelectedItem();
    if(cursor == null)return null;
    return cursor.getString(cursor.getColumnIndexOrThrow("uid"));
  }

  /**
   * Returns the selected animal row itself, so callers can build a FarmItem from all of its
   * columns.
   */
  private Cursor getSelectedAnimalCursor(){
    Cursor cursor = (Cursor) animalTypeSpinner.getSelectedItem();
    if(cursor == null)return null;
    return cursor;
  }

  /**
   * Uses the selected position as an ordinal, so it needs a selection in a spinner that lists
   * IncomeType.values() in order. With no selection the position is -1, which is outside the
   * array.
   */
  private IncomeType getSelectedIncomeType(){
    return IncomeType.values()[incomeTypeSpinner.getSelectedItemPosition()];
  }

  /**
   * Same lookup as getSelectedAnimalUid, but on the product spinner.
   */
  private String getSelectedProductUid(){
    Cursor cursor = (Cursor) animalProductSpinner.getSelectedItem();
    if(cursor == null)return null;
    return cursor.getString(cursor.getColumnIndexOrThrow("uid"));
  }

  /**
   * Returns the name column of the selected product. The product listener compares it with the
   * localized "other" string to decide whether to open the new-product dialog.
   */
  private String getSelectedProductName(){
    Cursor cursor = (Cursor) animalProductSpinner.getSelectedItem();
    if(cursor == null)return null;
    return cursor.getString(cursor.getColumnIndexOrThrow("name"));
  }

  /**
   * Date picker callback. It stores the chosen day in calendar, keeping the time of day, then
   * rewrites the text field. DatePicker supplies a zero-based month, which matches Calendar.MONTH.
   */
  private void onDateChosen(DatePicker datePicker,int year,int month,int day){
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH,month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    updateDateField();
  }

  /**
   * Opens the picker at the date last held in calendar, so reopening it shows the previous choice.
   */
  private void showDatePicker(DatePickerDialog.OnDateSetListener listener,View view) {
    Context context = getContext();
    Objects.requireNonNull(context);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,listener, year, month, day);
    // The upper bound is the current moment, so future dates cannot be picked.
    dialog.getDatePicker().setMaxDate(new Date().getTime());
    dialog.show();
  }

  /**
   * Starts the farm item list as a new task and finishes the host activity, so this screen and any
   * unsaved input are gone after the tap.
   */
  private void openFarmItemList(View view){
        Activity activity = getActivity();
        Intent intent = new Intent(activity, FarmItemListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Objects.requireNonNull(activity);
        activity.startActivity(intent);
        activity.finish();
  }

  /**
   * Negative button of the no-animal dialog. It closes the dialog and finishes the host activity.
   * The cast requires the context to be an Activity, which holds because the context comes from
   * the fragment's getContext.
   */
  private static void onCancelNewAnimal(Context context,DialogInterface dialog, int id) {
    dialog.cancel();
    ((Activity)context).finish();
  }
  /**
   * Negative button of the new-product dialog. Like the animal case, it closes the dialog and
   * finishes the host activity.
   */
  private static void onCancelNewProduct(Context context,DialogInterface dialog, int id) {
    dialog.cancel();
    ((Activity)context).finish();
  }
  /**
   * Positive button of the no-animal dialog. It opens the farm item creation screen as a new task,
   * then finishes the host activity.
   */
  private static void onConfirmNewAnimal(Context context,DialogInterface dialog, int id) {
    dialog.cancel();
    Intent intent = new Intent(context, CreateFarmItemActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    ((Activity)context).finish();
  }

  /**
   * Shown when the animal row with uid default is chosen. The dialog cannot be cancelled by back
   * or by an outside tap, so the user must press one of the two buttons, and both leave this
   * screen.
   */
  private void showNewAnimalDialog(){
    Context context = getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.title_new_animal));
    builder.setMessage(context.getString(R.string.message_new_animal));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.confirm_add_animal,(dialog, id) -> onConfirmNewAnimal(context,dialog, id));
    builder.setNegativeButton(R.string.cancel_add_animal, (dialog, id) -> onCancelNewAnimal(context,dialog, id));
    builder.create().show();
  }

  /**
   * Positive button of the new-product dialog. A blank name only shows a toast and returns.
   * Otherwise the product is inserted for farmItem and the product spinner is reloaded for that
   * item's uid, so the new row appears in it.
   */
  private void createProduct(EditText editTextName,Context context,FarmItem farmItem,DialogInterface dialog, int id){
    String name = editTextName.getText().toString();
    if(isBlank(name)){
      AppUtils.showToast(context.getString(R.string.title_enter_product_name));
      return;
    }
    saveNewProduct(name,farmItem);
    AppUtils.showToast(context.getString(R.string.title_product_created));
    loadProductSpinner(farmItem.getUid());
    dialog.cancel();
  }

  /**
   * Builds the input dialog in code: a vertical LinearLayout holding one text field with 30-pixel
   * margins. The title template is filled with the farm item's name.
   */
  private void showNewProductDialog(FarmItem farmItem){
    Context context = getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(30,30,30,30);
    final EditText editText = new EditText(context);
    editText.setLayoutParams(lp);
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    editText.setBackgroundResource(R.drawable.my_edit_text);
    linearLayout.addView(editText);
    builder.setView(linearLayout);
    builder.setTitle(String.format(context.getString(R.string.title_new_product),farmItem.getName()));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.confirm_add, (dialog, id) -> createProduct(editText,context,farmItem,dialog,id));
    builder.setNegativeButton(R.string.cancel_add,(dialog, id) -> onCancelNewProduct(context,dialog, id));
    builder.create().show();
  }

  private void hideSpecifyOther(){
      textViewSpecifyOther.setVisibility(View.GONE);
      specifyOther.setVisibility(View.GONE);
  }

  /**
   * Closes the current adapter's cursor before detaching the adapter, which releases the animal
   * rows when the section is hidden.
   */
  private void hideAnimalSelection(){
      if(animalTypeSpinner.getAdapter() != null) AppUtils.closeCursor(((BaseCursorAdapter) animalTypeSpinner.getAdapter()).getCursor());
      animalTypeSpinner.setAdapter(null);
      relativeAnimal.setVisibility(View.GONE);
  }

  /**
   * Hides the product section and closes the current adapter's cursor before detaching the
   * adapter.
   */
  private void hideProductSelection(){
      soldProduct.setVisibility(View.GONE);
      if(animalProductSpinner.getAdapter() != null) AppUtils.closeCursor(((BaseCursorAdapter) animalProductSpinner.getAdapter()).getCursor());
      animalProductSpinner.setAdapter(null);
  }

  private void showSpecifyOther(){
      textViewSpecifyOther.setVisibility(View.VISIBLE);
      specifyOther.setVisibility(View.VISIBLE);
  }

  private void showAnimalLayout(){
      relativeAnimal.setVisibility(View.VISIBLE);
  }

  /**
   * Makes the animal section visible and labels it with the product-mode string.
   */
  private void showProductLabel(boolean isSelected){
    String text;
    Context context = getContext();
    relativeAnimal.setVisibility(View.VISIBLE);
      text = context.getString(R.string.title_animal_type_product);
      productsTextView.setText(text);
  }

  /**
   * Queries the active animals into a new adapter. The old adapter's cursor is closed only after
   * the new cursor exists and just before the swap, so the spinner is never left holding a closed
   * cursor.
   */
  private void loadAnimalSpinner(){
    Cursor cursor = FarmItemAdapter.getInstance().fetchAllActiveAnimals();
    BaseCursorAdapter spinnerAdapter = new FarmItemSpinnerAdapter(getActivity(),R.layout.spinner_dropdown_item,true,cursor);
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if(animalTypeSpinner.getAdapter() != null) AppUtils.closeCursor(((BaseCursorAdapter) animalTypeSpinner.getAdapter()).getCursor());
    animalTypeSpinner.setAdapter(spinnerAdapter);
  }

  /**
   * Builds a product adapter for the given item uid, closes the previous product cursor, swaps in
   * the new adapter, and then shows the product section if the type is PRODUCT.
   */
  private void loadProductSpinner(String itemUid){
    BaseCursorAdapter spinnerAdapter = new ProductSpinnerAdapter(getActivity(),R.layout.spinner_dropdown_item,itemUid);
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    if(animalProductSpinner.getAdapter() != null) AppUtils.closeCursor(((BaseCursorAdapter) animalProductSpinner.getAdapter()).getCursor());
    animalProductSpinner.setAdapter(spinnerAdapter);
    showProductLayout();
  }

  /**
   * Only PRODUCT makes the product section visible; for other types its visibility is left
   * unchanged.
   */
  private void showProductLayout(){
    IncomeType incomeType = getSelectedIncomeType();

    switch (incomeType){
      case PRODUCT:
        soldProduct.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Inserts a product with the given name, linked to farmItem, through the shared
   * FarmProductAdapter.
   */
  private void saveNewProduct(String name,FarmItem farmItem){
      FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
      FarmProduct farmProduct = new FarmProduct();
      farmProduct.setName(name);
      farmProduct.setFarmItem(farmItem);
      farmProductAdapter.addRecord(farmProduct, DatabaseAdapter.UpdateMethod.insert);
  }

  /**
   * Rearranges the form for the given type. PRODUCT and ITEM show the animal spinner and reload
   * it. NONE and OTHER hide the animal spinner and release its cursor, and only OTHER shows the
   * free-text field. Each listed case then hides and releases the product spinner, so a product
   * must be chosen again after an animal is selected.
   */
  private void updateLayoutForType(IncomeType incomeType) {
    switch (incomeType) {
      case PRODUCT:
        hideSpecifyOther();
        showProductLabel(true);
        loadAnimalSpinner();
        break;
      case ITEM:
        hideSpecifyOther();
        showAnimalLayout();
        loadAnimalSpinner();
        break;
      case NONE:
        hideSpecifyOther();
        hideAnimalSelection();
        break;
      case OTHER:
        showSpecifyOther();
        hideAnimalSelection();
        break;
        // Any constant not listed above returns here, before the product section is touched.
        default:
            return;
    }
    hideProductSelection();
  }

  /**
   * Gives live feedback as the user types. Trimmed empty text shows the required error and the
   * error background; any other text restores the normal background. Example: "  " counts as blank
   * here because the text is trimmed first.
   */
  private void addRequiredWatcher(EditText editText){
    editText.addTextChangedListener(new TextChangeWatcher(editText) {
      @Override
      public void onTextChanged(EditText _editText, String newText) {
        String inputString = getTrimmedText(_editText);
        int drawable = R.drawable.my_edit_text;
        if(isBlank(inputString)){
          _editText.setError(getString(R.string.required_message));
          drawable = R.drawable.error_bg;
        }
        _editText.setBackgroundResource(drawable);
      }
    });
  }

  /**
   * Fails only for NONE. The error is placed on the spinner's selected TextView, which can be
   * null, and the spinner background switches between the error drawable and the normal one.
   */
  private boolean validateIncomeType(){
    boolean output = true;
    IncomeType incomeType = getSelectedIncomeType();
    TextView textView = (TextView) incomeTypeSpinner.getSelectedView();
    if(getTypeName(incomeType).equals("NONE")){
      output = false;
      incomeTypeSpinner.setBackgroundResource(R.drawable.error_bg_spinner);
      if (textView != null) {
        textView.setError(getString(R.string.required_message),null);
      }
    }else{
      if (textView != null) {
        textView.setError(null);
      }
      incomeTypeSpinner.setBackgroundResource(R.drawable.spinner_background);
    }
    return output;
  }

  /**
   * Returns false whenever the animal section is hidden, so callers only rely on it for types that
   * show that section. A visible section passes unless no uid is selected or the given uid is
   * none. In edit mode no error marker is drawn.
   */
  private boolean validateAnimalType(String animalUid){
    boolean output = false;
    if(relativeAnimal.getVisibility() == View.VISIBLE) {
      TextView view = (TextView) animalTypeSpinner.getSelectedView();
      if (isBlank(getSelectedAnimalUid()) || animalUid.equals("none")){
        // When editing an existing income the animal spinner is disabled, so no error is shown.
        if(incomeUid == null) {
          animalTypeSpinner.setBackgroundResource(R.drawable.error_bg_spinner);
          if (view != null) {
          view.setError(getString(R.string.required_message), null);
        }
        }
      } else {
        animalTypeSpinner.setBackgroundResource(R.drawable.spinner_background);
        if (view != null) {
            view.setError(null);
        }
        output = true;
      }
    }
    return output;
  }

  /**
   * Same pattern for products. It returns false when the product section is hidden; a visible
   * section passes unless nothing is selected or the uid is default.
   */
  private boolean validateAnimalProduct(String productUid){
    boolean output = false;
      if(soldProduct.getVisibility() == View.VISIBLE) {
        TextView view = (TextView) animalProductSpinner.getSelectedView();
        if (isBlank(getSelectedProductUid()) || productUid.equals("default")) {
          animalProductSpinner.setBackgroundResource(R.drawable.error_bg_spinner);
          if (view != null) {
            view.setError(getString(R.string.required_message), null);
          }
        } else {
          animalProductSpinner.setBackgroundResource(R.drawable.spinner_background);
          if (view != null) {
            view.setError(null);
          }
          output = true;
        }
      }
      return output;
  }

  /**
   * Returns false for a hidden field, so a hidden specifyOther never counts as valid. saveIncome
   * only uses that result for OTHER, where the field is shown. A visible field fails on empty
   * text, without trimming.
   */
  private boolean validateRequiredText(EditText editText){
    boolean output = false;
    if(editText.getVisibility() == View.VISIBLE){
      String text = editText.getText().toString();
      if(isBlank(text)){
        editText.setError(getString(R.string.required_message));
        editText.setBackgroundResource(R.drawable.error_bg);
      }else{
        output = true;
        editText.setBackgroundResource(R.drawable.my_edit_text);
        editText.setError(null);

      }
    }
    return output;
  }

  /**
   * Writes only the free-text columns and amount to the existing row, which matches the spinners
   * being disabled in edit mode in onActivityCreated. sync_status is set to EDITED only when
   * isNotNew returns true for this uid.
   */
  private void updateIncome(Double amount,String specifyOther,String date,String description,String receiptNo){
    Context context = getContext();
    final ContentValues contentValues = new ContentValues();
    contentValues.put("amount",amount);
    contentValues.put("date",date);
    contentValues.put("specified_name",specifyOther);
    contentValues.put("notes",description);
    contentValues.put("receipt_no",receiptNo);

    if(incomeAdapter.isNotNew(incomeUid)){
      contentValues.put("sync_status", SyncStatus.EDITED.name());
    }
    incomeAdapter.updateRecord(incomeUid,contentValues);
    // After the update, the detail screen opens for the same uid and the host activity finishes.
    // All of this happens before the caller's exitScreen runs.
    Intent intent = new Intent(context, ShowIncomeActivity.class);
    intent.putExtra("incomeUid", incomeUid);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    Activity activity = getActivity();
    Objects.requireNonNull(activity);
    activity.finish();
    AppUtils.showToast(getString(R.string.title_income_updated));
  }

  /**
   * Reads every field first, then runs all the validators, so each invalid field gets its error
   * marker at once instead of stopping at the first. The switch then uses only the results that
   * matter for the selected type. Example: for ITEM with an amount of 50, a date and an animal,
   * the amount, date and animal checks pass, and the failing checks for the hidden specifyOther
   * and product are ignored.
   */
  private void saveIncome(){
    Log.i("CreateExpenseFragment","Saving Income");
    String amount = getTrimmedText(this.amount);
    String date = getTrimmedText(this.date);
    String animalUid = getSelectedAnimalUid();
    String productUid = getSelectedProductUid();
    String specifyOther = getTrimmedText(this.specifyOther);
    String receiptNo = getTrimmedText(this.receiptNo);
    IncomeType incomeType = getSelectedIncomeType();
    String description = getTrimmedText(this.description);
    boolean item = false;

    Context context = getContext();
    boolean isAmountValid = validateRequiredText(this.amount);
    boolean isDateValid = validateRequiredText(this.date);
    boolean isSpecifyOtherValid = validateRequiredText(this.specifyOther);
    boolean isAnimalTypeValid = validateAnimalType(animalUid);
    boolean isProductValid = validateAnimalProduct(productUid);
    // Amount and date are required for every type except NONE, which never saves.
    boolean isCommonValid = isAmountValid && isDateValid;
    switch (getSelectedIncomeType()){
      case NONE:
        // No type selected means nothing is saved. The screen shows a toast and stays open.
        AppUtils.showToast(getString(R.string.title_fill_required));
        return;
      case PRODUCT:
        if(!isCommonValid || !isAnimalTypeValid || !isProductValid) {
          AppUtils.showToast(getString(R.string.title_fill_required));
          return;
        }
        // In edit mode the row is updated in place instead of a new one being inserted.
        if(incomeUid != null){
            updateIncome(Double.valueOf(amount),specifyOther,date,description,receiptNo);
            exitScreen();
            return;
        }else{
          FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
          // Reads the chosen product row into a model so the income can link to it. The cursor is
          // closed after the insert.
          Cursor preCursor = farmProductAdapter.getFarmProduct(productUid);
          FarmProduct farmProductModel = farmProductAdapter.buildModelInstance(preCursor);
          Income incomeModel = new Income();
          // The validators only check that the amount is non-empty, so text that is not a number
          // would make Double.valueOf throw a NumberFormatException.
          incomeModel.setAmount(Double.valueOf(amount));
          incomeModel.setDate(date);
          incomeModel.setReceiptNo(receiptNo);
          incomeModel.setSpecifiedName(specifyOther);
          incomeModel.setIncomeType(getTypeName(incomeType));
          incomeModel.setNotes(description);
          // A fresh uid is generated for each new income.
          incomeModel.setUid(UidGenerator.generate());
          incomeModel.setFarmItemUid(animalUid);
          incomeModel.setFarmProduct(farmProductModel);
          incomeAdapter.addRecord(incomeModel, DatabaseAdapter.UpdateMethod.insert);
          AppUtils.closeCursor(preCursor);

        }
        break;
      case OTHER:
        if(!isCommonValid ||  !isSpecifyOtherValid) {
          AppUtils.showToast(getString(R.string.title_fill_required));
          return;
        }
        FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
        // OTHER incomes, and also ITEM incomes below, are linked to the product row with uid
        // default instead of a product the user chose.
        Cursor preCursor = farmProductAdapter.getFarmProduct("default");
        FarmProduct farmProductModel = farmProductAdapter.buildModelInstance(preCursor);
        if(incomeUid != null){
          updateIncome(Double.valueOf(amount),specifyOther,date,description,receiptNo);
        }else {
          Income incomeModel = new Income();
          incomeModel.setAmount(Double.valueOf(amount));
          incomeModel.setDate(date);
          incomeModel.setSpecifiedName(specifyOther);
          incomeModel.setIncomeType(getTypeName(incomeType));
          incomeModel.setNotes(description);
          incomeModel.setUid(UidGenerator.generate());
          incomeModel.setFarmProduct(farmProductModel);
          incomeModel.setReceiptNo(receiptNo);
          incomeModel.setFarmItemUid(animalUid);
          incomeAdapter.addRecord(incomeModel, DatabaseAdapter.UpdateMethod.insert);
          ((Activity) context).finish();
          AppUtils.showToast(getString(R.string.title_income_created));
        }
        // The cursor is closed in both branches, after any insert that used the model built from
        // it.
        AppUtils.closeCursor(preCursor);
        exitScreen();
        return;
      case ITEM:
        // ITEM requires an animal but not a product.
        if(!isCommonValid ||  !isAnimalTypeValid) {
          Log.i("CreateExpenseFragment","Item: "+item);
          AppUtils.showToast(getString(R.string.title_fill_required));
          return;
        }
        if(incomeUid != null){
          updateIncome(Double.valueOf(amount),specifyOther,date,description,receiptNo);
          exitScreen();
          return;
        }else {
          FarmProductAdapter defaultProductAdapter = FarmProductAdapter.getInstance();
          Cursor defaultProductCursor = defaultProductAdapter.getFarmProduct("default");
          FarmProduct defaultProduct = defaultProductAdapter.buildModelInstance(defaultProductCursor);
          Income incomeModel = new Income();
          incomeModel.setAmount(Double.valueOf(amount));
          incomeModel.setDate(date);
          incomeModel.setSpecifiedName(specifyOther);
          incomeModel.setReceiptNo(receiptNo);
          incomeModel.setIncomeType(getTypeName(incomeType));
          incomeModel.setNotes(description);
          incomeModel.setUid(UidGenerator.generate());
          incomeModel.setFarmItemUid(animalUid);
          incomeModel.setFarmProduct(defaultProduct);
          incomeAdapter.addRecord(incomeModel, DatabaseAdapter.UpdateMethod.insert);
          AppUtils.closeCursor(defaultProductCursor);
        }
        break;
    }
    ((Activity) context).finish();
    AppUtils.showToast(getString(R.string.title_income_created));
    exitScreen();
  }

  /**
   * Formats the date as a four-digit year, two-digit month and two-digit day, using the fixed US
   * locale so the digits stay ASCII whatever the device language. This string is saved as the
   * income date.
   */
  private void updateDateField(){
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    date.setText(simpleDateFormat.format(calendar.getTime()));
    date.setError(null);
  }
  /**
   * Loads the products of animalUid only when the type is PRODUCT; for ITEM the product section
   * stays hidden.
   */
  private void showProductSelection(String animalUid) {
    IncomeType incomeType = getSelectedIncomeType();
    switch (incomeType) {
      case PRODUCT:
        soldProduct.setVisibility(View.VISIBLE);
        loadProductSpinner(animalUid);
        break;
    }
  }

  /**
   * Inflates and binds the views. In edit mode it also copies the stored text fields into the
   * form. Spinner selections are restored later by the listeners below, once their adapters exist.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_create_income, container, false);
    ButterKnife.bind(this, view);
    if(incomeUid != null){
      // A null cursor means there is no income with this uid, so the form stays empty and a toast
      // says so.
      Cursor cursor = incomeAdapter.getIncome(incomeUid);
      if(cursor == null){
        AppUtils.showToast(getString(R.string.income_doesnt_exist));
      }else{
        Income incomeModel = incomeAdapter.buildModelInstance(cursor);
        amount.setText(AppUtils.formatAmount(incomeModel.getAmount()));
        date.setText(incomeModel.getDate());
        description.setText(incomeModel.getNotes());
        receiptNo.setText(incomeModel.getReceiptNo());
        specifyOther.setText(incomeModel.getSpecifiedName());
        AppUtils.closeCursor(cursor);
      }

    }
    // Fires once the type adapter is set in onActivityCreated and again on each change. It marks
    // the type field, rebuilds the layout, and in edit mode reads the income again to select its
    // stored animal in the newly loaded spinner.
    incomeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        IncomeType incomeType = getSelectedIncomeType();
        validateIncomeType();
        updateLayoutForType(incomeType);
        if(incomeUid != null){
          Cursor cursor = incomeAdapter.getIncome(incomeUid);
          if(cursor != null){
            Income incomeModel = incomeAdapter.buildModelInstance(cursor);
            int position = findSpinnerPosition(animalTypeSpinner,"uid",incomeModel.getFarmItemUid());
            animalTypeSpinner.setSelection(position);
            AppUtils.closeCursor(cursor);
          }
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // Validates the chosen product. When the product's name equals the localized "other" string,
    // it builds a FarmItem from the selected animal row and opens the new-product dialog.
    // requireNonNull makes a missing name or a missing animal row fail at once.
    animalProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String productUid = getSelectedProductUid();
        validateAnimalProduct(productUid);
        String productName = getSelectedProductName();
        Objects.requireNonNull(productName);
        if(productName.equals(getString(R.string.other))){
          Cursor cursor = getSelectedAnimalCursor();
          Objects.requireNonNull(cursor);
          FarmItem farmItem = FarmItemAdapter.getInstance().buildModelInstance(cursor);
          showNewProductDialog(farmItem);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Each animal change first hides and releases the product spinner. The row with uid default
    // opens the new-animal dialog, uid none stops here, and any other uid loads that animal's
    // products. In edit mode the stored product is then selected.
    animalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        hideProductSelection();
        // Reads the row at the reported position from the adapter.
        Cursor animalRow = (Cursor) animalTypeSpinner.getAdapter().getItem(i);
        String animalUid = animalRow.getString(animalRow.getColumnIndexOrThrow("uid"));
        validateAnimalType(animalUid);
        if(animalUid.equals("default")){
          showNewAnimalDialog();
        }else if(animalUid.equals("none") || animalUid.equals("default")){
          return;
        }else{
          showProductSelection(animalUid);
          if(incomeUid != null){
            Cursor cursor = incomeAdapter.getIncome(incomeUid);
            if(cursor != null) {
              Income incomeModel = incomeAdapter.buildModelInstance(cursor);
              int position = findSpinnerPosition(animalProductSpinner, "uid", incomeModel.getFarmProduct().getUid());
              animalProductSpinner.setSelection(position);
              AppUtils.closeCursor(cursor);
            }
          }
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // One listener instance is reused each time the date field is tapped.
    final DatePickerDialog.OnDateSetListener pickerNewDate = (datePicker, year, month, day) -> onDateChosen(datePicker,year,month,day);

    date.setOnClickListener(v -> showDatePicker(pickerNewDate,v));

    addFarmItemBtn.setOnClickListener(v -> openFarmItemList(v));

    // Opens the detail screen of the selected animal as a new task, passing its uid as itemUid
    // (null when nothing is selected), and then finishes the host activity.
    addProductBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String animalUid = getSelectedAnimalUid();
        Activity activity = getActivity();
        Intent intent = new Intent(activity, ShowFarmItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemUid",animalUid);
        Objects.requireNonNull(activity);
        activity.startActivity(intent);
        activity.finish();
      }
    });
    // Gives live required-field feedback on the three text fields that saveIncome can require.
    addRequiredWatcher(amount);
    addRequiredWatcher(specifyOther);
    addRequiredWatcher(date);

    return view;
  }

  /**
   * Runs after onCreateView. Setting the type adapter here triggers the type listener. In edit
   * mode it selects the stored type and disables all three spinners, so only the text fields stay
   * editable. Finally, the action bar title is set to show create or edit mode.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Context context = WalletApplication.getAppContext();

    // The spinner positions follow IncomeType.values(), which getSelectedIncomeType relies on.
    ArrayAdapter<IncomeType> incomeTypeArrayAdapter = new ArrayAdapter(context, R.layout.spinner_dropdown_item,
            IncomeType.values());
    incomeTypeSpinner.setAdapter(incomeTypeArrayAdapter);
    if(incomeUid != null){
      Cursor cursor = incomeAdapter.getIncome(incomeUid);
      if(cursor == null){
        AppUtils.showToast(getString(R.string.income_doesnt_exist));
      }else{
        Income income = incomeAdapter.buildModelInstance(cursor);
        String incomeType = income.getIncomeType();
        int position = findIncomeTypePosition(incomeTypeSpinner,incomeType);
        incomeTypeSpinner.setSelection(position);
        incomeTypeSpinner.setEnabled(false);
        animalTypeSpinner.setEnabled(false);
        animalProductSpinner.setEnabled(false);
        AppUtils.closeCursor(cursor);
      }
    }
    AppCompatActivity activity = (AppCompatActivity) Objects.requireNonNull(getActivity());
    activity.getSupportActionBar().setTitle(incomeUid != null ? R.string.title_activity_edit_income : R.string.title_activity_create_income);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onCreateOptionsMenu is called and the save action appears.
    setHasOptionsMenu(true);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Save runs validation and may leave the user on the screen; the home button leaves without
    // saving.
    switch (item.getItemId()) {
      case R.id.menu_save:
        saveIncome();
        return true;
      case android.R.id.home:
        exitScreen();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    // Adds the menu whose menu_save item triggers saveIncome.
    menuInflater.inflate(R.menu.default_save_actions, menu);
  }

}
