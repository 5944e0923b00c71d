/*
 * Collects local database rows for synchronization through seven adapter singletons held in static
 * fields. The getUnsynced methods ask each table for rows whose sync_status differs from SYNCED
 * and copy selected columns into server model objects. The getSynced...Ids methods ask for rows
 * whose status equals SYNCED and join their uid values into one string with AppUtils.listToString.
 * Each method opens its own cursor, walks it once, closes it through AppUtils.closeCursor and only
 * then returns, and none of them changes a field of this class.
 */
package app.sync;

import android.database.Cursor;

import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.db.adapter.ItemTypeAdapter;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseSubCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmItemModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmProductModel;
import com.zallevex.farmerswallet.service.server_response.models.IncomeModel;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;
import sync.SyncStatus;

public class SyncDataCollector {
    /**
     * The adapters are looked up once when the class loads and shared by every static method
     * below.
     */
    static ItemTypeAdapter itemTypeAdapter = ItemTypeAdapter.getInstance();
    static FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
    static FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
    static ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
    static ExpenseSubCategoryAdapter expenseSubCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
    static IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    static ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

    /**
     * Returns one model per expense category row whose sync_status is anything other than SYNCED,
     * carrying only name and uid; a query with no matching rows gives an empty list.
     */
    public static List<ExpenseCategoryModel> getUnsyncedExpenseCategories() {
        List<ExpenseCategoryModel> list = new ArrayList<>();

        // The ? placeholder is bound to SyncStatus.SYNCED.name(), the text "SYNCED", instead of
        // being written into the selection string.
        Cursor cursor = expenseCategoryAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        // moveToNext starts before the first row, so the loop visits each row once and goes
        // straight to closing when the cursor is empty.
        while (cursor.moveToNext()) {

            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the named
            // column, so each column read here must be part of the adapter's result.
            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));

            ExpenseCategoryModel expenseCategoryModel = new ExpenseCategoryModel();

            expenseCategoryModel.setName(name);
            expenseCategoryModel.setUid(uid);
            list.add(expenseCategoryModel);
        }

        // Closing happens after the last row is copied; the models hold plain values and do not
        // need the cursor afterwards.
        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * Same filter as the categories, but each model also keeps the row's expense_category_id
     * value.
     */
    public static List<ExpenseSubCategoryModel> getUnsyncedExpenseSubCategories() {
        List<ExpenseSubCategoryModel> list = new ArrayList<>();


        Cursor cursor = expenseSubCategoryAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        while (cursor.moveToNext()) {

            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String expenseCategoryId =
                    cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));


            ExpenseSubCategoryModel expenseSubCategoryModel = new ExpenseSubCategoryModel();

            expenseSubCategoryModel.setName(name);
            expenseSubCategoryModel.setUid(uid);
            expenseSubCategoryModel.setExpenseCategoryId(expenseCategoryId);
            list.add(expenseSubCategoryModel);
        }

        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * Copies ten columns of each unsynced expense, including its farm item, category and
     * subcategory ids; amount is read as a double and every other value as text.
     */
    public static List<ExpenseModel> getUnsyncedExpenses() {
        List<ExpenseModel> list = new ArrayList<>();


        Cursor cursor = expenseAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        while (cursor.moveToNext()) {
            String type =
                    cursor.getString(cursor.getColumnIndexOrThrow("type"));
            double amount =
                    cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date =
                    cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes =
                    cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String farmItemId =
                    cursor.getString(cursor.getColumnIndexOrThrow("farm_item_id"));
            String expenseCategoryId =
                    cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
            String expenseSubcategoryId =
                    cursor.getString(cursor.getColumnIndexOrThrow("expense_sub_category_id"));
            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String receiptNo =
                    cursor.getString(cursor.getColumnIndexOrThrow("receipt_no"));

            // The local expenseSubcategoryId feeds setExpenseSubCategoryId below; the differing
            // capitalisation is only in the variable name.
            ExpenseModel expenseModel = new ExpenseModel();

            expenseModel.setName(name);
            expenseModel.setUid(uid);
            expenseModel.setType(type);
            expenseModel.setAmount(amount);
            expenseModel.setDate(date);
            expenseModel.setReceiptNo(receiptNo);
            expenseModel.setNotes(notes);
            expenseModel.setFarmItemId(farmItemId);
            expenseModel.setExpenseCategoryId(expenseCategoryId);
            expenseModel.setExpenseSubCategoryId(expenseSubcategoryId);

            list.add(expenseModel);
        }
        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * The only query in this class that passes a third argument, "modified_at", where the others
     * pass null.
     */
    public static List<FarmItemModel> getUnsyncedFarmItems() {
        List<FarmItemModel> list = new ArrayList<>();
        Cursor cursor = farmItemAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, "modified_at");

        while (cursor.moveToNext()) {

            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // active is read as text here and converted to an int before it is stored.
            String active =
                    cursor.getString(cursor.getColumnIndexOrThrow("active"));

            String itemTypeId =
                    cursor.getString(cursor.getColumnIndexOrThrow("item_type_id"));

            FarmItemModel farmItemModel = new FarmItemModel();

            // Integer.parseInt turns a stored "1" into 1; a null or non-numeric value throws
            // NumberFormatException and ends the method without returning a list.
            farmItemModel.setActive(Integer.parseInt(active));
            farmItemModel.setItemTypeId(itemTypeId);
            farmItemModel.setName(name);
            farmItemModel.setUid(uid);

            list.add(farmItemModel);
        }
        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * Returns unsynced farm products with their name, uid and farm_item_id.
     */
    public static List<FarmProductModel> getUnsyncedFarmProducts() {
        List<FarmProductModel> list = new ArrayList<>();
        Cursor cursor = farmProductAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        while (cursor.moveToNext()) {

            String name =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));

            String farmItemId =
                    cursor.getString(cursor.getColumnIndexOrThrow("farm_item_id"));

            FarmProductModel farmProductModel = new FarmProductModel();

            farmProductModel.setFarmItemId(farmItemId);
            farmProductModel.setName(name);
            farmProductModel.setUid(uid);

            list.add(farmProductModel);
        }

        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * Copies each unsynced income; unlike expenses it reads specified_name instead of name and
     * carries a farm_product_id.
     */
    public static List<IncomeModel> getUnsyncedIncomes() {
        List<IncomeModel> list = new ArrayList<>();
        Cursor cursor = incomeAdapter.fetchAllRecordsSync("sync_status <> ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        while (cursor.moveToNext()) {

            String specifiedName =
                    cursor.getString(cursor.getColumnIndexOrThrow("specified_name"));
            String type =
                    cursor.getString(cursor.getColumnIndexOrThrow("type"));
            double amount =
                    cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String date =
                    cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes =
                    cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String farmProductId =
                    cursor.getString(cursor.getColumnIndexOrThrow("farm_product_id"));
            // The farm item link comes from the farm_item_uid column here, not farm_item_id as in
            // the expense and farm product queries, and is stored with setFarmItemUid.
            String farmItemId =
                    cursor.getString(cursor.getColumnIndexOrThrow("farm_item_uid"));

            String uid =
                    cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String receiptNo =
                    cursor.getString(cursor.getColumnIndexOrThrow("receipt_no"));

            IncomeModel incomeModel = new IncomeModel();
            incomeModel.setSpecifiedName(specifiedName);
            incomeModel.setUid(uid);
            incomeModel.setType(type);
            incomeModel.setAmount(amount);
            incomeModel.setDate(date);
            incomeModel.setReceiptNo(receiptNo);
            incomeModel.setNotes(notes);
            incomeModel.setFarmItemUid(farmItemId);
            incomeModel.setFarmProductId(farmProductId);
            list.add(incomeModel);
        }
        AppUtils.closeCursor(cursor);

        return list;
    }

    /**
     * Returns the uid of every expense category already marked SYNCED, joined into one string; the
     * filter is the opposite test of the unsynced queries, "= ?" against the same SYNCED value.
     */
    public static String getSyncedExpenseCategoryIds() {
        // fetchAllSyncedRecordsIds takes the same selection, arguments and null third argument as
        // fetchAllRecordsSync, and the loop reads only the uid column from its result.
        Cursor cursor = expenseCategoryAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        // uids are added in the order the cursor returns rows, so the joined string follows that
        // order.
        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);

        return AppUtils.listToString(idsList);
    }

    /**
     * Same pattern as the category ids, over the expense table.
     */
    public static String getSyncedExpenseIds() {
        Cursor cursor = expenseAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);

        return AppUtils.listToString(idsList);
    }

    /**
     * Same pattern, over the expense subcategory table.
     */
    public static String getSyncedExpenseSubCategoryIds() {
        Cursor cursor = expenseSubCategoryAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);
        return AppUtils.listToString(idsList);
    }

    /**
     * Same pattern, over the farm item table; unlike getUnsyncedFarmItems it passes null rather
     * than "modified_at".
     */
    public static String getSyncedFarmItemIds() {
        Cursor cursor = farmItemAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);
        return AppUtils.listToString(idsList);
    }

    /**
     * Same pattern, over the farm product table.
     */
    public static String getSyncedFarmProductIds() {
        Cursor cursor = farmProductAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);
        return AppUtils.listToString(idsList);
    }


    /**
     * Same pattern, over the income table; it is the last of the six uid collectors.
     */
    public static String getSyncedIncomeIds() {
        Cursor cursor = incomeAdapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{
                SyncStatus.SYNCED.name()
        }, null);

        List<String> idsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            idsList.add(cursor.getString(
                    cursor.getColumnIndexOrThrow("uid")));
        }
        AppUtils.closeCursor(cursor);
        // listToString is given the list even when no row matched, so an empty table still yields
        // whatever it returns for an empty list.
        return AppUtils.listToString(idsList);
    }

}
