/*
 * Stores farm products in farm_products, each tied to a farm item through farm_item_id and
 * carrying a sync status. buildModelInstance rebuilds a product and loads its FarmItem through
 * FarmItemAdapter, which in turn loads the item's type. Server data comes in through
 * insertOrUpdate, which upserts rows and marks them SYNCED, and deleteBulk, which removes a
 * product's incomes through IncomeAdapter before the product. getUnSyncedCount counts pending
 * products but only those under active items.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.FarmItem;
import model.FarmProduct;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.DeleteModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmProductModel;

import java.util.List;

import util.AppUtils;

import sync.SyncStatus;

public class FarmProductAdapter extends DatabaseAdapter<FarmProduct> {
    public static final String TAG = "FarmProductAdapter";

    /**
     * Passes the base class the table name and the columns name, farm_item_id and sync_status.
     * setBindings binds uid last.
     */
    public FarmProductAdapter(SQLiteDatabase db) {
        super(db, "farm_products", new String[] {"name", "farm_item_id", "sync_status"} );
    }

    public static FarmProductAdapter getInstance() {
        return WalletApplication.getFarmProductAdapter();
    }

    @Override
    public void addRecord(FarmProduct modelInstance, UpdateMethod method) {
        super.addRecord(modelInstance, method);
    }

    @Override
    public FarmProduct buildModelInstance(Cursor cursor){
        String prodName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String itemId = cursor.getString(cursor.getColumnIndexOrThrow("farm_item_id"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        FarmItemAdapter itemAdapter = FarmItemAdapter.getInstance();

        Cursor itemCursor = itemAdapter.getFarmItem(itemId);
        FarmItem farmItem = itemCursor == null ? null : itemAdapter.buildModelInstance(itemCursor);
        AppUtils.closeCursor(itemCursor);

        FarmProduct model = new FarmProduct();

        model.setName(prodName);
        model.setFarmItem(farmItem);
        model.setUid(uid);
        model.setSyncStatus(syncStatus);

        return model;
    }

    /**
     * Deletes every product of one item in a single statement. Unlike deleteBulk, it does not
     * touch incomes. FarmItemAdapter.deleteBulk calls this when it removes an item.
     */
    public void deleteAllForItem(String farmItemId) {
        String whereClause = "farm_item_id=?";
        mDb.delete(mTableName, whereClause, new String[] {String.valueOf(farmItemId)});
    }

    @Override
    public void deleteBulk(List<DeleteModel> list) {
        String sql = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement compiledStatement = mDb.compileStatement(sql);
        try {
            mDb.beginTransaction();
            for (DeleteModel item : list) {
                IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
                incomeAdapter.deleteAllForAProduct(item.getUid());
                setDeleteBindings(compiledStatement, item).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            compiledStatement.close();
        }
    }

    @Override
    public Cursor fetchAllRecords () {
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllRecords (String itemId) {

        // Returns the products of the given item plus the 'default' row, whichever item that row
        // belongs to. Results are sorted by name ignoring case.
        return mDb.query(mTableName, null, "farm_item_id= ? OR uid= 'default'", new String[] {String.valueOf(itemId)}, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllRecordsPre (String itemId) {
        // Excludes 'default', 'none' and any product whose name equals the localized
        // R.string.other text, so the name filter follows the app's current language.
        Context ctx = WalletApplication.getAppContext();
        return mDb.query(mTableName, null, "farm_item_id= ? AND uid<> 'default' AND uid<> 'none' AND name<> ?", new String[] {String.valueOf(itemId), ctx.getString(R.string.other)}, null, null, "name COLLATE NOCASE ASC");
    }

    public int getCountByFarmItem(String farmItemId) {

        Cursor mCursor = mDb.query(mTableName, null, "farm_item_id = ?", new String[] { farmItemId }, null, null, null);
        int count = 0;
        // Returns 0 when nothing matches. Otherwise it returns the row count, so four products
        // under the item give 4.
        if (mCursor != null && mCursor.moveToFirst()) {
            count = mCursor.getCount();
        }
        AppUtils.closeCursor(mCursor);
        return count;
    }

    public Cursor getFarmProduct(String uid) {
        // Returns the cursor moved to the matching row, for the caller to close. If the uid has no
        // row, the cursor is closed and null is returned.
        Cursor mCursor =
                mDb.query(mTableName, null, "uid = ?", new String[] {uid}, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor;
        }
        AppUtils.closeCursor(mCursor);
        return null;
    }

    @Override
    public int getUnSyncedCount() {
        // The inner join on farm_items drops products whose item is inactive or missing, so a
        // pending product under an inactive item is not counted. The status literal in the SQL
        // comes from SyncStatus.SYNCED.name().
        String sql = "select count(*) as count from "+mTableName+ " fp inner join farm_items fi on fp.farm_item_id= fi.uid where fi.active =1 and fp.sync_status <> '"+ SyncStatus.SYNCED.name()+"'";
        System.out.println(sql);
        Cursor c = mDb.rawQuery(sql,null);
        int count = 0;
        if (c!= null && c.moveToFirst()){
            // Reads the count alias defined in the SQL. A null cursor or an empty result leaves
            // the count at 0.
            count = c.getInt(c.getColumnIndexOrThrow("count"));
            System.out.println("Unsynced Products: "+ count);
        }
        AppUtils.closeCursor(c);
        return count;
    }

    /**
     * Tries the UPDATE by uid first. If it changes 0 rows, the product is new and the INSERT runs
     * with the same bindings. One transaction covers the whole list, and every row written gets
     * SYNCED.
     */
    public void insertOrUpdate(List<FarmProductModel> list) {
        String replaceSql = "INSERT INTO " + mTableName + " (name, farm_item_id, sync_status, uid ) VALUES ( ? ,?,?,? )";
        String updateSql = "UPDATE " + mTableName + " set name=?, farm_item_id=?, sync_status=? where uid=?";
        SQLiteStatement replaceStatement = mDb.compileStatement(replaceSql);
        SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
        try {
            mDb.beginTransaction();
            for (FarmProductModel product : list) {
                long result = setSyncBindings(updateStatement,product).executeUpdateDelete();
                if(result == 0) setSyncBindings(replaceStatement,product).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            replaceStatement.close();
            updateStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, FarmProduct product){
        stmt.clearBindings();
        stmt.bindString(1,product.getName());
        stmt.bindString(2,product.getFarmItem().getUid());
        stmt.bindString(3,product.getSyncStatus());
        stmt.bindString(4,product.getUid());
        return stmt;
    }
    /**
     * Fills the same slots from a server model, using its farm item id directly and forcing
     * SYNCED.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement stmt, FarmProductModel product){
        stmt.clearBindings();
        stmt.bindString(1,product.getName());
        stmt.bindString(2,product.getFarmItemId());
        stmt.bindString(3,SyncStatus.SYNCED.name());
        stmt.bindString(4,product.getUid());
        return stmt;
    }
}
