/*
 * Shows the active farm items as a list, or as a two-column grid in landscape, fed by a cursor
 * loader and narrowed by the text in the action-bar search view. refresh restarts loader 0, and
 * onCreateLoader reads the shared searchQuery to choose between the filtered query and the plain
 * active-item query. onLoadFinished then hands the cursor to ItemsRecyclerAdapter. Each bound row
 * looks its item up again to show the name, product count and a sync marker. Its popup menu opens
 * the item or deletes it, with its incomes, expenses and products, after a confirmation. Tapping a
 * row passes the uid to the host activity, which must implement OnItemSelectedListener.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.DatabaseCursorLoader;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;

import listener.Refreshable;

import listener.OnItemSelectedListener;

import adapter.CursorRecyclerAdapter;

import model.FarmItem;

import util.AppUtils;

import sync.SyncStatus;

public class FarmItemListFragment extends Fragment
        implements Refreshable, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private SearchView searchView;
    private OnItemSelectedListener listener;
    private FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
    private FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();

    @BindView(R.id.item_recycler_view) EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view) TextView mEmptyTextView;
    ItemsRecyclerAdapter recyclerAdapter;
    /**
     * Overwritten with the uid of every row as it is bound, so it holds the last row bound rather
     * than a row the user picked.
     */
    String selectedUid;
    /**
     * Current name filter. Null means no filter, because onQueryTextChange stores an empty query
     * as null.
     */
    private String searchQuery;

    /**
     * When the activity was started with ACTION_INSERT_OR_EDIT, the whole activity finishes with
     * RESULT_OK. Otherwise only this fragment's back-stack entry is popped.
     */
    private void goBack() {
        final String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public static FarmItemListFragment newInstance() {
        return new FarmItemListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.title_activity_farm_items_list);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        // The adapter starts with no cursor and gets its rows when the loader delivers one in
        // onLoadFinished.
        recyclerAdapter = new ItemsRecyclerAdapter(null);
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the list as it is; any other result code reloads it.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            // The message starts with the activity's own text, followed by the original cast
            // message.
            throw new ClassCastException(activity.toString() + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refresh is also called from onStart, onResume, onActivityResult and after a delete. Each
        // call restarts loader 0, so the query runs again.
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.global_actions, menu);
        final SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // If the menu item has no action view, no listeners are attached and typing never filters
        // the list.
        if (searchView == null) {
            return;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_items_list, container, false);
        ButterKnife.bind(this, rootView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_items);
        RecyclerView.LayoutManager mLayoutManager;
        // In landscape the cards are laid out in a two-column grid; in any other orientation they
        // form a single vertical list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from its cursor when the fragment is destroyed; the null check
        // covers a fragment that never reached onActivityCreated.
        if (recyclerAdapter != null) {
            recyclerAdapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // After a reset the loader's cursor must no longer be read, so the adapter is emptied.
        recyclerAdapter.swapCursor(null);
    }

    public void onItemSelected(String itemId) {
        listener.itemSelected(itemId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the old one, and the full refresh redraws every row, including
        // rows whose item details changed without the cursor's row count changing.
        recyclerAdapter.swapCursor(data);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. Only searchQuery decides between the filtered query and the
        // unfiltered one.
        if (searchQuery != null) {
            return new FarmItemCursorLoader(getActivity(), searchQuery);
        } else {
            return new FarmItemCursorLoader(getActivity());
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query becomes null, so clearing the box means the same as never having
        // searched.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        // The loader restarts only on a real change. For example, null to "" and "ab" to "ab"
        // return early, while "ab" to "abc" stores "abc" and reloads.
        if ((searchQuery == null && query == null) || (searchQuery != null && searchQuery.equals(query))) {
            return true;
        }
        searchQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submit is consumed and does nothing, because filtering already happens as the text
        // changes.
        return true;
    }

    @Override
    public void refresh() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onClose() {
        // Setting the query to null fires onQueryTextChange with an empty query, which resets
        // searchQuery and reloads the unfiltered list. Returning true overrides the search view's
        // default close handling.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    /**
     * Binds each loader row by its uid column. It fetches the item's full record and product count
     * per row instead of reading them from the list cursor.
     */
    class ItemsRecyclerAdapter extends CursorRecyclerAdapter<ItemsRecyclerAdapter.ItemViewHolder> {

        public ItemsRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, Cursor cursorData) {
            final String uid = cursorData.getString(cursorData.getColumnIndexOrThrow("uid"));
            // Shared with the fragment field, so each bind replaces its value.
            selectedUid = uid;
            Cursor cursor = farmItemAdapter.getFarmItem(uid);
            // If the item can no longer be found, its card is hidden instead of being removed from
            // the cursor.
            if (cursor != null) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                FarmItem itemModel = farmItemAdapter.buildModelInstance(cursor);
                int productCount = farmProductAdapter.getCountByFarmItem(uid);
                viewHolder.source.setText(itemModel.getName());
                // The holder keeps the database id. The menu actions turn it back into a uid
                // through getUID.
                viewHolder.itemId = farmItemAdapter.getID(uid);
                // A count of 0 shows the no-products text. A count of 3 shows "(3) " followed by
                // the products label.
                if (productCount == 0) {
                    viewHolder.itemsCount.setText(getResources().getString(R.string.no_products));
                } else {
                    viewHolder.itemsCount.setText("(" + productCount + ") " + getResources().getString(R.string.products));
                }
                // The refresh marker appears only for users with a role whose item is not in the
                // SYNCED state; in every other case the marker is hidden.
                if (WalletApplication.hasUserRole() && !itemModel.getSyncStatus().equals(SyncStatus.SYNCED.name())) {
                    try {
                        viewHolder.favoriteStatus.setVisibility(View.VISIBLE);
                        viewHolder.favoriteStatus.setImageResource(R.drawable.ic_requires_refresh);
                    } catch (Exception ignored) {

                    }
                } else {
                    viewHolder.favoriteStatus.setVisibility(View.GONE);
                }
                viewHolder.itemView.setOnClickListener(view -> ItemsRecyclerAdapter.this.onItemClicked(uid, view));
                // The per-row cursor is closed here only on the found branch, after every value
                // has been read from it.
                AppUtils.closeCursor(cursor);
            } else {
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_farm_item, parent, false);
            return new ItemViewHolder(view);
        }

        private void showDeleteConfirmation(final String uid) {
            final Context context = FarmItemListFragment.this.getContext();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getString(R.string.title_delete_item));
            alertDialogBuilder.setMessage(context.getString(R.string.message_delete_item));
            alertDialogBuilder.setCancelable(true);
            // Confirming runs deleteItem; cancelling only closes the dialog.
            alertDialogBuilder.setPositiveButton(R.string.confirm_delete_income, (dialogInterface, i) -> deleteItem(uid, dialogInterface, i));
            alertDialogBuilder.setNegativeButton(R.string.cancel_delete_income, this::cancelDelete);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Styling waits for the show event, since the dialog's buttons are looked up through
            // getButton once the dialog is displayed.
            alertDialog.setOnShowListener(dialogInterface -> styleButtons(context, dialogInterface));
            alertDialog.show();
        }

        public void openItem(long id) {
            String uid = farmItemAdapter.getUID(id);
            Cursor cursor = FarmItemAdapter.getInstance().getFarmItem(uid);
            // The item may have been removed since the row was bound. In that case a message is
            // shown and nothing is opened.
            if (cursor == null) {
                AppUtils.showMessage(getString(R.string.farmitem_doesnt_exist));
                return;
            }
            Intent intent = new Intent(requireContext(), ShowFarmItemActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ShowFarmItemActivity reads this same "itemUid" extra in its onCreate.
            intent.putExtra("itemUid", uid);
            AppUtils.closeCursor(cursor);
            startActivity(intent);
        }

        public void requestDelete(long id) {
            final String uid = farmItemAdapter.getUID(id);
            // Items for which isNotNew is true cannot be deleted, and only a message is shown; any
            // other item gets the confirmation dialog.
            if (farmItemAdapter.isNotNew(uid)) {
                AppUtils.showMessage(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
            } else {
                showDeleteConfirmation(uid);
            }
        }

        private void deleteItem(String uid, DialogInterface dialogInterface, int i) {
            // The item's incomes, expenses and products are removed before the item record itself.
            // Then refresh reloads the list without it.
            IncomeAdapter.getInstance().deleteAllForItem(uid);
            ExpenseAdapter.getInstance().deleteAllForItem(uid);
            FarmProductAdapter.getInstance().deleteAllForItem(uid);
            farmItemAdapter.deleteRecord(farmItemAdapter.getID(uid));
            refresh();
            dialogInterface.cancel();
        }

        private void cancelDelete(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }

        private void styleButtons(Context mContext, DialogInterface dialogInterface) {
            final AlertDialog alertDialog = (AlertDialog) dialogInterface;
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The negative button takes the primary color and the positive button the accent
            // color, both with white text.
            negativeButton.setBackgroundColor(mContext.getResources().getColor(R.color.theme_primary));
            positiveButton.setBackgroundColor(mContext.getResources().getColor(R.color.theme_accent));
            negativeButton.setTextColor(mContext.getResources().getColor(R.color.bpWhite));
            positiveButton.setTextColor(mContext.getResources().getColor(R.color.bpWhite));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins of 20 pixels on the left and right are applied to the negative button only.
            layoutParams.setMargins(20, 0, 20, 0);
            negativeButton.setLayoutParams(layoutParams);
        }

        private void onItemClicked(String uid, View view) {
            FarmItemListFragment.this.onItemSelected(uid);
        }

        /**
         * Each holder keeps the database id of the item it shows, set during bind, and opens a
         * popup menu from its options icon.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            @BindView(R.id.options_menu) ImageView optionsMenu;
            @BindView(R.id.favorite_status) ImageView favoriteStatus;
            @BindView(R.id.primary_text) TextView source;
            @BindView(R.id.secondary_text) TextView itemsCount;
            long itemId;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                optionsMenu.setOnClickListener(this::showOptionsMenu);
            }

            private void showOptionsMenu(View view) {
                PopupMenu popup = new PopupMenu(requireActivity(), view);
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.farm_item_context_menu, popup.getMenu());
                popup.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Delete goes through requestDelete and view goes through openItem. Any other menu
                // id returns false, so the click is left unhandled.
                int itemId = item.getItemId();
                if (itemId == R.id.context_menu_delete) {
                    requestDelete(this.itemId);
                    return true;
                } else if (itemId == R.id.context_view) {
                    openItem(this.itemId);
                    return true;
                }
                return false;
            }
        }

    }

    /**
     * Static, so the loader holds no reference to the fragment and works only from the Context it
     * is given.
     */
    private static final class FarmItemCursorLoader extends DatabaseCursorLoader {
        private String filterText;

        public FarmItemCursorLoader(Context context) {
            super(context);
        }

        public FarmItemCursorLoader(Context context, String filterText) {
            super(context);
            this.filterText = filterText;
        }

        /**
         * A null filterText loads every active item. Otherwise the name must contain the text, the
         * uids 'default' and 'none' are left out, only active rows are kept, and names are sorted
         * in a case-insensitive way.
         */
        @Override
        public Cursor loadInBackground() {
            FarmItemAdapter instance = FarmItemAdapter.getInstance();
            // The item adapter is stored in the inherited mDatabaseAdapter field before the query
            // runs.
            mDatabaseAdapter = instance;
            Cursor cursor;
            if (filterText != null) {
                // Single quotes are doubled so the filter text stays inside the SQL string literal
                cursor = instance.fetchFarmItems("name LIKE '%" + filterText.replaceAll("'", "''") + "%' AND uid <> 'default' AND uid <> 'none' AND active= 1", null, "name COLLATE NOCASE ASC");
            } else {
                cursor = instance.fetchAllActiveAnimalsPre();
            }
            // Only a non-null cursor is passed to registerContentObserver; a null result is
            // returned as it is.
            if (cursor != null) {
                registerContentObserver(cursor);
            }

            return cursor;
        }
    }
}
