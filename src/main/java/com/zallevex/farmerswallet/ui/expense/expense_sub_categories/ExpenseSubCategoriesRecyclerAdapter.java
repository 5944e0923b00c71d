/*
 * Feeds sub-category rows from a cursor into a RecyclerView for ExpenseSubCategoryListActivity.
 * Each bound row reloads its record by uid and shows the name. For users with a role, it also
 * shows a refresh icon when the record is not SYNCED. Tapping a row, or choosing edit from its
 * popup menu, opens CreateExpenseSubCategoryActivity with both uids. A delete goes ahead only when
 * isNotNew returns false; after confirmation it removes the sub-category's expenses and then the
 * record, and recreates the host activity.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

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

import model.ExpenseSubCategoryRecord;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;

import java.util.Objects;

import adapter.CursorRecyclerAdapter;

import sync.SyncStatus;

import util.AppUtils;

public class ExpenseSubCategoriesRecyclerAdapter extends CursorRecyclerAdapter<ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder> {
    /**
     * Set by the list activity after construction; it serves as the context for popups and dialogs
     * and is recreated after a delete, so it must be set before any row menu opens.
     */
    public ExpenseSubCategoryListActivity activity;
    /**
     * Overwritten on every bind, so it holds the uid of whichever row was bound most recently.
     */
    public String lastUid;

    ExpenseSubCategoryAdapter subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();


    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        @BindView(R.id.favorite_status)
        ImageView favoriteStatus;
        @BindView(R.id.primary_text)
        TextView name;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        /**
         * The database row id of the bound record, set in onBindViewHolder; the menu actions turn
         * it back into a uid.
         */
        long subCategoryId;

        public ItemViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // requireNonNull fails at construction if the binding did not find the options icon.
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showContextMenu);
        }


        private void showContextMenu(View view) {
            PopupMenu popup = new PopupMenu(Objects.requireNonNull(activity), view);
            popup.setOnMenuItemClickListener(this);
            popup.getMenuInflater().inflate(R.menu.expense_category_context_menu, popup.getMenu());
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // The edit entry of the shared context menu carries the id
                // context_menu_edit_income.
                case R.id.context_menu_edit_income:
                    editSubCategory(subCategoryId);
                    return true;
                case R.id.context_menu_delete:
                    requestDelete(subCategoryId);
                    return true;
            }
            // Returning false for any other item lets the popup handle it as unconsumed.
            return false;
        }
    }

    private void confirmDelete(String subCategoryUid) {
        Context context = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.title_new_delete_expense_sub_category));
        dialogBuilder.setMessage(context.getString(R.string.message_delete_expense_sub_category));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.confirm_delete_income, (dialog, id) -> deleteSubCategory(subCategoryUid, dialog, id));
        dialogBuilder.setNegativeButton(R.string.cancel_delete_income, (dialog, id) -> cancelDelete(dialog, id));
        AlertDialog alertDialog = dialogBuilder.create();
        // The dialog's buttons exist only once it is shown, which is why styling runs in the show
        // listener and not before create.
        alertDialog.setOnShowListener((dialogInterface) -> styleDialogButtons(context, dialogInterface));
        alertDialog.show();
    }

    private void deleteSubCategory(String subCategoryUid, DialogInterface dialog, int id) {
        // The expenses under the sub-category are deleted before the sub-category record itself.
        ExpenseAdapter.getInstance().deleteAllForExpenseSubCategory(subCategoryUid);
        subCategoryAdapter.deleteRecord(subCategoryUid);
        // Recreating the activity re-runs its setup and reloads the list, so the deleted row
        // disappears immediately.
        activity.recreate();
        dialog.cancel();
    }

    private static void cancelDelete(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button n = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button p = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        n.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        p.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        n.setTextColor(context.getResources().getColor(R.color.bpWhite));
        p.setTextColor(context.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the negative button gets the 20-pixel left and right margins, which space it from
        // the positive button.
        layoutParams.setMargins(20, 0, 20, 0);
        n.setLayoutParams(layoutParams);
    }

    private void onItemClicked(String subCategoryUid, ExpenseSubCategoryRecord expenseSubCategoryRecord, View view) {
        openEditor(subCategoryUid, expenseSubCategoryRecord.getExpenseCategory().getUid());
    }

    private void openEditor(String subCategoryUid, String expenseCategoryUid) {
        // The record is checked again before launching, because it may have been removed since the
        // row was bound.
        Cursor expenseCategory = subCategoryAdapter.getExpenseSubCategory(subCategoryUid);
        if (expenseCategory == null) {
            AppUtils.showToast("No longer exists!");
        } else {
            // set up the intent
            Context context = WalletApplication.getAppContext();
            Intent i = new Intent(context, CreateExpenseSubCategoryActivity.class);
            i.putExtra("expenseSubCategoryUid", subCategoryUid);
            i.putExtra("expenseCategoryUid", expenseCategoryUid);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.closeCursor(expenseCategory);
            context.startActivity(i);
        }

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        lastUid = uid;

        // Each bind runs its own query by uid. If the record is gone, the row is hidden and keeps
        // its slot rather than being removed.
        Cursor cat = subCategoryAdapter.getExpenseSubCategory(uid);
        if (cat != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            ExpenseSubCategoryRecord record = subCategoryAdapter.buildModelInstance(cat);
            holder.subCategoryId = subCategoryAdapter.getID(uid);
            holder.name.setText(record.getName());
            // Any status other than SYNCED, for example EDITED or NOT_SYNCED, shows the refresh
            // icon, but only when hasUserRole is true; otherwise the icon is hidden.
            if (WalletApplication.hasUserRole() && !record.getSyncStatus().equals(SyncStatus.SYNCED.name())) {
                try {
                    Objects.requireNonNull(holder.favoriteStatus).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(holder.favoriteStatus).setImageResource(R.drawable.ic_requires_refresh);
                } catch (Exception e) {
                }
            } else {
                Objects.requireNonNull(holder.favoriteStatus).setVisibility(View.GONE);
            }
            // Set click listeners
            holder.itemView.setOnClickListener(view -> onItemClicked(uid, record, view));
            AppUtils.closeCursor(cat);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the layout.
        View v = inflater.inflate(R.layout.cardview_expense_category, parent, false);
        return new ExpenseSubCategoriesRecyclerAdapter.ItemViewHolder(v);
    }

    public ExpenseSubCategoriesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    public void editSubCategory(long id) {
        // The row id is turned back into a uid, and the record is loaded again to find its parent
        // category uid for the editor.
        String uid = subCategoryAdapter.getUID(id);
        Cursor subCategoryCursor = subCategoryAdapter.getExpenseSubCategory(uid);
        if (subCategoryCursor == null) {
            AppUtils.showToast("No longer exists!");
        } else {
            // set up the intent
            Context context = WalletApplication.getAppContext();
            ExpenseSubCategoryRecord expenseSubCategoryRecord = subCategoryAdapter.buildModelInstance(subCategoryCursor);
            Intent i = new Intent(context, CreateExpenseSubCategoryActivity.class);
            i.putExtra("expenseSubCategoryUid", uid);
            i.putExtra("expenseCategoryUid", expenseSubCategoryRecord.getExpenseCategory().getUid());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.closeCursor(subCategoryCursor);
            context.startActivity(i);
        }
    }

    public void requestDelete(long id) {
        String uid = subCategoryAdapter.getUID(id);
        // Deletion is blocked with a toast whenever isNotNew returns true; otherwise a
        // confirmation dialog is shown first.
        if (subCategoryAdapter.isNotNew(uid)) {
            AppUtils.showToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
        } else {
            confirmDelete(uid);
        }
    }
}
