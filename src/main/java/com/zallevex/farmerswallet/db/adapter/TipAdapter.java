/*
 * Maps rows of the tips table to TipModel objects and back, and offers a full listing in a
 * caller-chosen order, keyword search over title and message, and lookup by uid.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.TipModel;

import com.zallevex.farmerswallet.app.WalletApplication;

import util.AppUtils;

public class TipAdapter extends DatabaseAdapter<TipModel> {

    public TipAdapter(SQLiteDatabase db) {
        super(db, "tips", new String[]{"title", "message", "date"});
    }

    public static TipAdapter getInstance() {
        return WalletApplication.getTipAdapter();
    }

    @Override
    public void addRecord(TipModel source, UpdateMethod flags) {
        super.addRecord(source, flags);
    }

    @Override
    public TipModel buildModelInstance(Cursor c) {
        int titleIndex = c.getColumnIndexOrThrow("title");
        int messageIndex = c.getColumnIndexOrThrow("message");
        int dateIndex = c.getColumnIndexOrThrow("date");
        int idIndex = c.getColumnIndexOrThrow("uid");
        int seenIndex = c.getColumnIndexOrThrow("seen");

        String title = c.getString(titleIndex);
        String message = c.getString(messageIndex);
        String date = c.getString(dateIndex);
        String uid = c.getString(idIndex);
        int seen = c.getInt(seenIndex);

        TipModel model = new TipModel();
        model.setUid(uid);
        model.setTitle(title);
        model.setMessage(message);
        model.setDate(date);
        model.setSeen(seen);

        return model;
    }

    public Cursor fetchAllRecords(String sortBy) {
        return mDb.query(mTableName, null, null, null,
                null, null, sortBy);
    }

    public Cursor fetchNotesFilter(String keyword) {
        // The keyword is wrapped in % so it matches anywhere in the title or the message; LIKE
        // wildcards inside it are not escaped.
        String pattern = "%" + keyword + "%";
        String sql = "SELECT * "
                + " FROM tips"
                + " WHERE title like ?"
                + " OR message like ?";
        return mDb.rawQuery(sql, new String[]{pattern, pattern});
    }


    public Cursor getTip(String id) {
        // On a hit the returned cursor is already on its first row and must be closed by the
        // caller; otherwise the cursor is closed and null is returned.
        Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id},
                null, null, null);
        if (cursor != null && cursor.moveToFirst())
            return cursor;
        AppUtils.closeCursor(cursor);
        return null;
    }


    @Override
    protected SQLiteStatement setBindings(SQLiteStatement st, TipModel m) {
        st.clearBindings();
        // title, message and date take positions 1 to 3 in the constructor's column order, with
        // the uid last at 4; none of the four may be null for bindString.
        st.bindString(1, m.getTitle());
        st.bindString(2, m.getMessage());
        st.bindString(3, m.getDate());
        st.bindString(4, m.getUid());
        return st;
    }
}
