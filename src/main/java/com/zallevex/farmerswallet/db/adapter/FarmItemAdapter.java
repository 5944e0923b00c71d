/*
 * Stores farm items in farm_items, each with an active flag, an item type reference and a sync
 * status. Several queries treat the uids 'default' and 'none' specially. buildModelInstance
 * rebuilds an item and loads its ItemType through ItemTypeAdapter. Server batches come through
 * insertOrUpdate, which upserts rows and marks them SYNCED, and deleteBulk, which clears an item's
 * incomes, expenses and products through their adapters before removing the item.
 * updateActiveStatus sets a group of items back to active in one statement.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import model.FarmItem;
import model.ItemType;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.DeleteModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmItemModel;

import java.util.List;

import util.AppUtils;

import sync.SyncStatus;

public class FarmItemAdapter extends DatabaseAdapter<FarmItem> {

    public static final String TAG = "FarmItemAdapter";
    private volatile SQLiteStatement mReplaceStatement;

    /**
     * Passes the base class the table name and the columns name, active, item_type_id and
     * sync_status. setBindings binds uid last.
     */
    public FarmItemAdapter(SQLiteDatabase db) {
        super(db, "farm_items", new String[] { "name", "active", "item_type_id", "sync_status" });
    }

    public static FarmItemAdapter getInstance() {
        return WalletApplication.getFarmItemAdapter();
    }

    @Override
    public void addRecord(FarmItem modelInstance, UpdateMethod method) {
        super.addRecord(modelInstance, method);
    }

    @Override
    public FarmItem buildModelInstance(Cursor cursor){
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String active = cursor.getString(cursor.getColumnIndexOrThrow("active"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String itemTypeId = cursor.getString(cursor.getColumnIndexOrThrow("item_type_id"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        ItemTypeAdapter adapter = ItemTypeAdapter.getInstance();
        Cursor c = adapter.getItemType(itemTypeId);
        ItemType itemType = adapter.buildModelInstance(c);
        AppUtils.closeCursor(c);
        FarmItem model = new FarmItem();
        model.setName(name);
        model.setActive(Integer.parseInt(active));
        model.setItemType(itemType);
        model.setSyncStatus(syncStatus);
        model.setUid(uid);
        return model;
    }

    @Override
    public void deleteBulk(List<DeleteModel> list) {
        String sql = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement compiledStatement = mDb.compileStatement(sql);
        try {
            mDb.beginTransaction();
            for (DeleteModel item : list) {
                IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
                incomeAdapter.deleteAllForItem(item.getUid());
                ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
                expenseAdapter.deleteAllForItem(item.getUid());
                FarmProductAdapter productAdapter = FarmProductAdapter.getInstance();
                productAdapter.deleteAllForItem(item.getUid());
                setDeleteBindings(compiledStatement, item).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            compiledStatement.close();
        }
    }

    public Cursor fetchAllActiveAnimals(){
        // AND binds tighter than OR here. The query returns active items other than 'default',
        // plus the 'none' row whatever its active value.
        return mDb.query(mTableName, null, "active= 1 AND uid <> 'default' OR uid = 'none'", null, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllActiveAnimalsPre(){
        // Works like fetchAllActiveAnimals but leaves out both 'default' and 'none', so it returns
        // only active items with other uids.
        return mDb.query(mTableName, null, "active= 1 AND uid <> 'default' AND uid <> 'none'", null, null, null, "name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor fetchAllRecords () {
        // Unlike the sort-order overload, this version also returns the 'default' and 'none' rows.
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");

    }
    public Cursor fetchAllRecords (String sortOrder) {
        // Excludes 'default' and 'none'. sortOrder is used as given, and null leaves the order
        // unspecified.
        return mDb.query(mTableName, null, "uid <> 'default' AND uid <> 'none'", null, null, null, sortOrder);

    }

    public Cursor fetchFarmItems(String where, String[] whereArgs, String sortOrder) {
        // The where clause and its arguments come from the caller unchanged. Only a null sortOrder
        // is replaced, with case-insensitive name order.
        String orderBy = sortOrder == null ? "name COLLATE NOCASE ASC" : sortOrder;
        Log.v(LOG_TAG, "Fetching all items from db where " + where + " order by " + orderBy);
        return mDb.query("farm_items", null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchFake() {
        // Returns a cursor positioned on the row with uid 'none', which the caller reads and
        // closes. If no such row exists, it returns null.
        Cursor mCursor =
                mDb.query(mTableName, null, "uid = 'none'", null, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor;
        }
        AppUtils.closeCursor(mCursor);
        return null;
    }

    public Cursor getFarmItem(String uid) {
        // A null uid returns null at once. A found row is returned with the cursor on it, for the
        // caller to close. An empty result is closed here and null is returned.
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

    /**
     * The UPDATE by uid runs first. If it changes 0 rows, the uid is new, so the INSERT runs with
     * the same five bindings. All of this happens in one transaction, and every row written gets
     * sync_status SYNCED.
     */
    public void insertOrUpdate(List<FarmItemModel> list) {
        String replaceSql = "INSERT INTO " + mTableName + " (name, active, item_type_id, sync_status, uid ) VALUES ( ? ,?,?,?,? )";
        String updateSql = "UPDATE " + mTableName + " set name=?, active=?, item_type_id=?, sync_status=? where uid=?";
        SQLiteStatement replaceStatement = mDb.compileStatement(replaceSql);
        SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
        try {
            mDb.beginTransaction();
            for (FarmItemModel item : list) {
                long result = setSyncBindings(updateStatement,item).executeUpdateDelete();
                if(result == 0) setSyncBindings(replaceStatement,item).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            replaceStatement.close();
            updateStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, FarmItem item){
        stmt.clearBindings();
        stmt.bindString(1,item.getName());
        stmt.bindString(2,String.valueOf(item.getActive()));
        stmt.bindString(3,item.getItemType().getUid());
        stmt.bindString(4,item.getSyncStatus());
        stmt.bindString(5,item.getUid());
        return stmt;
    }
    /**
     * The server-model counterpart of setBindings. It binds active as a number, takes the item
     * type id directly and forces SYNCED.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, FarmItemModel item){
        stmt.clearBindings();
        stmt.bindString(1,item.getName());
        stmt.bindLong(2,item.getActive());
        stmt.bindString(3,item.getItemTypeId());
        stmt.bindString(4, SyncStatus.SYNCED.name());
        stmt.bindString(5,item.getUid());
        return stmt;
    }

    /**
     * Sets active to 1 for every uid in accounts with one statement. One placeholder is built per
     * uid, so three uids produce "UPDATE farm_items SET active = 1 WHERE uid IN (?,?,?);" with the
     * uids bound as arguments. Any exception is logged and not rethrown, so callers get no signal
     * that it failed.
     */
    public void updateActiveStatus(String[] accounts) {
        String replaceSql = "UPDATE %s SET %s = %d WHERE %s IN (%s);";
        try {
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < accounts.length; i++) {
                if (i > 0) placeholders.append(',');
                placeholders.append('?');
            }
            String formattedString = String.format(replaceSql, mTableName,"active",1,"uid",placeholders.toString());
            mDb.execSQL(formattedString, accounts);
        } catch (Exception ex) {
            Log.e("Error in transaction", ex.toString());
        }
    }

}
