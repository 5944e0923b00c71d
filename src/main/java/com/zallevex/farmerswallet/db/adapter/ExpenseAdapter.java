/*
 * Maps rows of the expenses table to Expense objects and back, and runs the SQL behind expense
 * lists, searches, exports, totals per item, category or name, and monthly or yearly chart series.
 * Most report queries share one shape. When both start and end are null they cover every row;
 * otherwise they add a date BETWEEN filter. An item id of "none" drops the item filter. Server
 * data enters through insertOrUpdate, which looks each uid up with getExpense, then updates or
 * inserts inside one transaction, marking every written row SYNCED through setSyncBindings.
 */
package com.zallevex.farmerswallet.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import model.Expense;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseModel;

import java.util.List;

import util.AppUtils;

import enums.ExpenseType;
import sync.SyncStatus;

/**
 * The table name "expenses" and its ten value columns are handed to DatabaseAdapter. The uid
 * column is read and bound separately by the methods below.
 */
public class ExpenseAdapter extends DatabaseAdapter<Expense> {
    private static final String TAG = "Expense Adapter";

    public ExpenseAdapter(SQLiteDatabase mDb) {
        super(mDb, "expenses", new String[]{
                "amount", "name",
                "date", "notes", "type",
                "farm_item_id", "expense_category_id",
                "expense_sub_category_id", "sync_status",
                "receipt_no"});
    }

    /**
     * Returns the adapter supplied by WalletApplication. Other adapters use it to reach expense
     * rows, as ExpenseCategoryAdapter.deleteBulk does.
     */
    public static ExpenseAdapter getInstance() {
        return WalletApplication.getExpenseAdapter();
    }

    @Override
    public void addRecord(Expense model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    /**
     * Reads every value column plus uid by name, so it works with any cursor that selects all
     * columns, such as those from fetchAllExpenses, fetchExpensesPdf or getExpense. The aggregate
     * cursors from the sheet and total queries lack these columns, and getColumnIndexOrThrow would
     * throw IllegalArgumentException on them.
     */
    @Override
    public Expense buildModelInstance(Cursor c) {
        String type = c.getString(c.getColumnIndexOrThrow("type"));
        double amount = c.getDouble(c.getColumnIndexOrThrow("amount"));
        String expenseName = c.getString(c.getColumnIndexOrThrow("name"));
        String expenseDate = c.getString(c.getColumnIndexOrThrow("date"));
        String expenseNotes = c.getString(c.getColumnIndexOrThrow("notes"));
        String itemId = c.getString(c.getColumnIndexOrThrow("farm_item_id"));
        String categoryId = c.getString(c.getColumnIndexOrThrow("expense_category_id"));
        String subCategoryId = c.getString(c.getColumnIndexOrThrow("expense_sub_category_id"));
        String syncStatus = c.getString(c.getColumnIndexOrThrow("sync_status"));
        String receiptNo = c.getString(c.getColumnIndexOrThrow("receipt_no"));

        // The constructor takes type, name, amount, notes, date and item id in that order, which
        // differs from the column order. The remaining fields are set afterwards through setters.
        Expense expense = new Expense(
                type, expenseName, amount,
                expenseNotes, expenseDate, itemId);
        expense.setExpenseCategoryId(categoryId);
        expense.setExpenseSubCategoryId(subCategoryId);

        expense.setSyncStatus(syncStatus);
        expense.setReceiptNo(receiptNo);
        expense.setUid(c.getString(c.getColumnIndexOrThrow("uid")));

        return expense;
    }

    /**
     * Removes every expense filed under the given category. ExpenseCategoryAdapter.deleteBulk
     * calls it before deleting the category row itself.
     */
    public void deleteAllForExpenseCategory(String categoryId) {
        String whereClause = "expense_category_id" + "=?";
        mDb.delete(mTableName, whereClause, new String[]{categoryId});
    }

    /**
     * The argument is matched against expense_sub_category_id, so this removes all expenses of one
     * sub-category.
     */
    public void deleteAllForExpenseSubCategory(String categoryId) {
        String whereClause = "expense_sub_category_id" + "=?";
        mDb.delete(mTableName, whereClause, new String[]{categoryId});
    }

    public void deleteAllForItem(String itemId) {
        String whereClause = "farm_item_id" + "=?";
        mDb.delete(mTableName, whereClause, new String[]{itemId});
    }

    /**
     * With both bounds null the whole table is emptied. Otherwise rows whose date text lies
     * between the bounds are deleted, and BETWEEN includes both ends. The bounds are passed as
     * bound arguments, so they must use the same text format as the stored dates for the string
     * comparison to hold.
     */
    public void deleteRecords(String startDate, String endDate) {
        if (startDate == null && endDate == null) {
            //SqlLite does not implement truncate.
            mDb.execSQL("DELETE FROM expenses");
        } else {
            mDb.execSQL("DELETE FROM expenses WHERE date BETWEEN ? AND ?",
                    new Object[]{String.valueOf(startDate), String.valueOf(endDate)});
        }
    }

    /**
     * Returns every expense, newest date first. fetchAllRecordsByPeriod also falls back to this
     * query.
     */
    public Cursor fetchAllExpenses() {
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }

    /**
     * Returns every row ordered by name. Unlike the one-argument overload, it does not skip the
     * row whose uid is 'default'.
     */
    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, "name ASC");
    }

    public Cursor fetchAllRecords(String sortOrder) {
        // Excludes the single row whose uid is the literal 'default'. A null sortOrder leaves the
        // row order to SQLite.
        String selection = "uid <> 'default'";
        return mDb.query(mTableName, null, selection, null, null, null, sortOrder);
    }

    public Cursor fetchAllRecordsByPeriod(String start, String end) {
        // A null or empty bound on either side drops the date filter entirely rather than making
        // the range open-ended.
        if (AppUtils.isNullOrEmpty(start) || AppUtils.isNullOrEmpty(end)) {
            return fetchAllExpenses();
        } else {
            String selection = "date BETWEEN '" + start + "' AND '" + end + "'";
            String order = "date DESC";
            return mDb.query(mTableName, null, selection, null, null,
                    null,
                    order);
        }
    }

    /**
     * Free-form query: the caller supplies the WHERE text with ? placeholders plus their
     * arguments. A null sortOrder becomes newest date first.
     */
    public Cursor fetchExpenses(String selection, String[] selectionArgs, String sortOrder) {
        String tableName = "expenses";
        if (sortOrder == null) {
            sortOrder = "date DESC";
        }
        return mDb.query(tableName, null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns only the uid column, ordered by ascending date, so the caller can walk the list and
     * load each expense by uid.
     */
    public Cursor fetchExpensesExport(String start, String end) {
        String query;
        if (start == null && end == null) {
            query = "SELECT uid " +
                    " FROM expenses " +
                    " ORDER BY date ASC";
        } else {
            query = "SELECT uid " +
                    " FROM expenses" +
                    " WHERE date BETWEEN '" + start + "' AND '" + end + "' " +
                    " ORDER BY date ASC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Sums amounts per farm item, counting only ITEM-type expenses. The result has the columns
     * total and farm_item_id, with one row per distinct item id.
     */
    public Cursor fetchExpensesExportFarmItem(String start, String end) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.farm_item_id AS farm_item_id " +
                    "FROM expenses e " +
                    "WHERE e.type= '" + ExpenseType.ITEM.name() + "' " +
                    " GROUP BY farm_item_id";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.farm_item_id AS farm_item_id " +
                    "FROM expenses e " +
                    "WHERE e.date BETWEEN '" + start + "' AND '" + end + "' " +
                        "AND e.type= '" + ExpenseType.ITEM.name() + "' " +
                    " GROUP BY farm_item_id";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * The LEFT JOINs keep expenses whose item, category or sub-category has no matching row, so a
     * match on the expense's own name or notes still returns it. LIKE with %text% finds the text
     * anywhere and ignores ASCII case. For example, searching "seed" matches an expense whose
     * notes are "maize seeds".
     */
    public Cursor fetchExpensesFilter(String _search) {
        String query = "SELECT e.* " +
                "FROM expenses e" +
                " LEFT JOIN farm_items i" +
                " ON e.farm_item_id = i.uid " +
                " LEFT JOIN expense_categories ec " +
                " ON e.expense_category_id = ec.uid " +
                " LEFT JOIN expense_sub_categories esc " +
                " ON e.expense_sub_category_id = esc.uid " +
                " WHERE e.name like ? " +
                "OR e.notes like ? " +
                "OR i.name like ? " +
                "OR ec.name like ? " +
                "OR esc.name like ? " +
                "ORDER BY e.created_at DESC";

        // the search text is bound as an argument so quotes in it cannot break the query
        String pattern = "%" + _search + "%";
        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern});
    }

    /**
     * Returns full expense rows for a PDF report. item_id must be non-null because equals is
     * called on it, and "none" leaves out the farm item filter. Dates sort as case-insensitive
     * text, newest first.
     */
    public Cursor fetchExpensesPdf(String start, String end, String item_id) {
        String query;
        if (start == null && end == null) {
            query = "SELECT *" +
                    " FROM expenses" +
                    (!item_id.equals("none") ? " WHERE farm_item_id= '" +
                            item_id + "' " : " ") +
                    " ORDER BY date " + "COLLATE NOCASE" + " DESC";
        } else {
            query = "SELECT *" +
                    " FROM expenses" +
                    " WHERE date BETWEEN '" + start + "' AND '" + end + "'" +
                    (!item_id.equals("none") ? " AND farm_item_id= '" +
                            item_id + "' " : " ") +
                    " ORDER BY date " + "COLLATE NOCASE" + " DESC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Sums amounts per expense name. The result column called farm_item_id holds e.name, so
     * callers reading it receive names, and rows are ordered by those names.
     */
    public Cursor fetchExpensesPerItem(String start, String end, String item_id) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, e.name AS farm_item_id " +
                    " FROM expenses e " +
                    (!item_id.equals("none") ? " WHERE farm_item_id" +
                            "= '" + item_id + "' " : "") +
                    " GROUP BY e.name ORDER BY farm_item_id ASC ";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, e.name AS farm_item_id " +
                    " FROM expenses e " +
                    " WHERE e.date BETWEEN '" + start + "' AND '"
                    + end + "'" +
                    (!item_id.equals("none") ? " AND farm_item_id" +
                            "= '" + item_id + "' " : "") +
                    " GROUP BY e.name ORDER BY farm_item_id ASC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns per farm item totals for ITEM-type expenses, taking item names from farm_items. The
     * LEFT JOIN yields a null farm_item when the item row is gone. Both branches always keep the
     * type filter, and a specific item_id narrows the result to at most one group.
     */
    public Cursor fetchExpensesSheet(String start, String end, String item_id) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " + "item.uid AS farm_item_id, " +
                    "item.name AS farm_item " +
                    " FROM expenses e" +
                    " LEFT JOIN farm_items item" +
                    " ON e.farm_item_id= item.uid" +
                    (item_id.equals("none") ? " WHERE type= '" +
                            ExpenseType.ITEM.name() + "' " : " WHERE farm_item_id" +
                            "= '" + item_id + "' AND type= '" +
                            ExpenseType.ITEM.name() + "' ") +
                    " GROUP BY farm_item_id ORDER BY farm_item " + "COLLATE NOCASE" + " ASC";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "item.uid AS farm_item_id, " +
                    "item.name AS farm_item " +
                    " FROM expenses e" +
                    " LEFT JOIN farm_items item" +
                    " ON e.farm_item_id= item.uid " +
                    "WHERE e.date BETWEEN '" + start + "' AND '" + end + "'" +
                    (item_id.equals("none") ? " AND type= '" +
                            ExpenseType.ITEM.name() + "' " : " AND farm_item_id" +
                            "= '" + item_id + "' AND type= '" +
                            ExpenseType.ITEM.name() + "' ") +
                    " GROUP BY farm_item_id ORDER BY " + "farm_item" + " " +
                    "COLLATE NOCASE" + " ASC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns per category totals for CATEGORY-type expenses, in the columns total and
     * category_id.
     */
    public Cursor fetchExpensesSheetCategories(String start, String end) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.expense_category_id AS category_id " +
                    " FROM expenses e " +
                    " WHERE type= '" +
                    ExpenseType.CATEGORY.name() + "' " +
                    " GROUP BY category_id";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.expense_category_id AS category_id " +
                    " FROM expenses e " +
                    " WHERE e.date BETWEEN '" + start + "' AND '" + end + "'" +
                    " AND type= '" +
                    ExpenseType.CATEGORY.name() + "' " +
                    " GROUP BY category_id";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Works like fetchExpensesExportFarmItem but adds an optional itemUid filter. itemUid must be
     * non-null, and "none" keeps every item.
     */
    public Cursor fetchExpensesSheetForSummaryFarmItems(String start, String end, String itemUid) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.farm_item_id AS farm_item_id " +
                    " FROM expenses e  " +
                    " WHERE e.type = '" +
                    ExpenseType.ITEM.name() + "' " +
                    (!itemUid.equals("none") ? " AND farm_item_id" +
                            "= '" + itemUid + "' " : " ") +
                    " GROUP BY farm_item_id";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.farm_item_id AS farm_item_id " +
                    " FROM expenses e  " +
                    " WHERE e.type = '" +
                    ExpenseType.ITEM.name() + "' " + " AND e." +
                    "date" +
                    " BETWEEN '" + start + "' AND '" + end + "'" +
                    (!itemUid.equals("none") ? " AND farm_item_id" +
                            "= '" + itemUid + "' " : " ") +
                    " GROUP BY farm_item_id";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns totals for GENERAL-type expenses grouped by name. GROUP BY uses SQLite's default
     * binary collation, so names that differ only in case form separate rows, even though the
     * sorting ignores case.
     */
    public Cursor fetchExpensesSheetOthers(String start, String end) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.name AS name " +
                    " FROM expenses e " +
                    " WHERE type= '" +
                    ExpenseType.GENERAL.name() + "' " +
                    " GROUP BY name ORDER BY name " +
                    "COLLATE NOCASE" + " ASC";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.name AS name " +
                    " FROM expenses e " +
                    " WHERE e.date BETWEEN '" + start + "' AND '" + end + "'" +
                    " AND type= '" +
                    ExpenseType.GENERAL.name() + "' " +
                    " GROUP BY name ORDER BY name " +
                    "COLLATE NOCASE" + " ASC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns sub-category totals of CATEGORY-type expenses inside the given category, in the
     * columns total and sub_category_id.
     */
    public Cursor fetchExpensesSheetSubCategories(String start, String end, String categoryId) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.expense_sub_category_id" +
                    " AS sub_category_id " +
                    " FROM expenses e " +
                    " WHERE type= '" +
                    ExpenseType.CATEGORY.name() + "'" +
                    " AND expense_category_id" +
                    "= '" + categoryId + "' " +
                    " GROUP BY " + "sub_category_id";
        } else {
            query = "SELECT SUM " +
                    "(e.amount) " +
                    "AS total, " +
                    "e.expense_sub_category_id" +
                    " AS sub_category_id " +
                    " FROM expenses e " +
                    " WHERE e.date BETWEEN '" + start + "' AND '" + end + "'" +
                    " AND type= '" +
                    ExpenseType.CATEGORY.name() + "'" +
                    " AND expense_category_id" +
                    "= '" + categoryId + "' " +
                    " GROUP BY " + "sub_category_id";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Groups the same way as fetchExpensesSheetOthers, but the name column is called
     * specified_name and the ordering uses the default binary collation. As a result, names
     * starting with an uppercase letter sort before lowercase ones.
     */
    public Cursor fetchOtherExpenses(String start, String end) {
        String query;
        if (start == null && end == null) {
            query = "SELECT SUM (e.amount) AS total, " +
                    "e.name AS specified_name " +
                    " FROM expenses e " +
                    " WHERE e.type= '" + ExpenseType.GENERAL.name() + "' " +
                    " GROUP BY specified_name ORDER BY specified_name ASC";
        } else {
            query = "SELECT SUM (i.amount) AS total, " +
                    "i.name AS specified_name " +
                    " FROM expenses i " +
                    " WHERE i.date BETWEEN '" + start + "' AND '" + end + "'" +
                    " AND  i.type= '" + ExpenseType.GENERAL.name() + "' " +
                    " GROUP BY specified_name ORDER BY specified_name ASC";
        }
        return mDb.rawQuery(query, null);
    }

    /**
     * Returns a cursor already positioned on its first row, or null when uid is null or no row
     * matches. On a hit the caller owns the cursor and must close it. insertOrUpdate uses the null
     * result to decide between insert and update.
     */
    public Cursor getExpense(String uid) {
        if (uid == null) {
            return null;
        }
        String selection = "uid" +
                " = ?";
        Cursor c = mDb.query(
                mTableName, null, selection,
                new String[]{uid}, null,
                null, null);
        if (c != null && c.moveToFirst()) {
            return c;
        }
        AppUtils.closeCursor(c);
        return null;
    }

    /**
     * Adds up amounts across all expense types for the period and item. itemId must be non-null,
     * and "none" means every item.
     */
    public double getExpenseTotal(String start, String end, String itemId) {
        String query;
        Log.d(TAG, "Item UID: " + itemId);
        if (start == null && end == null) {
            query = "SELECT SUM" +
                    "(amount) AS total" +
                    " FROM expenses" +
                    (!itemId.equals("none") ? " WHERE farm_item_id= '" +
                            itemId + "' " : "");
        } else {
            query = "SELECT SUM" +
                    "(amount) AS total" +
                    " FROM expenses" +
                    " WHERE date BETWEEN '" + start + "' AND '" + end + "' " +
                    (!itemId.equals("none") ? " AND farm_item_id= '" +
                            itemId + "' " : "");
        }
        Cursor c = mDb.rawQuery(query, null);
        double total = 0;
        // An aggregate query without GROUP BY returns exactly one row. moveToFirst therefore
        // succeeds even when no expense matches and SUM is NULL.
        if (c.moveToFirst()) {
            total = c.getDouble(c.getColumnIndexOrThrow("total"));
            AppUtils.closeCursor(c);
        }
        return total;
    }

    /**
     * Builds an inline table with one row per month from AppUtils.getMonthsBetween, then LEFT
     * JOINs expenses so that months with no spending still appear, with a NULL total. For example,
     * with months m1, m2 and m3 the builder yields: (select 'm1' as month union select 'm2' as
     * month union select 'm3' as month ) as t. The month strings must match strftime('%Y-%m')
     * output for the join to pair them.
     */
    public Cursor getExpensesBarChart(String start, String end, String itemId) {
        List<String> dates = AppUtils.getMonthsBetween(start, end);
        StringBuilder builder = new StringBuilder("(");
        // The closing ") as t" is appended only with the last entry, so the month list must
        // contain at least one element.
        for (int i = 0; i < dates.size(); i++) {
            builder.append("select '");
            builder.append(dates.get(i));
            builder.append("' as month  ");
            builder.append(i == dates.size() - 1 ? ") as t " : " union ");
        }

        // The date range and item filter sit in the ON clause, not in a WHERE clause. Filtering
        // expenses there never removes months from the left side of the join.
        String query = "SELECT t.month as month_a, SUM(e.amount) AS total " +
                " FROM " + builder.toString() +
                " LEFT JOIN expenses" +
                " e  on t.month= strftime('%Y-%m',e.date) " +
                "AND e.date BETWEEN " +
                "'" + start + "' AND " + "'" + end + "' " +
                (itemId.equals("none") ? "" : " AND farm_item_id" +
                        "= '" + itemId + "' ") +
                " group by t.month";
        return mDb.rawQuery(query, null);
    }

    /**
     * Yearly version of the chart query, pairing rows per year through strftime('%Y'). The column
     * keeps the name month, so callers read month_a for both charts; the year list must also be
     * non-empty.
     */
    public Cursor getExpensesBarChartYearly(String start, String end, String itemId) {
        List<String> years = AppUtils.getYearsBetween(start, end);
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < years.size(); i++) {
            builder.append("select '");
            builder.append(years.get(i));
            builder.append("' as month  ");
            builder.append(i == years.size() - 1 ? ") as t " : " union ");
        }

        String query = "SELECT t.month as month_a, SUM(e.amount) AS total " +
                " FROM " + builder.toString() +
                " LEFT JOIN expenses" +
                " e  on t.month= strftime('%Y',e.date) " +
                "AND e.date BETWEEN " +
                "'" + start + "' AND " + "'" + end + "' " +
                (itemId.equals("none") ? "" : " AND farm_item_id" +
                        "= '" + itemId + "' ") +
                " group by t.month";
        return mDb.rawQuery(query, null);
    }

    /**
     * Both statements are compiled once and rebound for each model. The whole list runs in one
     * transaction: if any statement throws, endTransaction runs without setTransactionSuccessful
     * and rolls back every row of the batch.
     */
    public void insertOrUpdate(List<ExpenseModel> list) {

        String sql =
                "INSERT INTO " + mTableName +
                        " (" +
                        "amount, " +
                        "name, " +
                        "date, " +
                        "notes, " +
                        "type, " +
                        "farm_item_id, " +
                        "expense_category_id," +
                        "expense_sub_category_id, " +
                        "sync_status, " +
                        "receipt_no, " +
                        "uid" +
                        " ) VALUES ( ? ,?,?,?,?,?,?,?,?,?,? )";
        SQLiteStatement stmt = mDb.compileStatement(sql);

        String updateStatement = "UPDATE " + mTableName + " set " +
                "amount=?, " +
                "name=?, " +
                "date=?, " +
                "notes=?, " +
                "type=?, " +
                "farm_item_id=?, " +
                "expense_category_id=?," +
                "expense_sub_category_id=?, " +
                "sync_status=?, " +
                "receipt_no=? " +
                "where uid=?";
        SQLiteStatement update = mDb.compileStatement(updateStatement);

        try {
            mDb.beginTransaction();
            for (ExpenseModel model : list) {
                // A non-null cursor means the uid already exists. The cursor serves only as a
                // presence check and is closed after the update.
                Cursor cursor = getExpense(model.getUid());
                if (cursor != null) {
                    // setSyncBindings fits both statements because each lists the ten value
                    // columns in the same order and puts uid at position 11. In the insert, uid is
                    // the last column; in the update, it is the WHERE argument.
                    setSyncBindings(update, model).execute();
                    AppUtils.closeCursor(cursor);
                } else {
                    setSyncBindings(stmt, model).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // Closing the statements after ending the transaction releases them on both success
            // and failure.
            mDb.endTransaction();
            stmt.close();
            update.close();
        }

    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, Expense model) {
        statement.clearBindings();
        statement.bindDouble(1, model.getAmount());
        statement.bindString(2, model.getName());
        statement.bindString(3, model.getDate());
        statement.bindString(4, model.getNotes());
        statement.bindString(5, model.getType());
        statement.bindString(6, model.getFarmItemId() != null ? model.getFarmItemId() : "");
        statement.bindString(7, model.getExpenseCategoryId() != null ? model.getExpenseCategoryId() : "");
        statement.bindString(8, model.getExpenseSubCategoryId() != null ? model.getExpenseSubCategoryId() : "");
        statement.bindString(9, model.getSyncStatus());
        statement.bindString(10, model.getReceiptNo() != null ? model.getReceiptNo() : "");
        statement.bindString(11, model.getUid());
        return statement;
    }

    /**
     * Uses the same positions and empty-string defaults as setBindings, but reads the server model
     * and always binds SYNCED as the status.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement statement, ExpenseModel model) {
        statement.clearBindings();
        statement.bindDouble(1, model.getAmount());
        statement.bindString(2, model.getName());
        statement.bindString(3, model.getDate());
        statement.bindString(4, model.getNotes());
        statement.bindString(5, model.getType());
        statement.bindString(6, model.getFarmItemId() != null ? model.getFarmItemId() : "");
        statement.bindString(7, model.getExpenseCategoryId() != null ? model.getExpenseCategoryId() : "");
        statement.bindString(8, model.getExpenseSubCategoryId() != null ? model.getExpenseSubCategoryId() : "");
        statement.bindString(9, SyncStatus.SYNCED.name());
        statement.bindString(10, model.getReceiptNo() != null ? model.getReceiptNo() : "");
        statement.bindString(11, model.getUid());
        return statement;
    }
}
