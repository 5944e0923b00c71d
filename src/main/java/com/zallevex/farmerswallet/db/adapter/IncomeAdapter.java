/*
 * Maps rows of the incomes table to Income objects and back, and runs the queries the rest of the
 * app uses for income lists, search, deletion, export, PDF and sheet reports, totals and bar
 * charts. Most report queries share one convention: when both dates are null the date filter is
 * dropped, and a farm item value of "none" drops the item filter. Results are mostly returned as
 * open Cursors that the caller must close. Rows arriving from the server are upserted in one
 * transaction and marked SYNCED, while local writes go through setBindings and the inherited
 * addRecord.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import model.FarmProduct;
import model.Income;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.models.IncomeModel;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

import enums.IncomeType;
import sync.SyncStatus;

public class IncomeAdapter extends DatabaseAdapter<Income> {

    private static final String TAG = "Income Adapter";

    public IncomeAdapter(SQLiteDatabase db) {
        // The nine column names appear in the same order as bind positions 1 to 9 in setBindings
        // and setSyncBindings, with uid bound last at position 10.
        super(db, "incomes",
                new String[]{"amount", "farm_product_id", "date", "notes", "type", "specified_name", "farm_item_uid",
                        "sync_status", "receipt_no"});
    }

    public static IncomeAdapter getInstance() {
        return WalletApplication.getIncomeAdapter();
    }

    @Override
    public void addRecord(Income source, UpdateMethod flags) {
        super.addRecord(source, flags);
    }

    @Override
    public Income buildModelInstance(Cursor c) {
        // Expects the cursor to already sit on a row and to expose every column below plus uid, so
        // a projection narrower than incomes.* (such as the aggregate queries here) makes
        // getColumnIndexOrThrow fail.
        int typeIndex = c.getColumnIndexOrThrow("type");
        int amountIndex = c.getColumnIndexOrThrow("amount");
        int specifiedNameIndex = c.getColumnIndexOrThrow("specified_name");
        int dateIndex = c.getColumnIndexOrThrow("date");
        int notesIndex = c.getColumnIndexOrThrow("notes");
        int productIndex = c.getColumnIndexOrThrow("farm_product_id");
        int farmItemIndex = c.getColumnIndexOrThrow("farm_item_uid");
        int syncStatusIndex = c.getColumnIndexOrThrow("sync_status");
        int receiptNoIndex = c.getColumnIndexOrThrow("receipt_no");

        String type = c.getString(typeIndex);
        double amount = c.getDouble(amountIndex);
        String specifiedName = c.getString(specifiedNameIndex);
        String date = c.getString(dateIndex);
        String notes = c.getString(notesIndex);
        String productUid = c.getString(productIndex);
        String farmItemUid = c.getString(farmItemIndex);
        String syncStatus = c.getString(syncStatusIndex);
        String receiptNo = c.getString(receiptNoIndex);

        // Each income row triggers its own farm product lookup, so building a list of n incomes
        // runs n extra queries; the lookup cursor is closed right after the product is built.
        FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
        Cursor cur = farmProductAdapter.getFarmProduct(productUid);
        FarmProduct farmProduct = farmProductAdapter.buildModelInstance(cur);
        AppUtils.closeCursor(cur);

        Income model = new Income(type, specifiedName, amount, notes, date, farmProduct, farmItemUid);
        model.setSyncStatus(syncStatus);
        model.setReceiptNo(receiptNo);
        model.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
        return model;
    }

    public void deleteAllForAProduct(String farmProductId) {
        String where = "farm_product_id = ?";
        mDb.delete(mTableName, where, new String[]{farmProductId});
    }

    public void deleteAllForItem(String itemUid) {
        String where = "farm_item_uid = ?";
        mDb.delete(mTableName, where, new String[]{itemUid});
    }

    /**
     * Only when both bounds are null is the whole table cleared; if just one is null, BETWEEN
     * against NULL matches no row and nothing is deleted.
     */
    public void deleteRecords(String startDate, String endDate) {
        if (startDate == null && endDate == null) {
            mDb.execSQL("DELETE FROM incomes");
        } else {
            String sql = "DELETE FROM incomes"
                    + " WHERE date BETWEEN ? AND ?";
            mDb.execSQL(sql, new Object[]{startDate, endDate});
        }
    }

    public Cursor fetchAllIncomes() {
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }

    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, "specified_name ASC");
    }

    public Cursor fetchAllRecords(String sortBy) {
        // Unlike the no-argument overload, this skips the row whose uid is 'default'.
        return mDb.query(mTableName, null, "uid <> 'default'", null, null, null, sortBy);
    }

    public Cursor fetchAllRecordsByPeriod(String startDate, String endDate) {
        // An empty string counts as missing here, and a single missing bound is enough to fall
        // back to every income, unlike the null-and-null check used by the report queries.
        if (AppUtils.isNullOrEmpty(startDate) || AppUtils.isNullOrEmpty(endDate)) {
            return fetchAllIncomes();
        }
        String where = "date BETWEEN ? AND ?";
        return mDb.query(mTableName, null, where, new String[]{startDate, endDate}, null, null, "date DESC");
    }

    public Cursor fetchIncomes(String where, String[] whereArgs, String orderBy) {
        // A null orderBy falls back to newest date first.
        if (orderBy == null) orderBy = "date DESC";
        Log.v(LOG_TAG, "Fetching all incomes from db where " + where + " order by " + orderBy);
        return mDb.query("incomes", null, where, whereArgs, null, null, orderBy);
    }

    /**
     * Returns uids only, oldest first; the caller loads each full record separately.
     */
    public Cursor fetchIncomesExport(String startDate, String endDate) {
        String sql;
        String[] args;
        if (startDate == null && endDate == null) {
            sql = "SELECT uid "
                    + " FROM incomes "
                    + " ORDER BY date ASC";
            args = null;
        } else {
            sql = "SELECT uid "
                    + " FROM incomes"
                    + " WHERE date BETWEEN ? AND ? "
                    + " ORDER BY date ASC";
            args = new String[]{startDate, endDate};
        }
        return mDb.rawQuery(sql, args);
    }

    public Cursor fetchIncomesFilter(String keyword) {
        // The keyword is wrapped in % so it matches anywhere; % or _ inside the keyword also act
        // as LIKE wildcards.
        String pattern = "%" + keyword + "%";
        // LEFT JOINs keep incomes that have no matching product or item, so they can still match
        // on their own name or notes; only e.* is selected so the cursor has exactly the columns
        // buildModelInstance reads.
        String sql = "SELECT e.*"
                + " FROM incomes e"
                + " LEFT JOIN farm_products p ON e.farm_product_id = p.uid"
                + " LEFT JOIN farm_items f ON e.farm_item_uid = f.uid"
                + " WHERE e.specified_name like ?"
                + " OR e.notes like ?"
                + " OR p.name like ?"
                + " OR f.name like ?"
                + " ORDER BY e.created_at DESC";
        return mDb.rawQuery(sql, new String[]{pattern, pattern, pattern, pattern});
    }

    public Cursor fetchIncomesPdf(String startDate, String endDate, String farmItemName) {
        String sql;
        String[] args;
        // "none" is the sentinel for all items; any other value is compared with farm_item_uid. A
        // null argument throws here before any query runs.
        boolean allItems = farmItemName.equals("none");
        if (startDate == null && endDate == null) {
            sql = "SELECT * "
                    + " FROM incomes"
                    + (allItems ? "" : " WHERE farm_item_uid= ? ")
                    + " ORDER BY date COLLATE NOCASE DESC";
            args = allItems ? null : new String[]{farmItemName};
        } else {
            sql = "SELECT * "
                    + " FROM incomes"
                    + " WHERE date BETWEEN ? AND ?"
                    + (allItems ? "" : " AND farm_item_uid= ? ")
                    + " ORDER BY date COLLATE NOCASE DESC";
            // Bind order follows placeholder order: start, end, then the item when one is
            // filtered.
            args = allItems ? new String[]{startDate, endDate} : new String[]{startDate, endDate, farmItemName};
        }
        return mDb.rawQuery(sql, args);
    }

    public Cursor fetchIncomesPerItem(String startDate, String endDate, String farmItemName) {
        String sql;
        String[] args;
        boolean allItems = farmItemName.equals("none");
        if (startDate == null && endDate == null) {
            // Yields one row per farm product with its summed amount; no product details are
            // joined.
            sql = "SELECT SUM (i.amount) AS total, i.farm_product_id AS farm_product_id "
                    + " FROM incomes i "
                    + (allItems ? "" : " WHERE farm_item_uid= ? ")
                    + " GROUP BY farm_product_id";
            args = allItems ? null : new String[]{farmItemName};
        } else {
            sql = "SELECT SUM (i.amount) AS total, i.farm_product_id AS farm_product_id "
                    + " FROM incomes i "
                    + " WHERE i.date BETWEEN ? AND ?"
                    + (allItems ? "" : " AND farm_item_uid= ? ")
                    + " GROUP BY farm_product_id";
            args = allItems ? new String[]{startDate, endDate} : new String[]{startDate, endDate, farmItemName};
        }
        return mDb.rawQuery(sql, args);
    }

    public Cursor fetchIncomesSheet(String startDate, String endDate, String farmItemName) {
        String sql;
        String[] args;
        boolean allItems = farmItemName.equals("none");
        if (startDate == null && endDate == null) {
            // Grouping happens by the joined item's uid, so incomes whose farm_item_uid matches no
            // farm_items row all fall into one group with null farm_item_id and farm_item.
            sql = "SELECT SUM (i.amount) AS total, item.uid AS farm_item_id, item.name AS farm_item "
                    + " FROM incomes i"
                    + " LEFT JOIN farm_items item ON i.farm_item_uid= item.uid"
                    + (allItems ? "" : " WHERE farm_item_uid= ? ")
                    + " GROUP BY farm_item_id"
                    + " ORDER BY farm_item COLLATE NOCASE ASC";
            args = allItems ? null : new String[]{farmItemName};
        } else {
            sql = "SELECT SUM (i.amount) AS total, item.uid AS farm_item_id, item.name AS farm_item "
                    + " FROM incomes i"
                    + " LEFT JOIN farm_items item ON i.farm_item_uid= item.uid"
                    + " WHERE i.date BETWEEN ? AND ?"
                    + (allItems ? "" : " AND farm_item_uid= ? ")
                    + " GROUP BY farm_item_id"
                    + " ORDER BY farm_item COLLATE NOCASE ASC";
            args = allItems ? new String[]{startDate, endDate} : new String[]{startDate, endDate, farmItemName};
        }
        return mDb.rawQuery(sql, args);
    }

    /**
     * Leaves out OTHER incomes so only item-linked income is summed per item uid; the enum name is
     * a fixed constant, so it is written into the SQL text rather than bound.
     */
    public Cursor fetchIncomesSheetForOnlyFarmItems(String startDate, String endDate) {
        String sql;
        if (startDate == null && endDate == null) {
            sql = "SELECT SUM (i.amount) AS total, i.farm_item_uid AS farm_item_id "
                    + "FROM incomes "
                    + " i WHERE i.type <> '" + IncomeType.OTHER.name() + "' "
                    + " GROUP BY farm_item_id";
        } else {
            sql = "SELECT SUM (i.amount) AS total, i.farm_item_uid AS farm_item_id "
                    + "FROM incomes i"
                    + " WHERE i.date BETWEEN ? AND ?"
                    + " AND i.type <> '" + IncomeType.OTHER.name() + "' "
                    + " GROUP BY farm_item_id";
            // The dated branch returns here with its two bound dates; the undated branch falls
            // through and runs with no arguments.
            return mDb.rawQuery(sql, new String[]{startDate, endDate});
        }
        return mDb.rawQuery(sql, null);
    }

    public Cursor fetchIncomesSheetForSummary(String startDate, String endDate, String farmItemUid) {
        String sql;
        String[] args;
        // Same per-item totals as fetchIncomesSheetForOnlyFarmItems, with the OTHER exclusion,
        // plus an optional single-item filter.
        boolean allItems = farmItemUid.equals("none");
        if (startDate == null && endDate == null) {
            sql = "SELECT SUM (i.amount) AS total, i.farm_item_uid AS farm_item_id "
                    + " FROM incomes i "
                    + " WHERE type <> '" + IncomeType.OTHER.name() + "' "
                    + (allItems ? "" : " AND farm_item_uid= ? ")
                    + " GROUP BY farm_item_id";
            args = allItems ? null : new String[]{farmItemUid};
        } else {
            sql = "SELECT SUM (i.amount) AS total, i.farm_item_uid AS farm_item_id "
                    + " FROM incomes i "
                    + " WHERE i.date BETWEEN ? AND ? "
                    + "AND type <> '" + IncomeType.OTHER.name() + "' "
                    + (allItems ? "" : " AND farm_item_uid= ? ")
                    + " GROUP BY farm_item_id";
            args = allItems ? new String[]{startDate, endDate} : new String[]{startDate, endDate, farmItemUid};
        }
        return mDb.rawQuery(sql, args);
    }

    /**
     * Complements the per-item queries: only OTHER incomes, summed per specified_name.
     */
    public Cursor fetchOtherIncomes(String startDate, String endDate) {
        String sql;
        if (startDate == null && endDate == null) {
            sql = "SELECT SUM (i.amount) AS total, i.specified_name AS specified_name "
                    + " FROM incomes i "
                    + " WHERE i.type= '" + IncomeType.OTHER.name() + "'  GROUP BY specified_name";
        } else {
            sql = "SELECT SUM (i.amount) AS total, i.specified_name AS specified_name "
                    + " FROM incomes i "
                    + " WHERE i.date BETWEEN ? AND ?"
                    + " AND  i.type= '" + IncomeType.OTHER.name() + "'"
                    + "  GROUP BY specified_name";
            return mDb.rawQuery(sql, new String[]{startDate, endDate});
        }
        return mDb.rawQuery(sql, null);
    }

    /**
     * On a hit the returned cursor is already on its first row and the caller must close it; a
     * null id or no match returns null, with any opened cursor closed first.
     */
    public Cursor getIncome(String id) {
        if (id != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor;
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    public double getIncomeTotal(String startDate, String endDate, String farmItem) {
        String sql;
        String[] args;
        // "none" means all items; otherwise the total is limited to one farm_item_uid.
        boolean allItems = farmItem.equals("none");
        if (startDate == null && endDate == null) {
            sql = "SELECT SUM(amount) AS total FROM incomes"
                    + (allItems ? "" : " WHERE farm_item_uid= ? ");
            args = allItems ? null : new String[]{farmItem};
        } else {
            sql = "SELECT SUM(amount) AS total FROM incomes"
                    + " WHERE date BETWEEN ? AND ?"
                    + (allItems ? "" : " AND farm_item_uid= ? ");
            args = allItems ? new String[]{startDate, endDate} : new String[]{startDate, endDate, farmItem};
        }
        Cursor cursor = mDb.rawQuery(sql, args);
        // An aggregate query always returns one row, but SUM over no matching incomes gives SQL
        // NULL rather than a number.
        if (cursor.moveToFirst()) {
            int col = cursor.getColumnIndexOrThrow("total");
            double result = cursor.getDouble(col);
            AppUtils.closeCursor(cursor);
            return result;
        }
        return 0;
    }

    public Cursor getIncomesBarChart(String startDate, String endDate, String farmItem) {

        // One row per month so that months without incomes still show up
        List<String> months = AppUtils.getMonthsBetween(startDate, endDate);
        List<String> args = new ArrayList<>(months);
        // For three months this builds "(select ? as month  union select ? as month  union select
        // ? as month  ) as t ", a derived table with one row per month.
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < months.size(); i++) {
            builder.append("select ?");
            builder.append(" as month  ");
            builder.append(i == months.size() - 1 ? ") as t " : " union ");
        }
        // The derived table is the left side of a LEFT JOIN, so a month with no income still
        // yields a row, with SUM giving NULL for it.
        String sql = "SELECT t.month as month_a, SUM(e.amount) AS total "
                + " FROM " + builder.toString() + " LEFT JOIN incomes e "
                + " on t.month= strftime('%Y-%m',e.date) AND e.date BETWEEN "
                + "? AND ? "
                + (farmItem.equals("none") ? "" : " AND farm_item_uid= ? ")
                + " group by t.month";
        // Arguments follow placeholder order: the month values first, then start and end, then the
        // item; three months with one item give six arguments.
        args.add(startDate);
        args.add(endDate);
        if (!farmItem.equals("none")) {
            args.add(farmItem);
        }

        return mDb.rawQuery(sql, args.toArray(new String[0]));
    }

    public Cursor getIncomesBarChartYearly(String startDate, String endDate, String farmItem) {

        // One row per year so that years without incomes still show up
        List<String> years = AppUtils.getYearsBetween(startDate, endDate);
        List<String> args = new ArrayList<>(years);
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < years.size(); i++) {
            builder.append("select ?");
            builder.append(" as month  ");
            builder.append(i == years.size() - 1 ? ") as t " : " union ");
        }

        String sql = "SELECT t.month as month_a, SUM(e.amount) AS total "
                + " FROM " + builder.toString() + " LEFT JOIN incomes e "
                + " on t.month= strftime('%Y',e.date) AND e.date BETWEEN "
                + "? AND ? "
                + (farmItem.equals("none") ? "" : " AND farm_item_uid= ? ")
                + " group by t.month";
        args.add(startDate);
        args.add(endDate);
        if (!farmItem.equals("none")) {
            args.add(farmItem);
        }

        return mDb.rawQuery(sql, args.toArray(new String[0]));
    }

    /**
     * Upserts by uid: an existing row is updated, otherwise a new one is inserted, and either way
     * the row is marked SYNCED.
     */
    public void insertOrUpdate(List<IncomeModel> incomeModels) {
        // The insert lists uid last, in the same order as the update's where uid=? clause, so one
        // binder fills both statements.
        final SQLiteStatement statement = mDb.compileStatement(
                "INSERT INTO " + mTableName
                        + " (amount, farm_product_id, "
                        + "date, notes, type, specified_name, farm_item_uid, sync_status, receipt_no, uid"
                        + " ) VALUES ( ? ,?,?,?,?,?,?,?,?,? )");

        final SQLiteStatement updateStatement = mDb.compileStatement(
                "UPDATE " + mTableName + " set "
                        + "amount=?, farm_product_id=?,"
                        + "date=?, notes=?, type=?, specified_name=?, farm_item_uid=?, sync_status=?,"
                        + "receipt_no=? where uid=?");
        try {
            // Both statements are compiled once and reused for every model, and the whole batch
            // runs in one transaction.
            mDb.beginTransaction();
            for (IncomeModel inc : incomeModels) {
                // getIncome is used only as an existence test; its positioned cursor is closed
                // once the update runs.
                Cursor cursor = getIncome(inc.getUid());
                if (cursor != null) {
                    setSyncBindings(updateStatement, inc).execute();
                    AppUtils.closeCursor(cursor);
                } else {
                    setSyncBindings(statement, inc).execute();
                }
            }
            mDb.setTransactionSuccessful();

        } finally {
            // If an exception skipped setTransactionSuccessful, endTransaction rolls the batch
            // back; both compiled statements are released either way.
            mDb.endTransaction();
            statement.close();
            updateStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement st, Income m) {
        // Clears earlier bindings so values from a previous use of the same statement don't carry
        // over.
        st.clearBindings();
        st.bindDouble(1, m.getAmount());
        // The income must have a farm product, since its uid is read here without a null check.
        st.bindString(2, m.getFarmProduct().getUid());
        st.bindString(3, m.getDate());
        st.bindString(4, m.getNotes());
        st.bindString(5, m.getType());
        st.bindString(6, m.getSpecifiedName());
        // bindString rejects null, so a missing farm item uid or receipt number is stored as an
        // empty string.
        st.bindString(7, m.getFarmItemUid() == null ? "" : m.getFarmItemUid());
        st.bindString(8, m.getSyncStatus());
        st.bindString(9, m.getReceiptNo() != null ? m.getReceiptNo() : "");
        st.bindString(10, m.getUid());
        return st;
    }

    /**
     * Fills the same ten positions as setBindings from a server IncomeModel, but always writes
     * SYNCED as the sync status whatever the model holds.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement st, IncomeModel m) {
        st.clearBindings();
        st.bindDouble(1, m.getAmount());
        st.bindString(2, m.getFarmProductId());
        st.bindString(3, m.getDate());
        st.bindString(4, m.getNotes());
        st.bindString(5, m.getType());
        st.bindString(6, m.getSpecifiedName());
        st.bindString(7, m.getFarmItemUid() == null ? "" : m.getFarmItemUid());
        st.bindString(8, SyncStatus.SYNCED.name());
        st.bindString(9, m.getReceiptNo() != null ? m.getReceiptNo() : "");
        st.bindString(10, m.getUid());
        return st;
    }
}
