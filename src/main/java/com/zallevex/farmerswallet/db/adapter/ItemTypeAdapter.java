/*
 * Maps rows of the item_types table to ItemType objects and back, and gives cursor lookups by uid,
 * a full listing in a caller-chosen order, and access to the row whose uid is 'default'.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ItemType;

import com.zallevex.farmerswallet.app.WalletApplication;

import util.AppUtils;

public class ItemTypeAdapter extends DatabaseAdapter<ItemType> {

	public ItemTypeAdapter(SQLiteDatabase db) {
		super(db, "item_types", new String[]{"name", "sync_status"});
	}

	public static ItemTypeAdapter getInstance() {
		return WalletApplication.getItemTypeAdapter();
	}

	@Override
	public void addRecord(ItemType source, UpdateMethod flags) {
		super.addRecord(source, flags);
	}

	@Override
	public ItemType buildModelInstance(Cursor c) {
		int nameIndex = c.getColumnIndexOrThrow("name");
		int idIndex = c.getColumnIndexOrThrow("uid");
		int syncStatusIndex = c.getColumnIndexOrThrow("sync_status");
		String name = c.getString(nameIndex);
		String id = c.getString(idIndex);
		String syncStatus = c.getString(syncStatusIndex);
		ItemType model = new ItemType(name);
		model.setUid(id);
		model.setSyncStatus(syncStatus);
		return model;
	}

	public Cursor fetchAllRecords(String sortBy) {
		return mDb.query(mTableName, null, null, null,
				null, null, sortBy);
	}


	public Cursor fetchFake() {
		// Looks up the single row stored under the fixed uid 'default'; returns it already on its
		// first row, or null with the cursor closed when that row is absent.
		Cursor cursor = mDb.query(mTableName, null, "uid = 'default'", null, null, null, null);
		if (cursor != null && cursor.moveToFirst())
			return cursor;
		AppUtils.closeCursor(cursor);
		return null;
	}
	public Cursor getItemType(String uid) {
		// Returns a cursor on its first row that the caller must close, or null when no row has
		// this uid.
		Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[] { uid },
				null, null, null);
		if (cursor != null && cursor.moveToFirst())
			return cursor;
		AppUtils.closeCursor(cursor);
		return null;
	}

	@Override
	protected SQLiteStatement setBindings(SQLiteStatement st, ItemType m) {
		st.clearBindings();
		// name and sync_status take positions 1 and 2, matching the constructor's column order,
		// and the uid follows at 3.
		st.bindString(1, m.getName());
		st.bindString(2, m.getSyncStatus());
		st.bindString(3, m.getUid());
		return st;
	}

}
