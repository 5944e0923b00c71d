/*
 * Robolectric tests of the SQLite layer. They cover the seed rows of a new database, the
 * sync-status cycle of ExpenseCategoryAdapter, income read-back, trigger stamping of modified_at,
 * missing rows, and an upgrade from a hand-built version-1 schema to version 6. Some tests build
 * their own named DatabaseHelper. The others go through the adapters' getInstance() singletons
 * instead of a helper made in the test.
 */
package com.zallevex.farmerswallet.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;

import model.ExpenseCategory;
import model.Income;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sync.SyncStatus;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Six categories are seeded. SEEDS picks them out, and the Feed row must match both name and
     * uid, so a category the test adds with the same name but another uid is not counted.
     */
    private static final long SEEDED_CATEGORIES = 6;
    private static final String SEEDS = " WHERE name = 'Feed' AND uid = 'feed'"
            + " OR uid IN ('veterinary', 'labour', 'fuel_transport', 'seeds', 'fertiliser')";

    /**
     * Returns the first column of the first row, which fits single-row COUNT(*) queries.
     * try-with-resources closes the cursor even if reading it throws.
     */
    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void newDatabaseHasSeedRows() {
        SQLiteDatabase db = new DatabaseHelper(WalletApplication.getAppContext(), "new_db").getReadableDatabase();
        assertEquals(6, count(db, "SELECT COUNT(*) FROM item_types"));
        assertEquals(2, count(db, "SELECT COUNT(*) FROM farm_items WHERE uid IN ('default','none')"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM farm_products WHERE uid = 'default'"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM commodities WHERE mnemonic = 'USD'"));
        assertEquals(SEEDED_CATEGORIES, count(db, "SELECT COUNT(*) FROM expense_categories" + SEEDS));
        // Every seeded farm item starts as NOT_SYNCED.
        assertEquals(0, count(db, "SELECT COUNT(*) FROM farm_items WHERE sync_status <> 'NOT_SYNCED'"));
        db.close();
    }

    @Test
    public void adapterKeepsSyncStatusRules() {
        ExpenseCategoryAdapter adapter = ExpenseCategoryAdapter.getInstance();
        ExpenseCategory category = new ExpenseCategory("Feed");
        adapter.addRecord(category, UpdateMethod.insert);
        String uid = category.getUid();
        assertFalse(adapter.isNotNew(uid));
        // The seeded categories also count as unsynced, so the new row makes 6 + 1 = 7.
        assertEquals(SEEDED_CATEGORIES + 1, adapter.getUnSyncedCount());

        // Marking the new uid as synced drops the count back to the six seeds and makes isNotNew
        // true for it.
        adapter.updateSynced(new String[]{uid});
        assertEquals(SEEDED_CATEGORIES, adapter.getUnSyncedCount());
        // edit as the create screens do: a row that has been on the server becomes EDITED
        ContentValues values = new ContentValues();
        values.put("name", "Feeds");
        // Mirrors the create screens. EDITED is set only because the row was marked synced above;
        // a row still NOT_SYNCED would keep its status.
        if (adapter.isNotNew(uid)) values.put("sync_status", SyncStatus.EDITED.name());
        adapter.updateRecord(uid, values);
        Cursor c = adapter.getExpenseCategory(uid);
        ExpenseCategory edited = adapter.buildModelInstance(c);
        c.close();
        assertEquals("Feeds", edited.getName());
        assertEquals(SyncStatus.EDITED.name(), edited.getSyncStatus());
        // A round trip from id to uid and back to id must give the same id.
        assertEquals(adapter.getID(uid), adapter.getID(adapter.getUID(adapter.getID(uid))));

        adapter.deleteRecord(uid);
        // Once the row is deleted, the lookup returns null rather than an empty cursor.
        assertNull(adapter.getExpenseCategory(uid));
    }

    @Test
    public void incomeReadBackKeepsItsUid() {
        FarmProductAdapter products = FarmProductAdapter.getInstance();
        Cursor p = products.getFarmProduct("default");
        Income income = new Income("OTHER", "Milk", 12.5, "", "2024-03-01",
                products.buildModelInstance(p), null);
        p.close();
        IncomeAdapter incomes = IncomeAdapter.getInstance();
        incomes.addRecord(income, UpdateMethod.insert);
        Cursor c = incomes.getIncome(income.getUid());
        assertEquals(income.getUid(), incomes.buildModelInstance(c).getUid());
        c.close();
        // Listing all incomes after the insert must not throw; the cursor is closed straight away.
        incomes.fetchAllRecords().close();
    }

    @Test
    public void updateStampsOnlyTheChangedRow() {
        SQLiteDatabase db = new DatabaseHelper(WalletApplication.getAppContext(), "stamp_db").getWritableDatabase();
        // A fresh database carries eleven triggers.
        assertEquals(11, count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'trigger'"));
        // Both rows start with the same old modified_at, so only the trigger can change one of
        // them.
        db.execSQL("INSERT INTO tips (uid, title, modified_at) VALUES ('t1', 'A', '2000-01-01'), ('t2', 'B', '2000-01-01')");
        db.execSQL("UPDATE tips SET seen = 1 WHERE uid = 't1'");
        // Only t1 was updated, so only t1's stamp moves, and the rows still holding the old value
        // concatenate to just "t2".
        assertEquals("t2", DatabaseUtils.stringForQuery(db, "SELECT group_concat(uid) FROM tips WHERE modified_at = '2000-01-01'", null));
        db.close();
    }

    @Test
    public void missingRowsNeitherLeakNorCrash() {
        List<Cursor> opened = new ArrayList<>();
        // The cursor factory records every cursor the database opens, so the test can check
        // afterwards that getIncome closed the one it got.
        SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            opened.add(c);
            return c;
        });
        // A bare incomes table with only a uid column is enough for the lookup to run and find
        // nothing.
        db.execSQL("CREATE TABLE incomes (uid varchar(255))");
        assertNull(new IncomeAdapter(db).getIncome("gone"));
        // The lookup for a missing uid must return null and still close the cursor it opened.
        assertTrue(opened.get(0).isClosed());
        db.close();

        MatrixCursor product = new MatrixCursor(new String[]{"name", "uid", "farm_item_id", "sync_status"});
        // A null farm_item_id must give a product with no farm item instead of an exception.
        product.addRow(new Object[]{"Eggs", "p1", null, SyncStatus.SYNCED.name()});
        product.moveToFirst();
        assertNull(FarmProductAdapter.getInstance().buildModelInstance(product).getFarmItem());
    }

    @Test
    public void version1DatabaseIsUpgraded() {
        Context context = WalletApplication.getAppContext();
        // The columns every version-1 table begins with; stamps ends each definition with
        // created_at and modified_at.
        String common = "_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, ";
        String stamps = ", created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v1_db"), null);
        // The eight version-1 tables, with no sync_status or receipt_no columns and no category or
        // reminder tables.
        for (String table : new String[]{
                "commodities (" + common + "namespace varchar(255) not null default ISO4217, fullname varchar(255) not null, mnemonic varchar(255) not null, local_symbol varchar(255) not null default '', cusip varchar(255), fraction integer not null, quote_flag integer not null",
                "item_types (" + common + "name varchar(255) not null",
                "farm_items (" + common + "name varchar(255) not null, item_type_id varchar(255) not null, active tinyint default 0",
                "farm_products (" + common + "name varchar(255) not null, farm_item_id varchar(255) not null",
                "expenses (" + common + "type varchar(255) not null, name varchar(255) not null, amount integer default 0, notes varchar(2000), date DATE, farm_item_id varchar(255)",
                "incomes (" + common + "type varchar(255) not null, specified_name varchar(255), amount integer not null, notes varchar(2000), date DATE not null, farm_product_id varchar(255) not null, farm_item_uid varchar(255)",
                "tips (" + common + "title varchar(255) not null, message varchar(10000), seen tinyint default 0, date DATE",
                "insights (" + common + "title varchar(255) not null, message varchar(1000), seen tinyint default 0, date DATE"}) {
            old.execSQL("CREATE TABLE " + table + stamps);
        }
        // One existing expense, used to check that old rows survive the upgrade and get defaults
        // for the new columns.
        old.execSQL("INSERT INTO expenses (uid, type, name, amount, date) VALUES ('e1', 'GENERAL', 'Fuel', 30, '2020-01-01')");
        // Stamping version 1 makes DatabaseHelper upgrade from 1 rather than create the tables.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context, "v1_db").getWritableDatabase();
        assertEquals(6, db.getVersion());
        // The old expense gains NOT_SYNCED and nulls in receipt_no and both category columns.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM expenses WHERE sync_status = 'NOT_SYNCED'"
                + " AND receipt_no IS NULL AND expense_category_id IS NULL AND expense_sub_category_id IS NULL"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM expense_categories WHERE sync_status IS NULL"));
        assertEquals(SEEDED_CATEGORIES, count(db, "SELECT COUNT(*) FROM expense_categories" + SEEDS));
        // Categories are seeded by the upgrade but sub-categories are not.
        assertEquals(0, count(db, "SELECT COUNT(*) FROM expense_sub_categories"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM incomes WHERE receipt_no IS NOT NULL"));
        // The query would fail if reminders did not exist, so it also proves the table was
        // created.
        assertEquals(0, count(db, "SELECT COUNT(*) FROM reminders WHERE next_fire_time = 0"));
        // Exactly one trigger is created for each of the three tables that the upgrade adds.
        assertEquals(3, count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'trigger'"
                + " AND tbl_name IN ('expense_categories', 'expense_sub_categories', 'reminders')"));
        db.close();
    }
}
