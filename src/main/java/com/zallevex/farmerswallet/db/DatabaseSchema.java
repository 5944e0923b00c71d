/*
 * Names every table, column and index that DatabaseHelper's SQL uses, with one nested entry class
 * per table. Each entry class gets _id from BaseColumns and uid, created_at and modified_at from
 * one of two shared interfaces. Only entries built on WalletCommonColumns also carry sync_status.
 * Index names are derived from each table name, and the version constant is what SQLiteOpenHelper
 * compares with the stored version to decide whether to create or upgrade.
 */
package com.zallevex.farmerswallet.db;

import android.provider.BaseColumns;

/**
 * Schema that contains the various table and their corresponding column names.
 *
 */

public class DatabaseSchema {

    /**
     * Update the version for the app to trigger migrations defined in {@link MigrationHelper} Class
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Private so the holder is never instantiated; all members are static.
     */
    private DatabaseSchema() {
    }

    /**
     * Columns that are common to most tables
     */
    public interface CommonColumns extends BaseColumns {
        /**
         * The helper's trigger writes uid and modified_at literally, so these values must stay
         * "uid" and "modified_at".
         */
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_MODIFIED_AT = "modified_at";


    }

    /**
     * Same three columns as CommonColumns plus sync_status. Tables built on this interface either
     * declare sync_status when created (reminders) or receive it through ALTER TABLE in
     * DatabaseHelper.
     */
    public interface WalletCommonColumns extends BaseColumns {
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_MODIFIED_AT = "modified_at";
        public static final String SYNC_STATUS = "sync_status";
    }


    /**
     * COLUMN_SMALLEST_FRACTION maps to the column "fraction", not a name matching the constant.
     * INDEX_UID resolves to "commodities_uid_index".
     */
    public static abstract class CommodityEntry implements CommonColumns {
        public static final String TABLE_NAME = "commodities";
        public static final String COLUMN_NAMESPACE = "namespace";
        public static final String COLUMN_FULLNAME = "fullname";
        public static final String COLUMN_MNEMONIC = "mnemonic";
        public static final String COLUMN_LOCAL_SYMBOL = "local_symbol";
        public static final String COLUMN_CUSIP = "cusip";
        public static final String COLUMN_SMALLEST_FRACTION = "fraction";
        public static final String COLUMN_QUOTE_FLAG = "quote_flag";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * The uid values seeded here ('default' and the others) are what
     * FarmItemEntry.COLUMN_ITEM_TYPE stores.
     */
    public static abstract class ItemTypeEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "item_types";
        public static final String COLUMN_NAME = "name";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * COLUMN_ITEM_TYPE holds an item type's uid text, not its _id, because the foreign key
     * references the uid column.
     */
    public static abstract class FarmItemEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "farm_items";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ITEM_TYPE = "item_type_id";
        public static final String COLUMN_ACTIVE = "active";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * COLUMN_FARM_ITEM is "farm_item_id" but holds a farm item's uid, matching the foreign key.
     */
    public static abstract class FarmProductEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "farm_products";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_FARM_ITEM = "farm_item_id";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * EXPENSE_CATEGORY_ID and EXPENSE_SUB_CATEGORY_ID are not in the CREATE statement;
     * DatabaseHelper adds them afterwards with ALTER TABLE.
     */
    public static abstract class ExpenseEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "expenses";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_AMOUNT = "amount";
        public static final String COLUMN_NOTES = "notes";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_RECEIPT_NO = "receipt_no";
        public static final String COLUMN_FARM_ITEM_ID = "farm_item_id";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
        public static final String EXPENSE_CATEGORY_ID = "expense_category_id";
        public static final String EXPENSE_SUB_CATEGORY_ID = "expense_sub_category_id";
    }

    /**
     * COLUMN_FARM_PRODUCT carries the cascading foreign key to farm_products, while
     * COLUMN_FARMITEM_UID is unconstrained.
     */
    public static abstract class IncomeEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "incomes";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_SPECIFIED_NAME = "specified_name";
        public static final String COLUMN_AMOUNT = "amount";
        public static final String COLUMN_NOTES = "notes";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_RECEIPT_NO = "receipt_no";
        public static final String COLUMN_FARM_PRODUCT = "farm_product_id";
        public static final String COLUMN_FARMITEM_UID = "farm_item_uid";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * Built on CommonColumns, so tips have no sync_status column.
     */
    public static abstract class TipEntry implements CommonColumns {
        public static final String TABLE_NAME = "tips";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_SEEN = "seen";
        public static final String COLUMN_DATE = "date";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class InsightEntry implements CommonColumns {
        public static final String TABLE_NAME = "insights";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_SEEN = "seen";
        public static final String COLUMN_DATE = "date";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * Rows are seeded with fixed uids such as 'feed', which the expense columns can refer to.
     */
    public static abstract class ExpenseCategoryEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "expense_categories";
        public static final String COLUMN_NAME = "name";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * COLUMN_EXPENSE_CATEGORY_ID shares the value "expense_category_id" with
     * ExpenseEntry.EXPENSE_CATEGORY_ID, so a join between the two tables needs table-qualified
     * names.
     */
    public static abstract class ExpenseSubCategoryEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "expense_sub_categories";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_EXPENSE_CATEGORY_ID = "expense_category_id";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * The reminder column constants drop the COLUMN_ prefix used elsewhere. SYNC_STATUS is
     * inherited from WalletCommonColumns and declared in the reminders CREATE statement.
     */
    public static abstract class ReminderEntry implements WalletCommonColumns {
        public static final String TABLE_NAME = "reminders";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String NEXT_FIRE_TIME = "next_fire_time";
        public static final String REPEAT = "repeat";
        public static final String REPEAT_NO = "repeat_no";
        public static final String REPEAT_TYPE = "repeat_type";
        public static final String ACTIVE = "active";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }
}
