/*
 * Holds the step-by-step schema upgrades for the app's SQLite database, plus helpers that seed
 * currencies and expense categories and move files on disk. Each upgradeDbToVersionN method runs
 * its SQL on the given database and returns N, the version the schema has now reached. The steps
 * depend on running in order, because later steps alter tables made by earlier ones. For example,
 * version 3 alters the expense category tables created in version 2, and version 6 alters the
 * reminders table created in version 5. importCommodities feeds a bundled XML resource to a SAX
 * handler that holds the database.
 */
package com.zallevex.farmerswallet.db;

import parser.CurrencyXmlHandler;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import sync.SyncStatus;

public class MigrationHelper {
    public static final String LOG_TAG = "MigrationHelper";

    /**
     * Streams the raw currency resource through a SAX reader whose content handler is given db.
     * The finally block closes the buffered stream even when parse throws, and the SAXException or
     * IOException still reaches the caller.
     */
    static void importCommodities(SQLiteDatabase db) throws SAXException, ParserConfigurationException, IOException {
        SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
        XMLReader xr = sp.getXMLReader();
        InputStream in_s = WalletApplication.getAppContext().getResources().openRawResource(R.raw.iso_4217_currencies);
        BufferedInputStream bin = new BufferedInputStream(in_s);
        CurrencyXmlHandler handler = new CurrencyXmlHandler(db);
        xr.setContentHandler(handler);
        try {
            xr.parse(new InputSource(bin));
        } finally {
            bin.close();
        }
    }

    /**
     * Delegates to DatabaseHelper. upgradeDbToVersion2 calls it only after the category tables
     * exist.
     */
    static void initializeExpenseCategories(SQLiteDatabase db) {

        DatabaseHelper.initializeExpenseCategories(db);

    }

    // Move files from old location to new location
    private static void moveDirectory(File src, File dest) throws IOException {

        // Rejects a source that is not a directory before anything is created at the target.
        if (!src.isDirectory()) {
            throw new IllegalArgumentException("Source is not a directory: " + src.getPath());
        }

        if (!src.exists()) {
            String msg = String.format(Locale.US, "Source directory %s does not exist", src.getPath());
            Log.e(LOG_TAG, msg);
            throw new IOException(msg);
        }

        // Creates the target and any missing parents when it is absent or is not a directory. If
        // creation fails, the method throws before any file moves.
        if ((!dest.exists() || !dest.isDirectory())) {

            Log.w(LOG_TAG, "Target directory does not exist. Attempting to create..." + dest.getPath());
            if (!dest.mkdirs()) {
                String msg = String.format("Target directory %s does not exist and could not be created", dest.getPath());
                throw new IOException(msg);
            }

        }

        // listFiles returns null when the directory cannot be listed, and in that case nothing is
        // moved.
        if (src.listFiles() == null) {
            return;
        }

        for (File file : src.listFiles()) {
            // A subdirectory is recreated under dest and moved recursively, then the source
            // subdirectory is deleted. File.delete fails on a directory that still holds files,
            // and that failure is only logged.
            if (file.isDirectory()) {
                File destDir = new File(dest, file.getName());
                boolean ignored = destDir.mkdir();

                moveDirectory(file, destDir);

                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    Log.i(LOG_TAG, "Failed to delete directory: " + file.getPath());
                }

            } else {
                // A failure on one file is logged and the loop continues, so the remaining files
                // are still moved.
                try {
                    File destFile = new File(dest, file.getName());
                    moveFile(file, destFile);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error moving file " + file.getPath());
                }
            }
        }
    }

    /**
     * Copies the whole file with FileChannel.transferTo, which creates or truncates the target.
     * The source is deleted only when the transferred count reaches from.length(). For a 4096-byte
     * file, a transfer of 4096 deletes the source; a shorter transfer leaves both files in place.
     */
    static void moveFile(File from, File to) throws IOException {

        // The source channel is opened before the try block, so if opening the target throws,
        // finally still closes it.
        FileChannel src = new FileInputStream(from).getChannel();
        FileChannel dest = null;

        try {
            dest = new FileOutputStream(to).getChannel();
            long txferred = src.transferTo(0, src.size(), dest);

            if (txferred >= from.length()) {
                from.delete();
            }

        } finally {
            if (src != null) {
                src.close();
            }

            if (dest != null) {
                dest.close();
            }
        }

    }

    /**
     * Adds the category and sub-category tables, each with an updated-at trigger and a unique uid
     * index. It then links expenses to them and seeds the initial categories.
     */
    public static int upgradeDbToVersion2(final SQLiteDatabase db) {

        String expenseCategoriesSql = "CREATE TABLE expense_categories (_id integer primary key autoincrement, " +
                "uid varchar(255) not null UNIQUE, " +
                "name varchar(255) not null, " +
                "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); ";

        // expense_category_id holds the parent's uid text rather than its integer _id, so
        // sub-categories match on expense_categories.uid.
        String expenseSubCategoriesSql = "CREATE TABLE expense_sub_categories (_id integer primary key autoincrement, " +
                "uid varchar(255) not null UNIQUE, " +
                "name varchar(255) not null, " +
                "expense_category_id varchar(255) not null, " + //Expense category uid
                "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); ";

        Log.i(DatabaseHelper.LOG_TAG, "Adding tables " + " for expense categories");
        db.execSQL(expenseCategoriesSql);
        db.execSQL(expenseSubCategoriesSql);
        db.execSQL(DatabaseHelper.createUpdatedAtTrigger("expense_categories"));
        db.execSQL(DatabaseHelper.createUpdatedAtTrigger("expense_sub_categories"));

        Log.i(DatabaseHelper.LOG_TAG, "Creating indexes for expense categories");
        db.execSQL("CREATE UNIQUE INDEX 'expense_categories_uid_index' ON expense_categories(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'expense_sub_categories_uid_index' ON expense_sub_categories(uid)");

        // Add expense category uid and sub uid to expenses table
        Log.i(DatabaseHelper.LOG_TAG, "Creating changing expenses table");
        // These columns have no default, so expense rows that already exist get NULL for both.
        db.execSQL("ALTER TABLE expenses ADD COLUMN expense_category_id varchar(255)");
        db.execSQL("ALTER TABLE expenses ADD COLUMN expense_sub_category_id varchar(255)");

        Log.i(DatabaseHelper.LOG_TAG, "Inserting initial expense categories");
        // Seeding runs last because it needs both tables created above.
        initializeExpenseCategories(db);

        return 2;

    }

    /**
     * Adds sync_status to seven tables with the NOT_SYNCED enum name as its default, so every
     * existing row starts out unsynced. This step fails unless version 2 has already created the
     * expense category tables.
     */
    public static int upgradeDbToVersion3(final SQLiteDatabase db) {

        String itemTypeSql = "ALTER TABLE item_types ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String farmItemsSql = "ALTER TABLE farm_items ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String farmProductsSql = "ALTER TABLE farm_products ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String expensesSql = "ALTER TABLE expenses ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String incomesSql = "ALTER TABLE incomes ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String expCatSql = "ALTER TABLE expense_categories ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        String expSubCatSql = "ALTER TABLE expense_sub_categories ADD COLUMN sync_status varchar(20) DEFAULT '" +
                SyncStatus.NOT_SYNCED.name() + "'";

        db.execSQL(itemTypeSql);
        db.execSQL(farmItemsSql);
        db.execSQL(farmProductsSql);
        db.execSQL(expensesSql);
        db.execSQL(incomesSql);
        db.execSQL(expCatSql);
        db.execSQL(expSubCatSql);

        return 3;
    }

    /**
     * Adds a nullable receipt_no to expenses and incomes; existing rows get NULL.
     */
    public static int upgradeDbToVersion4(final SQLiteDatabase db) {

        final String receiptNoSql = "ALTER TABLE expenses ADD COLUMN receipt_no varchar(255)";
        final String receiptNoSqlIncome = "ALTER TABLE incomes ADD COLUMN receipt_no varchar(255)";

        db.execSQL(receiptNoSql);
        db.execSQL(receiptNoSqlIncome);

        return 4;
    }

    /**
     * reminders is created with sync_status built in, since the version 3 step only altered tables
     * that existed at that point. It gets the same updated-at trigger and unique uid index as the
     * version 2 tables.
     */
    public static int upgradeDbToVersion5(final SQLiteDatabase db) {

        String cmd = "CREATE TABLE reminders (" +
                "_id integer primary key autoincrement, " +
                "uid varchar(255) not null UNIQUE, " +
                "date DATE not null, " +
                "title varchar(255) not null, " +
                "message varchar(1000), " +
                "time INTEGER, " +
                "repeat BOOLEAN, " +
                "repeat_no INTEGER default 1, " +
                "repeat_type varchar(255), " +
                "active BOOLEAN, " +
                "sync_status varchar(255) not null DEFAULT '"+SyncStatus.NOT_SYNCED.name()+"',"+
                "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); ";

        db.execSQL(cmd);
        db.execSQL(DatabaseHelper.createUpdatedAtTrigger("reminders"));
        db.execSQL("CREATE UNIQUE INDEX 'reminders_uid_index' ON reminders(uid)");

        return 5;
    }

    public static int upgradeDbToVersion6(final SQLiteDatabase db) {


        // Existing reminders get 0 as their next_fire_time.
        final String cmd = "ALTER TABLE reminders ADD COLUMN next_fire_time integer DEFAULT 0";

        db.execSQL(cmd);

        return 6;
    }
}
