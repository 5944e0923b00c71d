/*
 * Robolectric tests that record expenses the way a user would and then show, edit and delete them,
 * using helpers from MoneyTestSupport. The form helper reaches CreateExpenseActivity either from
 * the Expenses tab's button or from the home card, picks a type with the spinner, and fills name,
 * amount and date. The seed helpers insert records directly through the adapters so the show, edit
 * and delete paths start from known data. The spinners rule is applied around every test in the
 * class.
 */
package com.zallevex.farmerswallet.money;

import static com.zallevex.farmerswallet.money.MoneyTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Spinner;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.ui.expense.CreateExpenseActivity;
import com.zallevex.farmerswallet.ui.expense.EditExpenseActivity;
import com.zallevex.farmerswallet.ui.expense.ShowExpenseActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.Expense;
import model.ExpenseCategory;
import model.ExpenseSubCategoryRecord;

@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {

    @Rule
    public final TestRule spinners = realSpinnerSelection();

    /** Opens the create form from the Expenses tab's button (or the home card) and fills it. */
    static CreateExpenseActivity form(boolean fromCard, int type, String name, String amount, String date) {
        // Tab index 2 is the one holding the Expenses button. The card path opens tab 0 and clicks
        // the card in row 0 of list 1.
        HomeActivity home = home(fromCard ? 0 : 2);
        (fromCard ? row(list(home, 1), 0).findViewById(R.id.cardview_new_expense)
                : home.findViewById(R.id.fab_create_expense)).performClick();
        CreateExpenseActivity form = startNext(home, CreateExpenseActivity.class);
        ((Spinner) form.findViewById(R.id.expense_type_spinner)).setSelection(type);
        // The idle lets the form react to the new type, showing that type's fields, before they
        // are typed into.
        idle();
        type(form, R.id.name, name);
        type(form, R.id.amount, amount);
        type(form, R.id.date, date);
        return form;
    }

    /** Sub-category "Hay" of category "Feeds". */
    static ExpenseSubCategoryRecord seedHay() {
        // The category is inserted first so that the sub-category refers to a stored category uid.
        ExpenseCategory feeds = new ExpenseCategory("Feeds");
        ExpenseCategoryAdapter.getInstance().addRecord(feeds, UpdateMethod.insert);
        ExpenseSubCategoryRecord hay = new ExpenseSubCategoryRecord();
        hay.setName("Hay");
        hay.setExpenseCategory(feeds);
        ExpenseSubCategoryAdapter.getInstance().addRecord(hay, UpdateMethod.insert);
        return hay;
    }

    static String seedExpense(String type, String name, double amount, String date, ExpenseSubCategoryRecord sub) {
        Expense expense = new Expense(type, name, amount, "", date, null);
        // With no sub-category, the category and sub-category ids stay unset, as for a GENERAL
        // expense.
        if (sub != null) {
            expense.setCategoryId(sub.getExpenseCategory().getUid());
            expense.setSubCategoryId(sub.getUid());
        }
        ExpenseAdapter.getInstance().addRecord(expense, UpdateMethod.insert);
        return expense.getUid();
    }

    @Test
    public void recordsEachExpenseTypeFromTheTabButtonAndTheHomeCardAndRefusesMissingFields() {
        String cow = seedItem("Cow").getUid();
        ExpenseSubCategoryRecord hay = seedHay();
        // Type 1 is ITEM. The blank name, amount and date, together with the "none" item entry,
        // should leave all four fields marked.
        CreateExpenseActivity form = form(false, 1, "", "", "");
        select(form.findViewById(R.id.animal_type_spinner), "uid", "none");
        menu(form, R.id.menu_save);
        assertMarked(form, R.id.amount, R.id.date, R.id.name, R.id.animal_type_spinner);
        assertFalse(form.isFinishing());
        // A second form opened for a caller, with its type left at NONE, must also stay open on
        // save.
        CreateExpenseActivity none = Robolectric.buildActivity(CreateExpenseActivity.class, new Intent(Intent.ACTION_INSERT_OR_EDIT)).setup().get();
        menu(none, R.id.menu_save); // the type left at NONE keeps a caller's form open too
        assertFalse(none.isFinishing());
        // Neither refused save stored an expense.
        assertEquals(0, ExpenseAdapter.getInstance().fetchAllExpenses().getCount());
        type(form, R.id.name, "Vet");
        type(form, R.id.amount, "300.25");
        type(form, R.id.date, "2024-05-01");
        select(form.findViewById(R.id.animal_type_spinner), "uid", cow);
        menu(form, R.id.menu_save);
        assertTrue(form.isFinishing());

        // Type 2 is CATEGORY, opened from the home card. It is saved with a blank name and with
        // Feeds and Hay picked in the two spinners.
        form = form(true, 2, "", "40", "2024-05-02");
        select(form.findViewById(R.id.categorySpinner), "uid", hay.getExpenseCategory().getUid());
        select(form.findViewById(R.id.subCategorySpinner), "uid", hay.getUid());
        menu(form, R.id.menu_save);

        // Type 3 is GENERAL and needs no spinner pick.
        menu(form(false, 3, "Fuel", "12", "2024-05-03"), R.id.menu_save);

        // The expected rows come latest date first, the reverse of the order they were entered.
        // Fields a type does not use come out as empty text between the pipes.
        assertEquals(Arrays.asList("GENERAL|12|Fuel||", "CATEGORY|40|||" + hay.getUid(), "ITEM|300.25|Vet|" + cow + "|"),
                rows(ExpenseAdapter.getInstance().fetchAllExpenses(), "type", "amount", "name", "farm_item_id", "expense_sub_category_id"));
    }

    @Test
    public void showsEditsAndDeletesAnExpenseFromItsPageAndFromItsRow() {
        // The page of a CATEGORY expense labels it as "category (sub-category)", here "Feeds
        // (Hay)".
        String uid = seedExpense("CATEGORY", "", 20, day(0), seedHay());
        fromPage(2, ExpenseAdapter.getInstance(), ShowExpenseActivity.class, EditExpenseActivity.class,
                R.id.amount, uid, "Feeds (Hay)");

        // A GENERAL expense with no sub-category is driven through its list row's edit menu item
        // instead.
        uid = seedExpense("GENERAL", "Seeds", 2500.75, day(0), null);
        fromRow(2, ExpenseAdapter.getInstance(), ShowExpenseActivity.class, EditExpenseActivity.class,
                R.id.context_menu_edit_expense, uid);
    }
}
