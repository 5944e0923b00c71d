/*
 * Shows one farm item's name with the list of its products, and lets the user add a product by
 * name. onCreateView binds the views and installs an adapter with no cursor, so the empty view
 * shows. onActivityCreated then loads the item and its products for itemUid. Each reload swaps a
 * new products cursor into the adapter and closes the previous one, because CursorRecyclerAdapter
 * never closes cursors itself; onDestroy closes the last one.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;

import adapter.CursorRecyclerAdapter;

import model.FarmItem;
import model.FarmProduct;

import util.AppUtils;

/**
 * Shows one farm item (uid in itemUid, set by ShowFarmItemActivity) with its products. The button
 * adds a product by name.
 */
public class ShowFarmItemFragment extends Fragment {

    /**
     * Must be set before onActivityCreated, since both the item lookup and the product query use
     * it.
     */
    String itemUid;

    @BindView(R.id.item_name) TextView itemName;
    @BindView(R.id.product_recycler_view) EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view) TextView mEmptyTextView;
    @BindView(R.id.fab_new_product) ExtendedFloatingActionButton newProduct;

    /**
     * Set only when the item lookup returns a cursor; new products are linked to this item.
     */
    private FarmItem farmItem;
    private ProductsRecyclerAdapter recyclerAdapter;

    public static ShowFarmItemFragment newInstance() {
        return new ShowFarmItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_farm_item, container, false);
        ButterKnife.bind(this, rootView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.no_products);
        // Starts with no cursor, so getItemCount is 0 and the empty view shows until loadProducts
        // runs.
        recyclerAdapter = new ProductsRecyclerAdapter(null);
        mRecyclerView.setAdapter(recyclerAdapter);
        newProduct.setOnClickListener(view -> showNewProductDialog());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Cursor cursor = FarmItemAdapter.getInstance().getFarmItem(itemUid);
        // With no cursor, the name and title stay unset, but the products for itemUid still load.
        if (cursor != null) {
            farmItem = FarmItemAdapter.getInstance().buildModelInstance(cursor);
            // The item cursor is closed as soon as the model is built; only the products cursor
            // stays open.
            AppUtils.closeCursor(cursor);
            itemName.setText(farmItem.getName());
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(farmItem.getName());
        }
        loadProducts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerAdapter != null) {
            // Swapping in null hands back the last products cursor so it can be closed.
            AppUtils.closeCursor(recyclerAdapter.swapCursor(null));
        }
    }

    private void loadProducts() {
        Cursor products = FarmProductAdapter.getInstance().fetchAllRecordsPre(itemUid);
        // The returned old cursor is closed here because the adapter leaves that to the caller. On
        // the first call it is the null set in onCreateView.
        AppUtils.closeCursor(recyclerAdapter.swapCursor(products));
    }

    private void showNewProductDialog() {
        Context context = requireContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not dp, so the gap around the field varies with screen
        // density.
        lp.setMargins(30, 30, 30, 30);
        final EditText editText = new EditText(context);
        editText.setLayoutParams(lp);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setBackgroundResource(R.drawable.my_edit_text);
        linearLayout.addView(editText);
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_add_product)
                .setView(linearLayout)
                .setPositiveButton(R.string.confirm_add, (dialog, id) -> createProduct(editText, dialog))
                .setNegativeButton(R.string.cancel_add, (dialog, id) -> dialog.cancel())
                .create().show();
    }

    private void createProduct(EditText editText, DialogInterface dialog) {
        String name = editText.getText().toString().trim();
        // A blank or all-space name saves nothing and only shows a toast.
        if (name.isEmpty()) {
            AppUtils.showToast(getString(R.string.title_enter_product_name));
            return;
        }
        FarmProduct product = new FarmProduct();
        product.setName(name);
        product.setFarmItem(farmItem);
        // Always a plain insert, never a replace or update. The list is then reloaded from the
        // database so the new row appears.
        FarmProductAdapter.getInstance().addRecord(product, DatabaseAdapter.UpdateMethod.insert);
        AppUtils.showToast(getString(R.string.title_product_created));
        loadProducts();
        dialog.cancel();
    }

    /**
     * Product rows reuse the farm item card; only the name is shown.
     */
    class ProductsRecyclerAdapter extends CursorRecyclerAdapter<ProductsRecyclerAdapter.ProductViewHolder> {

        ProductsRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, Cursor cursor) {
            // getColumnIndexOrThrow fails with an exception if the products query has no name
            // column, rather than binding a wrong field.
            holder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the farm item card layout; the holder hides the parts a product row does not
            // use.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_farm_item, parent, false);
            return new ProductViewHolder(view);
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {
            TextView name;

            ProductViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.primary_text);
                itemView.findViewById(R.id.secondary_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.options_menu).setVisibility(View.GONE);
                itemView.findViewById(R.id.favorite_status).setVisibility(View.GONE);
            }
        }
    }
}
