/*
 * Stores expense categories and keeps them consistent with expenses. deleteBulk removes each
 * category's expenses and sub-categories before the category row. insertOrUpdate merges server
 * categories by trying an UPDATE by uid and inserting only when no row changed. Both batches run
 * inside one transaction on this adapter's database, and merged rows are marked SYNCED.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ExpenseCategory;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.DeleteModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseCategoryModel;

import java.util.List;

import sync.SyncStatus;

import util.AppUtils;

public class ExpenseCategoryAdapter extends DatabaseAdapter<ExpenseCategory> {

    public ExpenseCategoryAdapter(SQLiteDatabase mDb) {
        super(mDb, "expense_categories", new String[]{"name", "sync_status"});
    }

    public static ExpenseCategoryAdapter getInstance() {
        return WalletApplication.getExpenseCategoryAdapter();
    }

    @Override
    public void addRecord(ExpenseCategory model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    /**
     * Reads name, uid and sync_status by column name, so the cursor must include all three, as the
     * full-row queries here do.
     */
    @Override
    public ExpenseCategory buildModelInstance(Cursor c) {
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String uid = c.getString(c.getColumnIndexOrThrow("uid"));
        String syncStatus = c.getString(c.getColumnIndexOrThrow("sync_status"));
        ExpenseCategory expenseCategory = new ExpenseCategory(name);
        expenseCategory.setUid(uid);
        expenseCategory.setSyncStatus(syncStatus);
        return expenseCategory;
    }

    /**
     * For each uid the order is: expenses, then sub-categories, then the category row itself. If
     * any step throws, this adapter's transaction ends without being marked successful.
     */
    @Override
    public void deleteBulk(List<DeleteModel> list) {
        String sql =
                "DELETE FROM " + mTableName + " where uid=?";

        SQLiteStatement deleteStatement = mDb.compileStatement(sql);

        try {
            mDb.beginTransaction();
            for (DeleteModel model : list) {
                ExpenseAdapter.getInstance().deleteAllForExpenseCategory(model.getUid());
                ExpenseSubCategoryAdapter.getInstance().deleteAllForExpenseCategory(model.getUid());
                setDeleteBindings(deleteStatement, model).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            deleteStatement.close();
        }
    }

    @Override
    public Cursor fetchAllRecords() {
        // Delegates to the three-argument overload with a case-insensitive name order, so "Barley"
        // sorts before "beans" despite its uppercase letter.
        return fetchAllRecords(null, null, "name" + " " + "COLLATE NOCASE" + " ASC");
    }

    public Cursor fetchAllRecords(String sortOrder) {
        return mDb.query(mTableName, null, null, null, null, null, sortOrder);
    }

    /**
     * Returns a cursor on the first match, or null after closing an empty one. The id must be
     * non-null, because a null selection argument makes the query throw IllegalArgumentException.
     */
    public Cursor getExpenseCategory(String expenseCategoryId) {
        String selection = "uid" +
                " = ?";
        Cursor c = mDb.query(
                mTableName, null, selection,
                new String[]{expenseCategoryId}, null,
                null, null);
        if (c != null && c.moveToFirst()) {
            return c;
        }
        AppUtils.closeCursor(c);
        return null;
    }

    public void insertOrUpdate(List<ExpenseCategoryModel> list) {

        String sql =
                "INSERT INTO " + mTableName +
                        " (" +
                        "name, " +
                        "sync_status, " +
                        "uid" +
                        " ) VALUES ( ? ,?,? )";
        SQLiteStatement stmt = mDb.compileStatement(sql);

        String updateStatement =
                "UPDATE " + mTableName + " set " +
                        "name=?, " +
                        "sync_status=? " +
                        "where uid=?";
        SQLiteStatement update = mDb.compileStatement(updateStatement);

        try {
            mDb.beginTransaction();
            for (ExpenseCategoryModel model : list) {
                // executeUpdateDelete returns how many rows changed, and 0 means the uid is new,
                // so the insert runs. For example, a known uid updates one row and the insert is
                // skipped.
                int row = setSyncBindings(update, model).executeUpdateDelete();
                if (row == 0) {
                    setSyncBindings(stmt, model).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            stmt.close();
            update.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, ExpenseCategory model) {
        statement.clearBindings();
        statement.bindString(1, model.getName());
        statement.bindString(2, model.getSyncStatus());
        statement.bindString(3, model.getUid());
        return statement;
    }

    /**
     * Uses the same positions as setBindings, which fit both the insert and the update since uid
     * comes last in each. SYNCED is always bound as the status.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement statement, ExpenseCategoryModel model) {
        statement.clearBindings();
        statement.bindString(1, model.getName());
        statement.bindString(2, SyncStatus.SYNCED.name());
        statement.bindString(3, model.getUid());
        return statement;
    }

}
