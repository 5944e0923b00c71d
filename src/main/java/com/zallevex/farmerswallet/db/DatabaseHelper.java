/*
 * Creates, opens and upgrades the app's SQLite database. On first creation it builds every table,
 * each with a modified_at trigger and a named uid index. It then seeds item types, farm items,
 * farm products and expense categories, adds sync_status columns and calls MigrationHelper to
 * import commodities. Each open switches on foreign key enforcement so the ON DELETE CASCADE
 * clauses take effect. Upgrades step from the stored version to DatabaseSchema.DATABASE_VERSION by
 * calling MigrationHelper methods found by name through reflection. All table and column names
 * come from DatabaseSchema, so renaming a constant there changes the SQL built here.
 */
package com.zallevex.farmerswallet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import model.Commodity;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import sync.SyncStatus;

/**
 * Subclass of {@link SQLiteOpenHelper} that will create/configure the sqlite DB based on the
 * schema and provide access to DB instance
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Fully qualified class name, used as the tag for every Log call in this class.
     */
    public static final String LOG_TAG = DatabaseHelper.class.getName();

    // SQL statement of the commodities table creation
    public static final String COMMODITIES_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema. CommodityEntry. TABLE_NAME + " (" +
                    DatabaseSchema. CommodityEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema. CommodityEntry. COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema. CommodityEntry. COLUMN_NAMESPACE + " varchar(255) not null default " +
                    Commodity.Namespace.ISO4217.name() + ", " +
                    DatabaseSchema. CommodityEntry. COLUMN_FULLNAME + " varchar(255) not null, " +
                    DatabaseSchema. CommodityEntry. COLUMN_MNEMONIC + " varchar(255) not null, " +
                    DatabaseSchema. CommodityEntry. COLUMN_LOCAL_SYMBOL + " varchar(255) not null default '', " +
                    DatabaseSchema. CommodityEntry. COLUMN_CUSIP + " varchar(255), " +
                    DatabaseSchema. CommodityEntry. COLUMN_SMALLEST_FRACTION + " integer not null, " +
                    DatabaseSchema. CommodityEntry. COLUMN_QUOTE_FLAG + " integer not null, " +
                    DatabaseSchema. CommodityEntry. COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema. CommodityEntry. COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP " +
                    ");";

    /**
     * Root of the cascade chain: farm_items point at these rows by their text uid, not by _id.
     * Deleting an item type therefore removes its farm items and everything that cascades from
     * them.
     */
    private static final String ITEM_TYPE_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.ItemTypeEntry.TABLE_NAME + " (" +
                    DatabaseSchema.ItemTypeEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.ItemTypeEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.ItemTypeEntry.COLUMN_NAME + " varchar(255) not null, " +
                    DatabaseSchema.ItemTypeEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.ItemTypeEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    "); ";

    /**
     * item_type_id holds an item type uid such as 'default'. The foreign key deletes a farm item
     * when its type is deleted. active defaults to 0, and both seeded rows set it to 1.
     */
    private static final String FARM_ITEM_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.FarmItemEntry.TABLE_NAME + " (" +
                    DatabaseSchema.FarmItemEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_NAME + " varchar(255) not null, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_ITEM_TYPE + " varchar(255) not null, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_ACTIVE + " tinyint default 0, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.FarmItemEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    "FOREIGN KEY (" + DatabaseSchema.FarmItemEntry.COLUMN_ITEM_TYPE + ")" +
                    " REFERENCES " + DatabaseSchema.ItemTypeEntry.TABLE_NAME +
                    " (" + DatabaseSchema.ItemTypeEntry.COLUMN_UID + ") ON DELETE CASCADE " +
                    "); ";

    /**
     * farm_item_id holds a farm item uid and cascades on delete, so removing a farm item also
     * removes its products and, through incomes, the incomes recorded against them.
     */
    private static final String FARM_PRODUCT_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.FarmProductEntry.TABLE_NAME + " (" +
                    DatabaseSchema.FarmProductEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.FarmProductEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.FarmProductEntry.COLUMN_NAME + " varchar(255) not null, " +
                    DatabaseSchema.FarmProductEntry.COLUMN_FARM_ITEM + " varchar(255) not null, " +
                    DatabaseSchema.FarmProductEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.FarmProductEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    "FOREIGN KEY (" + DatabaseSchema.FarmProductEntry.COLUMN_FARM_ITEM + ")" +
                    " REFERENCES " + DatabaseSchema.FarmItemEntry.TABLE_NAME +
                    " (" + DatabaseSchema.FarmItemEntry.COLUMN_UID + ") ON DELETE CASCADE " +
                    ");";

    /**
     * Unlike incomes, expenses have no foreign key: farm_item_id is a plain text column, so
     * deleting a farm item leaves its expenses in place. The category and sub-category columns are
     * not declared here; createDatabaseTables adds them later with ALTER TABLE.
     */
    private static final String EXPENSE_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME + " (" +
                    DatabaseSchema.ExpenseEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_TYPE + " varchar(255) not null, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_NAME + " varchar(255) not null, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_AMOUNT + " integer default 0, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_NOTES + " varchar(2000), " +
                    DatabaseSchema.ExpenseEntry.COLUMN_DATE + " DATE, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_RECEIPT_NO + " varchar(255), " +
                    DatabaseSchema.ExpenseEntry.COLUMN_FARM_ITEM_ID + " varchar(255), " +
                    DatabaseSchema.ExpenseEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.ExpenseEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    "); ";

    /**
     * amount, date and farm_product_id are required. farm_product_id cascades, so deleting an item
     * type removes its farm items, their products and those products' incomes once foreign keys
     * are on. farm_item_uid has no constraint.
     */
    private static final String INCOME_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " (" +
                    DatabaseSchema.IncomeEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.IncomeEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.IncomeEntry.COLUMN_TYPE + " varchar(255) not null, " +
                    DatabaseSchema.IncomeEntry.COLUMN_SPECIFIED_NAME + " varchar(255), " +
                    DatabaseSchema.IncomeEntry.COLUMN_AMOUNT + " integer not null, " +
                    DatabaseSchema.IncomeEntry.COLUMN_NOTES + " varchar(2000), " +
                    DatabaseSchema.IncomeEntry.COLUMN_DATE + " DATE not null, " +
                    DatabaseSchema.IncomeEntry.COLUMN_RECEIPT_NO + " varchar(255), " +
                    DatabaseSchema.IncomeEntry.COLUMN_FARM_PRODUCT + " varchar(255) not null, " +
                    DatabaseSchema.IncomeEntry.COLUMN_FARMITEM_UID + " varchar(255), " +
                    DatabaseSchema.IncomeEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.IncomeEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    "FOREIGN KEY (" + DatabaseSchema.IncomeEntry.COLUMN_FARM_PRODUCT + ")" +
                    " REFERENCES " + DatabaseSchema.FarmProductEntry.TABLE_NAME +
                    " (" + DatabaseSchema.FarmProductEntry.COLUMN_UID + ") ON DELETE CASCADE " +
                    ");";

    /**
     * SQLite does not enforce varchar lengths, so sizes such as 10000 here are not limits. seen
     * defaults to 0. Tips are built on CommonColumns and get no sync_status column.
     */
    private static final String TIP_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.TipEntry.TABLE_NAME + " (" +
                    DatabaseSchema.TipEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.TipEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.TipEntry.COLUMN_TITLE + " varchar(255) not null, " +
                    DatabaseSchema.TipEntry.COLUMN_MESSAGE + " varchar(10000), " +
                    DatabaseSchema.TipEntry.COLUMN_SEEN + " tinyint default 0, " +
                    DatabaseSchema.TipEntry.COLUMN_DATE + " DATE, " +
                    DatabaseSchema.TipEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.TipEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    "); ";

    /**
     * Same shape as the tips table, with a shorter declared message length and no sync_status
     * column.
     */
    private static final String INSIGHT_TABLE_CREATE =
            "CREATE TABLE " + DatabaseSchema.InsightEntry.TABLE_NAME + " (" +
                    DatabaseSchema.InsightEntry._ID + " integer primary key autoincrement, " +
                    DatabaseSchema.InsightEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                    DatabaseSchema.InsightEntry.COLUMN_TITLE + " varchar(255) not null, " +
                    DatabaseSchema.InsightEntry.COLUMN_MESSAGE + " varchar(1000), " +
                    DatabaseSchema.InsightEntry.COLUMN_SEEN + " tinyint default 0, " +
                    DatabaseSchema.InsightEntry.COLUMN_DATE + " DATE, " +
                    DatabaseSchema.InsightEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    DatabaseSchema.InsightEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    "); ";

    /**
     * Unlike the other tables, reminders declare sync_status in the CREATE statement itself,
     * defaulting to the NOT_SYNCED enum name, so the ALTER list in createDatabaseTables leaves
     * this table out. repeat_no defaults to 1 and next_fire_time to 0. This is an instance field,
     * not a static one.
     */
    final String CREATE_REMINDERS_TABLE = "CREATE TABLE " + DatabaseSchema.ReminderEntry.TABLE_NAME
            + " (" + DatabaseSchema.ReminderEntry._ID + " integer primary key autoincrement, "
            + DatabaseSchema.ReminderEntry.COLUMN_UID + " varchar(255) not null UNIQUE, "
            + DatabaseSchema.ReminderEntry.DATE + " DATE not null, "
            + DatabaseSchema.ReminderEntry.TITLE + " varchar(255) not null, "
            + DatabaseSchema.ReminderEntry.MESSAGE + " varchar(1000), "
            + DatabaseSchema.ReminderEntry.TIME + " INTEGER, "
            + DatabaseSchema.ReminderEntry.REPEAT + " BOOLEAN, "
            + DatabaseSchema.ReminderEntry.REPEAT_NO + " INTEGER default 1, "
            + DatabaseSchema.ReminderEntry.REPEAT_TYPE + " varchar(255), "
            + DatabaseSchema.ReminderEntry.ACTIVE + " BOOLEAN, "
            + DatabaseSchema.ReminderEntry.NEXT_FIRE_TIME + " INTEGER default 0, "
            + DatabaseSchema.ReminderEntry.SYNC_STATUS + " varchar(255) not null DEFAULT '"
            + SyncStatus.NOT_SYNCED.name() + "',"
            + DatabaseSchema.ReminderEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + DatabaseSchema.ReminderEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); ";

    /**
     * The version passed to the base class is what SQLiteOpenHelper compares with the stored
     * version to choose between onCreate and onUpgrade. The null factory gives default cursors,
     * and dbName selects the database file.
     */
    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DatabaseSchema.DATABASE_VERSION);
    }

    /**
     * Every statement goes through its own execSQL call, because execSQL runs only one statement
     * per string. Each CREATE TABLE is followed at once by that table's trigger. The expense
     * category tables come after the seed inserts, and the sync_status columns come last. Any
     * exception thrown here aborts creation as a whole.
     */
    private void createDatabaseTables(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database tables");
        db.execSQL(COMMODITIES_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.CommodityEntry.TABLE_NAME));
        db.execSQL(ITEM_TYPE_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.ItemTypeEntry.TABLE_NAME));
        db.execSQL(FARM_ITEM_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.FarmItemEntry.TABLE_NAME));
        db.execSQL(FARM_PRODUCT_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.FarmProductEntry.TABLE_NAME));
        db.execSQL(EXPENSE_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.ExpenseEntry.TABLE_NAME));
        db.execSQL(INCOME_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.IncomeEntry.TABLE_NAME));
        db.execSQL(TIP_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.TipEntry.TABLE_NAME));
        db.execSQL(INSIGHT_TABLE_CREATE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.InsightEntry.TABLE_NAME));
        db.execSQL(CREATE_REMINDERS_TABLE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.ReminderEntry.TABLE_NAME));
        // Local rather than a field, and built before the index statements, but only executed
        // after the seed inserts below.
        String CREATE_EXPENSE_CATEGORIES_TABLE =
                "CREATE TABLE " + DatabaseSchema.ExpenseCategoryEntry.TABLE_NAME + " (" +
                        DatabaseSchema.ExpenseCategoryEntry._ID + " integer primary key autoincrement, " +
                        DatabaseSchema.ExpenseCategoryEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                        DatabaseSchema.ExpenseCategoryEntry.COLUMN_NAME + " varchar(255) not null, " +
                        DatabaseSchema.ExpenseCategoryEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                        DatabaseSchema.ExpenseCategoryEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                        "); ";

        // expense_category_id here is a plain text column with no foreign key, so deleting a
        // category does not remove its sub-categories.
        String CREATE_EXPENSE_SUB_CATEGORIES_TABLE =
                "CREATE TABLE " + DatabaseSchema.ExpenseSubCategoryEntry.TABLE_NAME + " (" +
                        DatabaseSchema.ExpenseSubCategoryEntry._ID + " integer primary key autoincrement, " +
                        DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                        DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_NAME + " varchar(255) not null, " +
                        DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_EXPENSE_CATEGORY_ID + " varchar(255) not null, " +
                        DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                        DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                        "); ";
        // Index names come from INDEX_UID, which is the table name plus "_uid_index"; for example,
        // commodities gets commodities_uid_index.
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.CommodityEntry.INDEX_UID +
                "' ON " + DatabaseSchema.CommodityEntry.TABLE_NAME + "(" + DatabaseSchema.CommodityEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ItemTypeEntry.INDEX_UID
                + "' ON " + DatabaseSchema.ItemTypeEntry.TABLE_NAME + "(" + DatabaseSchema.ItemTypeEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.FarmItemEntry.INDEX_UID
                + "' ON " + DatabaseSchema.FarmItemEntry.TABLE_NAME + "(" + DatabaseSchema.FarmItemEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.FarmProductEntry.INDEX_UID
                + "' ON " + DatabaseSchema.FarmProductEntry.TABLE_NAME + "(" + DatabaseSchema.FarmProductEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ExpenseEntry.INDEX_UID
                + "' ON " + DatabaseSchema.ExpenseEntry.TABLE_NAME + "(" + DatabaseSchema.ExpenseEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.IncomeEntry.INDEX_UID +
                "' ON " + DatabaseSchema.IncomeEntry.TABLE_NAME + "(" + DatabaseSchema.IncomeEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.TipEntry.INDEX_UID +
                "' ON " + DatabaseSchema.TipEntry.TABLE_NAME + "(" + DatabaseSchema.TipEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.InsightEntry.INDEX_UID +
                "' ON " + DatabaseSchema.InsightEntry.TABLE_NAME + "(" + DatabaseSchema.InsightEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ReminderEntry.INDEX_UID +
                "' ON " + DatabaseSchema.ReminderEntry.TABLE_NAME + "(" + DatabaseSchema.ReminderEntry.COLUMN_UID + ")");
        // Seeds run parent first (item types, then farm items, then products), so every uid a row
        // refers to already exists. Foreign keys are not enforced yet, because SQLiteOpenHelper
        // calls onOpen only after onCreate.
        initializeItemTypes(db);
        initializeFarmItems(db);
        initializeFarmProducts(db);
        Log.i(LOG_TAG, "Adding tables  for expense categories");
        db.execSQL(CREATE_EXPENSE_CATEGORIES_TABLE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.ExpenseCategoryEntry.TABLE_NAME));
        db.execSQL(CREATE_EXPENSE_SUB_CATEGORIES_TABLE);
        db.execSQL(createUpdatedAtTrigger(DatabaseSchema.ExpenseSubCategoryEntry.TABLE_NAME));
        Log.i(LOG_TAG, "Creating indexes for expense categories");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ExpenseCategoryEntry.INDEX_UID
                + "' ON " + DatabaseSchema.ExpenseCategoryEntry.TABLE_NAME + "(" + DatabaseSchema.ExpenseCategoryEntry.COLUMN_UID + ")");
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ExpenseSubCategoryEntry.INDEX_UID
                + "' ON " + DatabaseSchema.ExpenseSubCategoryEntry.TABLE_NAME + "(" + DatabaseSchema.ExpenseSubCategoryEntry.COLUMN_UID + ")");
        Log.i(LOG_TAG, "Creating changing expenses table");
        // Adds the two category links to expenses as nullable text columns with no constraint. The
        // table is still empty at this point.
        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME +
                " ADD COLUMN " + DatabaseSchema.ExpenseEntry.EXPENSE_CATEGORY_ID + " varchar(255)");
        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME +
                " ADD COLUMN " + DatabaseSchema.ExpenseEntry.EXPENSE_SUB_CATEGORY_ID + " varchar(255)");
        Log.i(LOG_TAG, "Inserting initial expense categories");
        initializeExpenseCategories(db);

        // Each sync_status column is added after the seed rows exist. SQLite returns a column's
        // default for rows that existed before ADD COLUMN, so the seeded item types, farm items
        // and products read as NOT_SYNCED.
        String ALTER_ITEM_TYPES_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.ItemTypeEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.ItemTypeEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_FARM_ITEMS_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.FarmItemEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.FarmItemEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_FARM_PRODUCTS_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.FarmProductEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.FarmProductEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_EXPENSES_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.ExpenseEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_INCOMES_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.IncomeEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_EXPENSE_CATEGORIES_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.ExpenseCategoryEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.ExpenseCategoryEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        String ALTER_EXPENSE_SUB_CATEGORIES_TABLE_SYNC_STATUS =
                "ALTER TABLE " + DatabaseSchema.ExpenseSubCategoryEntry.TABLE_NAME
                        + " ADD COLUMN " + DatabaseSchema.ExpenseSubCategoryEntry.SYNC_STATUS
                        + " varchar(20) DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'";

        // Seven tables get sync_status this way. Reminders already have the column, and
        // commodities, tips and insights get none.
        db.execSQL(ALTER_ITEM_TYPES_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_FARM_ITEMS_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_FARM_PRODUCTS_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_EXPENSES_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_INCOMES_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_EXPENSE_CATEGORIES_TABLE_SYNC_STATUS);
        db.execSQL(ALTER_EXPENSE_SUB_CATEGORIES_TABLE_SYNC_STATUS);

        // A parse or I/O failure is rethrown unchecked. SQLiteOpenHelper runs onCreate inside a
        // transaction and stores the version only on success, so the throw rolls back every table
        // and seed, and the next open tries creation again.
        try {
            MigrationHelper.importCommodities(db);
        } catch (SAXException | ParserConfigurationException | IOException e) {
            Log.e(LOG_TAG, "Error loading currencies into the database");
            e.printStackTrace();
            throw new RuntimeException(e);
        }


    }

    /**
     * Builds an AFTER UPDATE trigger that sets modified_at to CURRENT_TIMESTAMP. The SQL names the
     * columns uid and modified_at literally, so it only fits tables that have both. The trigger is
     * named after its table, and the caller runs it in its own execSQL after the CREATE TABLE, as
     * execSQL runs only the first statement of a string. The UPDATE inside the trigger does not fire
     * the trigger again, because SQLite leaves recursive triggers off by default.
     */
    static String createUpdatedAtTrigger(String tableName) {
        // For the table "expenses" this yields a trigger named update_time_trigger_expenses. The
        // trigger matches the row by NEW.uid, so an update that changes a uid still stamps the row
        // under its new uid.
        return "CREATE TRIGGER update_time_trigger_" + tableName +
                "  AFTER UPDATE ON " + tableName +
                " FOR EACH ROW" +
                "  BEGIN" +
                " UPDATE " + tableName +
                "  SET modified_at = CURRENT_TIMESTAMP" +
                "  WHERE uid = NEW.uid;" +
                "  END;";
    }

    /**
     * Needs WalletApplication's context to be available whenever the database is first created.
     * The six uids in the VALUES list pair, in order, with the six bound arguments; adding a
     * category means adding both a tuple and an argument.
     */
    static void initializeExpenseCategories(SQLiteDatabase db) {
        Context context = WalletApplication.getAppContext();

        // Seeds common farm costs. The fixed uids are the stable keys; the display names come from
        // string resources, read once at creation, and go in as parameters.
        db.execSQL("INSERT INTO " + DatabaseSchema.ExpenseCategoryEntry.TABLE_NAME +
                " ( " + DatabaseSchema.ExpenseCategoryEntry.COLUMN_UID +
                " , " + DatabaseSchema.ExpenseCategoryEntry.COLUMN_NAME + ")" +
                "  VALUES ('feed',?), ('veterinary',?), ('labour',?), ('fuel_transport',?), ('seeds',?), ('fertiliser',?)",
                new Object[]{context.getString(R.string.expense_category_feed),
                        context.getString(R.string.expense_category_veterinary),
                        context.getString(R.string.expense_category_labour),
                        context.getString(R.string.expense_category_fuel_transport),
                        context.getString(R.string.expense_category_seeds),
                        context.getString(R.string.expense_category_fertiliser)});
    }


    /**
     * Seeds two active farm items, 'default' and 'none', both of item type 'default', so that item
     * type must be seeded first. Names are inlined into the SQL with single quotes doubled, so
     * it's becomes 'it''s'.
     */
    static void initializeFarmItems(SQLiteDatabase db) {
        Context context = WalletApplication.getAppContext();


        db.execSQL("INSERT INTO " + DatabaseSchema.FarmItemEntry.TABLE_NAME +
                " ( " + DatabaseSchema.FarmItemEntry.COLUMN_UID +
                " , " + DatabaseSchema.FarmItemEntry.COLUMN_NAME +
                " , " + DatabaseSchema.FarmItemEntry.COLUMN_ITEM_TYPE +
                " , " + DatabaseSchema.FarmItemEntry.COLUMN_ACTIVE + ")" +
                "  VALUES ('default','" + context.getString(R.string.other).replace("'", "''") + "','default',1), " +
                "('none','" + context.getString(R.string.nothing_selected).replace("'", "''") + "','default',1) ");
    }

    /**
     * One product, 'default', placed under the 'default' farm item seeded just before it.
     */
    static void initializeFarmProducts(SQLiteDatabase db) {
        Context context = WalletApplication.getAppContext();


        db.execSQL("INSERT INTO " + DatabaseSchema.FarmProductEntry.TABLE_NAME +
                " ( " + DatabaseSchema.FarmProductEntry.COLUMN_UID +
                " , " + DatabaseSchema.FarmProductEntry.COLUMN_NAME +
                " , " + DatabaseSchema.FarmProductEntry.COLUMN_FARM_ITEM + ")" +
                "  VALUES ('default','" + context.getString(R.string.nothing_selected).replace("'", "''") + "','default') ");
    }

    /**
     * Seeds six item types. The 'default' row is the one both seeded farm items point to. Names
     * are escaped by doubling single quotes, as in the other inlined seeds.
     */
    static void initializeItemTypes(SQLiteDatabase db) {
        Context context = WalletApplication.getAppContext();


        db.execSQL("INSERT INTO " + DatabaseSchema.ItemTypeEntry.TABLE_NAME +
                " ( " + DatabaseSchema.ItemTypeEntry.COLUMN_UID +
                " , " + DatabaseSchema.ItemTypeEntry.COLUMN_NAME + ")" +
                "  VALUES ('animal','" + context.getString(R.string.title_animals).replace("'", "''") + "')," +
                " ('bird','" + context.getString(R.string.title_birds).replace("'", "''") + "')," +
                "('cash_crop','" + context.getString(R.string.title_cash_crop).replace("'", "''") + "')," +
                "('default','" + context.getString(R.string.none_selected).replace("'", "''") + "')," +
                "('asset','" + context.getString(R.string.title_asset).replace("'", "''") + "')," +
                "('insect','" + context.getString(R.string.title_insect).replace("'", "''") + "')");
    }


    /**
     * SQLiteOpenHelper calls this only when the file has no stored version yet, inside its own
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabaseTables(db);
    }

    /**
     * foreign_keys is a per-connection setting, so it is set on every open rather than once at
     * creation. Without it, SQLite ignores the REFERENCES and ON DELETE CASCADE clauses.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
        // From API 28 (Android 9) on, write-ahead logging is turned off, so the database uses
        // SQLite's rollback journal instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Runs inside SQLiteOpenHelper's upgrade transaction, so any exception here leaves the stored
     * version at oldVersion and the next open tries again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        Toast.makeText(WalletApplication.getAppContext(), "Upgrading database", Toast.LENGTH_SHORT).show();

        if (oldVersion > newVersion)
            throw new IllegalArgumentException("Database downgrades are not supported at the moment");

        // Each migration method returns the version it brought the database to
        for (int version = oldVersion; version < newVersion; ) {
            try {
                Class<?> cls = MigrationHelper.class;
                // The method name is built from the next version number: going from 4 to 6 first
                // looks up upgradeDbToVersion5(SQLiteDatabase). The method is invoked with a null
                // receiver, so it must be static.
                Method m = cls.getDeclaredMethod("upgradeDbToVersion" + (version + 1), SQLiteDatabase.class);
                Object ret = m.invoke(null, db);
                // The returned value is parsed as the new current version, so one method may skip
                // several steps; returning 6 above ends the loop. The returned value must be
                // greater than the current version, or the same step runs again.
                version = Integer.parseInt(ret.toString());
            } catch (Exception e) {
                // A missing method, a non-numeric return or a failure inside the migration
                // (wrapped as InvocationTargetException) all end up here. Each one aborts the
                // open, and the transaction rolls back.
                throw new RuntimeException(e);
            }
        }
    }
}
