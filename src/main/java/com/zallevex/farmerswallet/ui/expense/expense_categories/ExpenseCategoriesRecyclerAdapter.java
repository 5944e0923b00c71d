/*
 * Shows each expense category as a card and handles the actions for each row. The list activity
 * supplies a cursor of all categories and sets categoryListActivity, which dialogs, popups and
 * string lookups depend on. onBindViewHolder reloads each category by uid, fills in its name,
 * sub-category count and unsynced icon, and wires a click that opens the sub-category list. The
 * options popup offers delete, view and edit. Delete asks for confirmation, then removes the
 * category's expenses, its sub-categories and the category itself, and recreates the activity to
 * reload the list.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import model.ExpenseCategory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.ui.expense.expense_sub_categories.ExpenseSubCategoryListActivity;

import java.util.Objects;

import adapter.CursorRecyclerAdapter;

import util.AppUtils;

import sync.SyncStatus;

/**
 *  This class will be used by the {@link RecyclerView} in
 *  {@link ExpenseCategoryListActivity} to display the list of expense categories
 *  in the database.
 */
public class ExpenseCategoriesRecyclerAdapter extends CursorRecyclerAdapter<ExpenseCategoriesRecyclerAdapter.ItemViewHolder> {

    /**
     * Must be set by the owning activity before any row is bound, because it provides the dialog
     * and popup context and the resources used for the count text.
     */
    public ExpenseCategoryListActivity categoryListActivity;
    ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();
    ExpenseSubCategoryAdapter subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
    /**
     * Overwritten with the uid of each row as it is bound, so it holds the last bound row rather
     * than a selected one.
     */
    public String currentUid;
    public ExpenseCategoriesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    private void showDeleteDialog(final String uid) {
        Context context = categoryListActivity;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.title_new_delete_expense_category));
        dialog.setMessage(context.getString((R.string.message_delete_expense_category)));
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.confirm_delete_income, (dialogInterface, id) -> {
            deleteCategory(uid, dialogInterface, id);
        });

        dialog.setNegativeButton(
                R.string.cancel_delete_income,
                (dialogInterface, id) -> cancelDialog(dialogInterface, id));

        // Styling waits for the show listener because AlertDialog.getButton returns null until the
        // dialog has been shown.
        AlertDialog alertDialog = dialog.create();
        // Override default colors
        alertDialog.setOnShowListener(dialogInterface -> styleDialogButtons(context, dialogInterface));
        // Show it
        alertDialog.show();
    }

    private void deleteCategory(String uid, DialogInterface dialog, int id) {
        // Children are deleted first: the category's expenses, then its sub-categories, and only
        // then the category record.
        ExpenseAdapter.getInstance().deleteAllForExpenseCategory(uid);
        subCategoryAdapter.deleteAllForExpenseCategory(uid);
        categoryAdapter.deleteRecord(uid);
        // recreate rebuilds the list activity, whose onCreate fetches a fresh cursor, so the
        // deleted row disappears.
        categoryListActivity.recreate();
        dialog.cancel();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        // User cancelled the dialog
        dialog.cancel();
    }

    private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        AlertDialog alertDialogTemp = (AlertDialog) dialogInterface;
        Button negativeButton = alertDialogTemp.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertDialogTemp.getButton(DialogInterface.BUTTON_POSITIVE);

        // cancel button
        negativeButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        positiveButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        negativeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are 20 pixels on the left and right, and they are applied to the negative
        // button only.
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }

    private void onCategoryClick(String uid, View clickedView) {
        openSubCategories(uid);
    }

    /**
     * The cursor serves only as a check that the category still exists, and it is closed after the
     * launch. A missing category shows a toast instead.
     */
    private void openSubCategories(String uid) {
        Cursor model = categoryAdapter.getExpenseCategory(uid);
        if (model == null) {
            AppUtils.showToast("Category nolonger exists!");
            return;
        }
        Context context = WalletApplication.getAppContext();
        Intent intent = new Intent(context, ExpenseSubCategoryListActivity.class);
        intent.putExtra("expenseCategoryUid", uid);
        // The application context is not an activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppUtils.closeCursor(model);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // The list cursor supplies only the uid; the category itself is read again by uid through
        // getExpenseCategory.
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        currentUid = uid;
        Cursor model = categoryAdapter.getExpenseCategory(uid);
        // A uid with no stored category hides the row. Otherwise the row is set back to VISIBLE,
        // since a recycled view may have been hidden before.
        if (model != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            ExpenseCategory category = categoryAdapter.buildModelInstance(model);
            AppUtils.closeCursor(model);
            int subCategoryCount = subCategoryAdapter.getExpenseSubCategoryCount(uid);
            // categoryId holds the row's numeric id, which the popup actions convert back to a uid
            // with getUID.
            holder.categoryId = categoryAdapter.getID(uid);
            holder.name.setText(category.getName());
            // For example, 3 sub-categories show "(3) " followed by the items string, while 0
            // shows the no-sub-categories text.
            if (subCategoryCount == 0) {
                holder.itemsCount.setText(categoryListActivity.getResources().getString(R.string.no_sub_categories));
            } else {
                holder.itemsCount.setText("("+ subCategoryCount +") " + categoryListActivity.getResources().getString(R.string.items));
            }
            // The refresh icon appears only when the user has a role and the category's sync
            // status is anything other than SYNCED. Otherwise the icon is hidden, so a recycled
            // row does not keep it.
            if(WalletApplication.hasUserRole() && !category.getSyncStatus().equals(SyncStatus.SYNCED.name())) {
                try {
                    Objects.requireNonNull(holder.favoriteStatus).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(holder.favoriteStatus).setImageResource(R.drawable.ic_requires_refresh);
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                Objects.requireNonNull(holder.favoriteStatus).setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                onCategoryClick(uid, v);
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cardview_expense_category, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Converts the numeric row id back to a uid and opens CreateExpenseCategoryActivity with it as
     * the "expenseCategoryUid" extra, which puts that screen in edit mode. A uid with no stored
     * category only shows a toast.
     */
    public void editCategory(long id) {
        String expenseCategoryUid = categoryAdapter.getUID(id);
        Cursor model = categoryAdapter.getExpenseCategory(expenseCategoryUid);
        if (model == null) {
            AppUtils.showToast("Category no longer exists!");
            return;
        }
        Context context = WalletApplication.getAppContext();
        Intent intent = new Intent(context, CreateExpenseCategoryActivity.class);
        intent.putExtra("expenseCategoryUid", expenseCategoryUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppUtils.closeCursor(model);
    }

    public void confirmDelete(long id) {
        String uid = categoryAdapter.getUID(id);
        // When isNotNew returns true for the uid, deletion is refused with a toast. Only
        // categories for which it returns false reach the confirmation dialog.
        if (categoryAdapter.isNotNew(uid)) {
            AppUtils.showToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
            return;
        }
        showDeleteDialog(uid);
    }

    /**
     *  Cache of the children views for a name list item.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        @BindView(R.id.primary_text)
        TextView name;
        @BindView(R.id.secondary_text)
        TextView itemsCount;
        @BindView(R.id.favorite_status)
        ImageView favoriteStatus;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        /**
         * Set in onBindViewHolder. The popup actions rely on it referring to the category
         * currently bound to this holder.
         */
        long categoryId;
        public ItemViewHolder(View itemView) {
            super(itemView);

            // use ButterKnife for Object injection in the ViewHolder
            ButterKnife.bind(this, itemView);
            //noinspection ConstantConditions
            optionsMenu.setOnClickListener( v -> {
                // The options icon opens a popup whose item clicks come back to this holder's
                // onMenuItemClick.
                showPopupMenu(v);
            });
        }

        private void showPopupMenu(View v) {
            Context context = categoryListActivity;
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.getMenuInflater().inflate(R.menu.expense_category_context_menu,popupMenu.getMenu());
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.context_menu_delete:
                    confirmDelete(categoryId);
                    return true;
                case R.id.context_view:
                    String uid = categoryAdapter.getUID(categoryId);
                    // The view action opens sub-categories only when the uid looked up from
                    // categoryId passes AppUtils.isValidUid. Otherwise it does nothing, but it
                    // still consumes the click.
                    if (AppUtils.isValidUid(uid)) {
                        openSubCategories(uid);
                    }
                    return true;
                case R.id.context_menu_edit_income:
                    editCategory(categoryId);
                    return true;
                default:
                    return false;
            }
        }
    }
}
