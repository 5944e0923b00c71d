/*
 * Maps rows of the reminders table to ReminderModel objects and back, and offers a full listing in
 * a caller-chosen order, keyword search over title and message, and lookup by uid. Every column is
 * stored and read as text except next_fire_time, which is kept as a long.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.ReminderModel;

import com.zallevex.farmerswallet.app.WalletApplication;

import util.AppUtils;

public class ReminderAdapter extends DatabaseAdapter<ReminderModel> {

    public ReminderAdapter(SQLiteDatabase db) {
        // These nine columns line up with bind positions 1 to 9 in setBindings, with the uid bound
        // last at position 10.
        super(db, "reminders",
                new String[]{"date", "title", "message", "time", "repeat", "repeat_no", "repeat_type", "active",
                        "next_fire_time"});
    }

    public static ReminderAdapter getInstance() {
        return WalletApplication.getReminderAdapter();
    }

    @Override
    public void addRecord(ReminderModel source, UpdateMethod flags) {
        super.addRecord(source, flags);
    }

    @Override
    public ReminderModel buildModelInstance(Cursor c) {
        int dateIndex = c.getColumnIndexOrThrow("date");
        int titleIndex = c.getColumnIndexOrThrow("title");
        int messageIndex = c.getColumnIndexOrThrow("message");
        int timeIndex = c.getColumnIndexOrThrow("time");
        int repeatIndex = c.getColumnIndexOrThrow("repeat");
        int repeatNoIndex = c.getColumnIndexOrThrow("repeat_no");
        int repeatTypeIndex = c.getColumnIndexOrThrow("repeat_type");
        int activeIndex = c.getColumnIndexOrThrow("active");
        int idIndex = c.getColumnIndexOrThrow("uid");
        int nextFireTimeIndex = c.getColumnIndexOrThrow("next_fire_time");

        String date = c.getString(dateIndex);
        String title = c.getString(titleIndex);
        String message = c.getString(messageIndex);
        String time = c.getString(timeIndex);
        String repeat = c.getString(repeatIndex);
        String repeatNo = c.getString(repeatNoIndex);
        String repeatType = c.getString(repeatTypeIndex);
        String active = c.getString(activeIndex);
        String uid = c.getString(idIndex);
        long nextFireTime = c.getLong(nextFireTimeIndex);

        ReminderModel model = new ReminderModel();
        model.setUid(uid);
        model.setTitle(title);
        model.setMessage(message);
        model.setDate(date);
        model.setTime(time);
        model.setRepeat(repeat);
        model.setRepeatNo(repeatNo);
        model.setRepeatType(repeatType);
        model.setActive(active);
        model.setNextFireTime(nextFireTime);

        return model;
    }

    public Cursor fetchAllRecords(String sortBy) {
        return mDb.query(mTableName, null, null, null,
                null, null, sortBy);
    }

    public Cursor fetchRemindersFilter(String keyword) {
        // The keyword is wrapped in % so it matches anywhere in the title or the message; % or _
        // inside it also act as LIKE wildcards.
        String pattern = "%" + keyword + "%";
        String sql = "SELECT * "
                + " FROM reminders"
                + " WHERE title like ?"
                + " OR message like ?";
        return mDb.rawQuery(sql, new String[]{pattern, pattern});
    }


    public Cursor getReminder(String id) {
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
    protected SQLiteStatement setBindings(SQLiteStatement st, ReminderModel m) {
        st.clearBindings();
        // Each of these getters must return a non-null string, because bindString rejects null.
        st.bindString(1, m.getDate());
        st.bindString(2, m.getTitle());
        st.bindString(3, m.getMessage());
        st.bindString(4, m.getTime());
        st.bindString(5, m.getRepeat());
        st.bindString(6, m.getRepeatNo());
        st.bindString(7, m.getRepeatType());
        st.bindString(8, m.getActive());
        // next_fire_time is bound as a long to match the getLong read in buildModelInstance.
        st.bindLong(9, m.getNextFireTime());
        st.bindString(10, m.getUid());
        return st;
    }
}
