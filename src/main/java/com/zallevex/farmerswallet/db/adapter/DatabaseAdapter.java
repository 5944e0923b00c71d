package com.zallevex.farmerswallet.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.farmerswallet.service.server_response.DeleteModel;

import java.util.List;

import sync.SyncStatus;

/**
 * Base of the table adapters. columns are the columns a subclass binds in setBindings, in binding
 * order and without uid; uid is always bound last, at columns.length + 1.
 */
public abstract class DatabaseAdapter<Model> {

    protected static final String LOG_TAG = "DatabaseAdapter";

    protected final SQLiteDatabase mDb;
    protected final String mTableName;
    protected final String[] mColumns;

    /**
     * How addRecord writes a model: a new row, an update of the row with the model's uid, or an
     * insert that replaces a row with the same uid.
     */
    public enum UpdateMethod {
        insert, update, replace
    }

    public DatabaseAdapter(SQLiteDatabase db, String tableName, String[] columns) {
        this.mDb = db;
        this.mTableName = tableName;
        this.mColumns = columns;
    }

    public abstract Model buildModelInstance(Cursor c);

    protected abstract SQLiteStatement setBindings(SQLiteStatement stmt, Model model);

    public void addRecord(Model model, UpdateMethod updateMethod) {
        StringBuilder sql = new StringBuilder();
        if (updateMethod == UpdateMethod.update) {
            sql.append("UPDATE ").append(mTableName).append(" SET ");
            for (int i = 0; i < mColumns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(mColumns[i]).append(" = ?");
            }
            sql.append(" WHERE uid = ?");
        } else {
            sql.append(updateMethod == UpdateMethod.replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                    .append(mTableName).append(" (");
            for (String column : mColumns) {
                sql.append(column).append(", ");
            }
            sql.append("uid) VALUES (");
            for (int i = 0; i < mColumns.length; i++) {
                sql.append("?, ");
            }
            sql.append("?)");
        }
        SQLiteStatement statement = mDb.compileStatement(sql.toString());
        try {
            setBindings(statement, model).execute();
        } finally {
            statement.close();
        }
    }

    public Cursor fetchAllRecords() {
        return fetchAllRecords(null, null, null);
    }

    public Cursor fetchAllRecords(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchAllRecordsSync(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchAllSyncedRecordsIds(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, new String[]{"uid"}, where, whereArgs, null, null, orderBy);
    }

    /**
     * Marks the rows with these uids as SYNCED, in one transaction.
     */
    public void updateSynced(String[] uids) {
        ContentValues values = new ContentValues();
        values.put("sync_status", SyncStatus.SYNCED.name());
        mDb.beginTransaction();
        try {
            for (String uid : uids) {
                mDb.update(mTableName, values, "uid = ?", new String[]{uid});
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public boolean allRecordsSynced() {
        return getUnSyncedCount() == 0;
    }

    /**
     * Number of rows not yet on the server (NOT_SYNCED or EDITED).
     */
    public int getUnSyncedCount() {
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + mTableName + " WHERE sync_status <> ?",
                new String[]{SyncStatus.SYNCED.name()});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the rows with the uids of the list, in one transaction.
     */
    public void deleteBulk(List<DeleteModel> list) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName + " WHERE uid = ?");
        mDb.beginTransaction();
        try {
            for (DeleteModel model : list) {
                setDeleteBindings(statement, model).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    protected SQLiteStatement setDeleteBindings(SQLiteStatement statement, DeleteModel model) {
        statement.clearBindings();
        statement.bindString(1, model.getUid());
        return statement;
    }

    /**
     * Returns the uid of the row with this _id, or null when there is none.
     */
    public String getUID(long id) {
        Cursor c = mDb.query(mTableName, new String[]{"uid"}, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the _id of the row with this uid, or -1 when there is none.
     */
    public long getID(String uid) {
        Cursor c = mDb.query(mTableName, new String[]{"_id"}, "uid = ?", new String[]{uid},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * True when the row has been on the server, i.e. its sync status is not NOT_SYNCED.
     */
    public boolean isNotNew(String uid) {
        Cursor c = mDb.query(mTableName, new String[]{"sync_status"}, "uid = ?", new String[]{uid},
                null, null, null);
        try {
            return c.moveToFirst() && c.getString(0) != null
                    && !c.getString(0).equals(SyncStatus.NOT_SYNCED.name());
        } finally {
            c.close();
        }
    }

    public int updateRecord(String uid, ContentValues values) {
        return mDb.update(mTableName, values, "uid = ?", new String[]{uid});
    }

    public boolean deleteRecord(String uid) {
        return mDb.delete(mTableName, "uid = ?", new String[]{uid}) > 0;
    }

    public boolean deleteRecord(long id) {
        return mDb.delete(mTableName, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
