/*
 * Stores expense sub-categories in the expense_sub_categories table, where each row points to a
 * parent through expense_category_id and carries a sync_status. Read methods return cursors that
 * the caller owns. buildModelInstance turns a row into a record and uses ExpenseCategoryAdapter to
 * attach the parent category. Server data comes in through two batch paths: insertOrUpdate upserts
 * models and marks them SYNCED, and deleteBulk removes sub-categories by uid after first clearing
 * their expenses through ExpenseAdapter. Each batch runs in one transaction, and its compiled
 * statements are closed in the finally block.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ExpenseSubCategoryRecord;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.DeleteModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseSubCategoryModel;

import java.util.List;

import util.AppUtils;

import sync.SyncStatus;

public class ExpenseSubCategoryAdapter extends DatabaseAdapter<ExpenseSubCategoryRecord> {

    public static final String TAG = "FarmItemAdapter";


    /**
     * Passes the base class the table name and the columns name, expense_category_id and
     * sync_status. uid is not in this list, but setBindings binds it as the fourth value.
     */
    public ExpenseSubCategoryAdapter(SQLiteDatabase db) {
        super(db, "expense_sub_categories", new String[] {"name", "expense_category_id", "sync_status"});
    }

    /**
     * Returns the shared adapter held by WalletApplication instead of creating one here.
     */
    public static ExpenseSubCategoryAdapter getInstance() {
        return WalletApplication.getExpenseSubCategoryAdapter();
    }

    @Override
    public void addRecord(ExpenseSubCategoryRecord modelInstance, UpdateMethod method) {
        super.addRecord(modelInstance, method);
    }

    @Override
    public ExpenseSubCategoryRecord buildModelInstance(Cursor cursor){
        String subCatName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String catId = cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();
        ExpenseSubCategoryRecord model = new ExpenseSubCategoryRecord();
        model.setName(subCatName);
        Cursor catCursor = categoryAdapter.getExpenseCategory(catId);
        if(catCursor != null) {
            model.setExpenseCategory(categoryAdapter.buildModelInstance(catCursor));
        }
        AppUtils.closeCursor(catCursor);
        model.setUid(uid);
        model.setSyncStatus(syncStatus);

        return model;
    }

    /**
     * Removes every sub-category under one category with a single delete. Unlike deleteBulk, it
     * does not remove the related expenses.
     */
    public void deleteAllForExpenseCategory(String expenseCategoryId) {
        String whereClause = "expense_category_id=?";
        mDb.delete(mTableName, whereClause, new String[] {String.valueOf(expenseCategoryId)});
    }

    @Override
    public void deleteBulk(List<DeleteModel> list) {
        String sql = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement compiledStatement = mDb.compileStatement(sql);
        try {
            mDb.beginTransaction();
            for (DeleteModel item : list) {
                ExpenseAdapter adapter = ExpenseAdapter.getInstance();
                adapter.deleteAllForExpenseSubCategory(item.getUid());
                setDeleteBindings(compiledStatement, item).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            compiledStatement.close();
        }
    }

    public Cursor fetchAllForCategory(String expenseCategoryId) {
        // Sorted by name ignoring case, so "apple" and "Banana" come out as apple, Banana.
        return mDb.query(mTableName, null, "expense_category_id = ?", new String[] {expenseCategoryId}, null, null, "name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor fetchAllRecords () {
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllRecords (String sortOrder) {
        // The caller's sortOrder is used as ORDER BY unchanged. A null value leaves the row order
        // unspecified.
        return mDb.query(mTableName, null, null,null, null, null, sortOrder);
    }
    public Cursor fetchAllRecords (String catId, String sortOrder) {
        return mDb.query(mTableName, null, "expense_category_id = ?", new String[] {catId},null, null, sortOrder);
    }

    public Cursor getExpenseSubCategory(String uid) {
        // A null uid returns null without running a query. A match returns the cursor already
        // moved to its first row, and the caller must close it. No match closes the cursor and
        // returns null.
        if(uid == null) {
            return null;
        }
        Cursor mCursor =
                mDb.query(mTableName, null, "uid = ?", new String[] {uid}, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor;
        }
        AppUtils.closeCursor(mCursor);
        return null;
    }

    public int getExpenseSubCategoryCount(String expenseCategoryId) {
        Cursor mCursor =
                mDb.query(mTableName, null, "expense_category_id = ?", new String[] {expenseCategoryId}, null, null, null);
        int count = 0;
        // getCount is read only after moveToFirst succeeds, so an empty result or a null cursor
        // gives 0. Three matching rows give 3.
        if (mCursor != null && mCursor.moveToFirst()) {
            count = mCursor.getCount();
        }
        AppUtils.closeCursor(mCursor);
        return count;
    }

    /**
     * Upserts server models. The UPDATE runs first, and when it changes 0 rows because the uid is
     * new, the INSERT runs with the same bindings. sync_status is always written as SYNCED.
     */
    public void insertOrUpdate(List<ExpenseSubCategoryModel> list) {
        String insertSql = "INSERT INTO " + mTableName + " (name, expense_category_id, sync_status, uid ) VALUES ( ? ,?,?,? )";
        String updateSql = "UPDATE " + mTableName + " set name=?, expense_category_id=?, sync_status=? where uid=?";
        SQLiteStatement insertStatement = mDb.compileStatement(insertSql);
        SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
        try {
            mDb.beginTransaction();
            for (ExpenseSubCategoryModel category : list) {
                long result = setSyncBindings(updateStatement,category).executeUpdateDelete();
                if(result == 0) setSyncBindings(insertStatement,category).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
    }


    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, ExpenseSubCategoryRecord category){
        stmt.clearBindings();
        stmt.bindString(1,category.getName());
        stmt.bindString(2,category.getExpenseCategory().getUid());
        stmt.bindString(3,category.getSyncStatus());
        stmt.bindString(4,category.getUid());
        return stmt;
    }

    /**
     * Uses the same slot layout as setBindings but fills it from a server model. It takes the
     * category id directly and forces the status to SYNCED.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, ExpenseSubCategoryModel category){
        stmt.clearBindings();
        stmt.bindString(1,category.getName());
        stmt.bindString(2, category.getExpenseCategoryId());
        stmt.bindString(3, SyncStatus.SYNCED.name());
        stmt.bindString(4,category.getUid());
        return stmt;
    }
}
