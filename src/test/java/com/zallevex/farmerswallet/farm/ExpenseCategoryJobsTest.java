/*
 * Robolectric tests that drive the expense category and sub-category screens the way a user would:
 * they save names through the create forms, read the stored uids back from the adapters' cursors,
 * and lay out the lists so rows can be clicked or given popup menu items. Each test then checks
 * which screen was started, with which extras, and what is left in the database. Helpers such as
 * idle, layout, text, menu, confirm and createItem come statically from FarmItemJobsTest. Saving,
 * menu picks and spinner picks all end with idle(), so work posted to the main looper has run
 * before any assertion reads the database.
 */
package com.zallevex.farmerswallet.farm;

import static com.zallevex.farmerswallet.farm.FarmItemJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.*;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.ui.expense.CreateExpenseActivity;
import com.zallevex.farmerswallet.ui.expense.expense_categories.*;
import com.zallevex.farmerswallet.ui.expense.expense_sub_categories.*;
import com.zallevex.farmerswallet.ui.income.CreateIncomeActivity;

import model.Expense;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpenseCategoryJobsTest {

    /** The list adapters start their screens from the application context. */
    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /**
     * Fills the name field of a freshly set-up form and presses the save menu item. A null intent
     * opens an empty create form, while an intent taken from a list row opens that record for
     * editing.
     */
    static void save(Class<? extends Activity> type, Intent intent, String name) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
    }

    /**
     * Scans the whole cursor and returns the uid of the first row whose name matches exactly, or
     * null when none does. Try-with-resources on the existing variable closes the cursor on every
     * exit, including the early return from inside the loop.
     */
    static String uid(Cursor c, String name) {
        try (c) {
            while (c.moveToNext()) if (name.equals(c.getString(c.getColumnIndexOrThrow("name")))) return c.getString(c.getColumnIndexOrThrow("uid"));
            return null;
        }
    }

    /**
     * The lookup uses the trimmed name, so a blank name such as "   " is looked up as "" and
     * yields null unless the form stored a row with an empty name.
     */
    static String category(String name) {
        save(CreateExpenseCategoryActivity.class, null, name);
        return uid(ExpenseCategoryAdapter.getInstance().fetchAllRecords(), name.trim());
    }

    /**
     * The category uid goes in as the "expenseCategoryUid" extra. The lookup is limited to that
     * category's sub-categories, so a same-named sub-category elsewhere cannot match.
     */
    static String subCategory(String categoryUid, String name) {
        save(CreateExpenseSubCategoryActivity.class, new Intent().putExtra("expenseCategoryUid", categoryUid), name);
        return uid(ExpenseSubCategoryAdapter.getInstance().fetchAllForCategory(categoryUid), name);
    }

    /**
     * The category list gets a null uid extra. Laying the RecyclerView out is what creates the
     * view holders that findViewHolderForAdapterPosition returns.
     */
    static RecyclerView list(Class<? extends Activity> type, String categoryUid) {
        Intent intent = new Intent().putExtra("expenseCategoryUid", categoryUid);
        return layout(Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.name_recycler_view));
    }

    @Test
    public void categoryIsCreatedListedEditedAndOpensItsSubCategories() {
        String bedding = category("Bedding");
        assertNotNull(bedding);
        // The blank name is checked right after "Bedding" exists, so a null here means the blank
        // save added no row.
        assertNull("a blank name saves nothing", category("   "));
        RecyclerView list = list(ExpenseCategoryListActivity.class, null);
        assertEquals("Bedding", text(list, 0, R.id.primary_text));
        assertEquals("No sub-categories yet.", text(list, 0, R.id.secondary_text));

        // A row click and the "view" menu item must both start the sub-category list carrying the
        // clicked category's uid.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sub = next();
        assertEquals(ExpenseSubCategoryListActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(bedding, sub.getStringExtra("expenseCategoryUid"));
        menu(list, 0, R.id.context_view);
        assertEquals(bedding, next().getStringExtra("expenseCategoryUid"));

        menu(list, 0, R.id.context_menu_edit_income);
        // Recreating the edit screen mimics a rotation; the save must still update the record
        // named by the intent.
        Activity edit = Robolectric.buildActivity(CreateExpenseCategoryActivity.class, next()).setup().recreate().get(); // turned
        ((EditText) edit.findViewById(R.id.name)).setText("Beddings");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        idle();
        // The same uid under the new name shows that the record was updated in place rather than
        // inserted again.
        assertEquals(bedding, uid(ExpenseCategoryAdapter.getInstance().fetchAllRecords(), "Beddings"));

        // a row whose category is gone is hidden; its holder shows again when bound to the next one
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // "Feed" is one of the preset categories listed in the spinner test below, and it sits in
        // row 1 after "Beddings". Rebinding row 1 after the delete meets a row whose record is
        // gone.
        ExpenseCategoryAdapter.getInstance().deleteRecord(uid(ExpenseCategoryAdapter.getInstance().fetchAllRecords(), "Feed"));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
    }

    @Test
    public void subCategoryIsCreatedUnderItsCategoryListedAndEdited() {
        // "Aaa" sorts before "Bedding", so the form's default first category is not the one passed
        // in. Finding "Hay" under Bedding therefore proves the extra was honoured.
        category("Aaa");
        String bedding = category("Bedding");
        String hay = subCategory(bedding, "Hay");
        assertNotNull("saved under the preselected category", hay);
        RecyclerView list = list(ExpenseSubCategoryListActivity.class, bedding);
        assertEquals("Hay", text(list, 0, R.id.primary_text));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row opens the edit form, and saving "Silage" must keep Hay's uid.
        save(CreateExpenseSubCategoryActivity.class, next(), "Silage");
        assertEquals(hay, uid(ExpenseSubCategoryAdapter.getInstance().fetchAllForCategory(bedding), "Silage"));
    }

    @Test
    public void deletesTakeTheirRecordsButNotSyncedOnes() {
        String bedding = category("Bedding");
        String hay = subCategory(bedding, "Hay");
        String bran = category("Bran");
        // Marking Bran as synced is what later makes its delete be refused.
        ExpenseCategoryAdapter.getInstance().updateSynced(new String[]{bran});
        // Two expenses are filed under Bedding, one for Hay and one for Salt, so each delete below
        // can be counted by the expenses that remain.
        for (String sub : new String[]{hay, subCategory(bedding, "Salt")}) {
            Expense e = new Expense("CATEGORY", "x", 5, "", "2024-01-01", null);
            e.setExpenseCategoryId(bedding);
            e.setExpenseSubCategoryId(sub);
            ExpenseAdapter.getInstance().addRecord(e, UpdateMethod.insert);
        }
        // Row 0 of Bedding's sub-category list is Hay, which sorts before Salt. Deleting Hay takes
        // only its own expense, leaving 1 of the 2.
        menu(list(ExpenseSubCategoryListActivity.class, bedding), 0, R.id.context_menu_delete);
        confirm();
        assertNull(ExpenseSubCategoryAdapter.getInstance().getExpenseSubCategory(hay));
        assertEquals(1, ExpenseAdapter.getInstance().fetchAllRecords().getCount());

        RecyclerView list = list(ExpenseCategoryListActivity.class, null);
        // Row 1 is Bran, the synced category. Only a toast appears and no confirm dialog is shown.
        menu(list, 1, R.id.context_menu_delete);
        assertEquals("This record cannot be deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting Bedding removes its remaining sub-category Salt and Salt's expense, which
        // brings the counts below to 0.
        menu(list, 0, R.id.context_menu_delete);
        confirm();
        assertNull(ExpenseCategoryAdapter.getInstance().getExpenseCategory(bedding));
        assertNotNull(ExpenseCategoryAdapter.getInstance().getExpenseCategory(bran));
        assertEquals(0, ExpenseSubCategoryAdapter.getInstance().getExpenseSubCategoryCount(bedding));
        assertEquals(0, ExpenseAdapter.getInstance().fetchAllRecords().getCount());
    }

    /**
     * The null-adapter test sits in the loop condition, so a spinner with no adapter yields "".
     * Each item is a cursor moved to row i, and every name gets a trailing ';'.
     */
    static String names(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getCount(); i++) {
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            names.append(row.getString(row.getColumnIndexOrThrow("name"))).append(';');
        }
        return names.toString();
    }

    /**
     * The idle lets the selection listener's posted work refill any dependent spinners before the
     * next read.
     */
    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    @Test
    public void moneyFormSpinnersListWhatTheseScreensCreated() {
        subCategory(category("Bedding"), "Hay");
        createItem("Goats");

        Activity expense = Robolectric.buildActivity(CreateExpenseActivity.class).setup().get();
        select(expense, R.id.expense_type_spinner, 2); // CATEGORY
        // beside the categories that a new install holds
        assertEquals("Bedding;Feed;Fertiliser;Fuel and transport;Labour;Seeds;Veterinary;", names(expense, R.id.categorySpinner));
        // Only Hay shows, because the sub-category spinner follows the first listed category,
        // Bedding.
        assertEquals("Hay;", names(expense, R.id.subCategorySpinner));
        select(expense, R.id.expense_type_spinner, 1); // ITEM
        // contains() is used because the item spinner may hold other entries besides Goats.
        assertTrue(names(expense, R.id.animal_type_spinner).contains("Goats;"));

        Activity income = Robolectric.buildActivity(CreateIncomeActivity.class).setup().get();
        select(income, R.id.income_type_spinner, 1); // ITEM
        assertTrue(names(income, R.id.animal_type_spinner).contains("Goats;"));
    }
}
