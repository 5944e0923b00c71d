/*
 * Fragment form that creates a farm item from a required name and up to five optional product
 * names. Save in the options menu validates the name, then inserts the item with the default item
 * type, the current time and status 1. It then inserts one product row, linked to that item, for
 * each non-blank product field and leaves the screen. Views are bound in onCreateView, so
 * validation and saving depend on that having run; live feedback is attached to the name field
 * only.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.FarmItem;
import model.FarmProduct;
import model.ItemType;
import model.TimeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.ItemTypeAdapter;

import util.AppUtils;
import util.TextChangeWatcher;

import java.util.Objects;

public class CreateFarmItemFragment extends Fragment {


    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.product_1)
    EditText firstProduct;
    @BindView(R.id.item_name_layout)
    LinearLayout nameLayout;
    @BindView(R.id.product_2)
    EditText secondProduct;
    @BindView(R.id.product_3)
    EditText thirdProduct;
    @BindView(R.id.product_4)
    EditText fourthProduct;
    @BindView(R.id.product_5)
    EditText fifthProduct;
    /**
     * Shared adapter fetched once when the fragment is constructed and used to insert the item
     * record.
     */
    private FarmItemAdapter itemAdapter = FarmItemAdapter.getInstance();


    /**
     * Blank text adds no row; in saveFarmItem this is called only after the item itself has been
     * inserted, so each product links to a stored item.
     */
    private void addProductItem(FarmProductAdapter productAdapter, String product, FarmItem model) {
        if (!isBlank(product)) {
            FarmProduct productModel = new FarmProduct();
            productModel.setName(product);
            productModel.setFarmItem(model);
            productAdapter.addRecord(productModel, DatabaseAdapter.UpdateMethod.insert);
        }
    }

    /**
     * Returns true only for a visible field whose trimmed text is non-empty, and resets its
     * background and error. A visible blank field gets the error message and error background. A
     * field that is not visible returns false with no change, so a hidden name field would block
     * saving.
     */
    private boolean validateField(EditText field) {
        if (field.getVisibility() == View.VISIBLE) {
            String value = field.getText().toString().trim();
            if (!isBlank(value)) {
                field.setBackgroundResource(R.drawable.my_edit_text);
                field.setError(null);
                return true;
            } else {
                field.setError(getString(R.string.required_message));
                field.setBackgroundResource(R.drawable.error_bg);

            }
        }
        return false;
    }

    private void addFieldValidation(EditText editText) {
        // Re-checks the field on each edit so the error clears as soon as real text is typed; the
        // text is trimmed first, so whitespace alone still counts as blank.
        editText.addTextChangedListener(new TextChangeWatcher(editText) {
            @Override
            public void onTextChanged(EditText v, String value) {
                String text = getTrimmedText(v);
                int resource = R.drawable.my_edit_text;
                if (isBlank(text)) {
                    v.setError(getString(R.string.required_message));
                    resource = R.drawable.error_bg;
                }
                v.setBackgroundResource(resource);
            }
        });
    }

    /**
     * If the host activity was launched with ACTION_INSERT_OR_EDIT, it returns RESULT_OK and
     * finishes; otherwise only this fragment is popped from the back stack.
     */
    private void goBack() {
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        String action = activity.getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private String getTrimmedText(EditText field) {
        return field.getText().toString().trim();
    }


    /**
     * Looks up the item type keyed default, builds a model from the cursor and closes the cursor
     * once the model is built.
     */
    private ItemType loadDefaultItemType() {
        ItemTypeAdapter itemTypeAdapter = ItemTypeAdapter.getInstance();
        Cursor cursor = itemTypeAdapter.getItemType("default");
        ItemType itemType = itemTypeAdapter.buildModelInstance(cursor);
        AppUtils.closeCursor(cursor);
        return itemType;

    }

    /**
     * TextUtils.isEmpty is true for null and for the empty string; callers pass trimmed text, so
     * spaces alone count as blank.
     */
    private boolean isBlank(String field) {
        return TextUtils.isEmpty(field);
    }

    public static CreateFarmItemFragment newInstance() {
        return new CreateFarmItemFragment();
    }

    private void saveFarmItem() {

        Context context = getContext();
        FarmProductAdapter productAdapter = FarmProductAdapter.getInstance();

        // Validation runs first so an invalid name shows its error even though nothing is saved.
        boolean validName = validateField(name);


        String farmItemName = getTrimmedText(name);

        String firstP = getTrimmedText(firstProduct);
        String secondP = getTrimmedText(secondProduct);
        String thirdP = getTrimmedText(thirdProduct);
        String fourthP = getTrimmedText(fourthProduct);
        String fifthP = getTrimmedText(fifthProduct);

        if (validName) {
            FarmItem farmItem = new FarmItem();
            farmItem.setItemType(loadDefaultItemType());
            farmItem.setCreatedAt(TimeUtils.now());
            farmItem.setName(farmItemName);
            // Every new item is stored with status 1.
            farmItem.setStatus(1);
            itemAdapter.addRecord(farmItem, DatabaseAdapter.UpdateMethod.insert);

            // Products are added in field order; with only the first and third filled, two product
            // rows are written.
            addProductItem(productAdapter, firstP, farmItem);
            addProductItem(productAdapter, secondP, farmItem);
            addProductItem(productAdapter, thirdP, farmItem);
            addProductItem(productAdapter, fourthP, farmItem);
            addProductItem(productAdapter, fifthP, farmItem);

            AppUtils.showMessage(getString(R.string.title_farm_item_created));
            // After goBack, the activity from getContext is also finished, so the host closes on
            // success whichever branch goBack took.
            goBack();
            ((Activity) context).finish();
        } else {
            // Nothing is written when the name is invalid, and the message asks the user to fill
            // required fields.
            AppUtils.showMessage(getString(R.string.title_fill_required));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Objects.requireNonNull(activity);
        // The cast needs the host to be an AppCompatActivity that has a support action bar.
        activity.getSupportActionBar().setTitle(R.string.title_activity_create_farm_item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_farm_item, container, false);
        // Fields must be bound before addFieldValidation runs, because it uses the name field.
        ButterKnife.bind(this, view);
        addFieldValidation(name);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save runs saveFarmItem, the up arrow leaves through goBack without saving, and other
        // items go to the superclass.
        switch (id) {
            case R.id.menu_save:
                saveFarmItem();
                return true;
            case android.R.id.home:
                goBack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
