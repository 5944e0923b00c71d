/*
 * Robolectric tests that record incomes of each type through CreateIncomeActivity and then show,
 * edit and delete seeded incomes, using helpers from MoneyTestSupport. The form helper reaches the
 * form from the Incomes tab's button or from the home card, picks the income type, and fills
 * amount and date. seedIncome inserts incomes directly, falling back to the "default" farm product
 * when none is given. The spinners rule is applied around every test in the class.
 */
package com.zallevex.farmerswallet.money;

import static com.zallevex.farmerswallet.money.MoneyTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.income.CreateIncomeActivity;
import com.zallevex.farmerswallet.ui.income.EditIncomeActivity;
import com.zallevex.farmerswallet.ui.income.ShowIncomeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import model.FarmItem;
import model.FarmProduct;
import model.Income;

@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest {

    @Rule
    public final TestRule spinners = realSpinnerSelection();

    /** Opens the create form from the Incomes tab's button (or the home card) and picks type and values. */
    static CreateIncomeActivity form(boolean fromCard, int type, String amount, String date) {
        // Tab index 1 is the one holding the Incomes button. The card path opens tab 0 and clicks
        // the card in row 0 of list 1.
        HomeActivity home = home(fromCard ? 0 : 1);
        (fromCard ? row(list(home, 1), 0).findViewById(R.id.cardview_new_income)
                : home.findViewById(R.id.fab_create_income)).performClick();
        CreateIncomeActivity form = startNext(home, CreateIncomeActivity.class);
        ((Spinner) form.findViewById(R.id.income_type_spinner)).setSelection(type);
        // The idle lets the form show the fields for the chosen type before amount and date are
        // typed.
        idle();
        type(form, R.id.income_amount, amount);
        type(form, R.id.income_date, date);
        return form;
    }

    static Income seedIncome(String name, double amount, String date, FarmProduct product, String type) {
        // The default product is read through a cursor that is closed once the model has been
        // built from it. The income then takes its farm item uid from that product.
        if (product == null) {
            Cursor c = FarmProductAdapter.getInstance().getFarmProduct("default");
            product = FarmProductAdapter.getInstance().buildModelInstance(c);
            c.close();
        }
        Income income = new Income(type, name, amount, "", date, product, product.getFarmItem().getUid());
        IncomeAdapter.getInstance().addRecord(income, UpdateMethod.insert);
        return income;
    }

    @Test
    public void recordsEachIncomeTypeFromTheTabButtonAndTheHomeCardAndRefusesMissingFields() {
        String cow = seedItem("Cow").getUid();
        // Type 1 is ITEM. Blank amount and date plus the "none" item entry should mark those three
        // fields, since an income form has no name field.
        CreateIncomeActivity form = form(false, 1, "", "");
        form.getIntent().setAction(Intent.ACTION_INSERT_OR_EDIT); // as a caller waiting for the result
        select(form.findViewById(R.id.animal_type_spinner), "uid", "none");
        menu(form, R.id.menu_save);
        assertMarked(form, R.id.income_amount, R.id.income_date, R.id.animal_type_spinner);
        assertFalse(form.isFinishing());
        assertEquals(0, IncomeAdapter.getInstance().fetchAllIncomes().getCount());
        type(form, R.id.income_amount, "1500.5");
        type(form, R.id.income_date, "2024-05-01");
        select(form.findViewById(R.id.animal_type_spinner), "uid", cow);
        menu(form, R.id.menu_save);

        // PRODUCT from the home card; the product spinner's "other" entry adds Milk to the cow
        form = form(true, 2, "80", "2024-05-02");
        select(form.findViewById(R.id.animal_type_spinner), "uid", cow);
        select(form.findViewById(R.id.animal_product_spinner), "name", form.getString(R.string.other));
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Milk");
        confirm();
        // The cow's product list is read back to get Milk's uid, which the product spinner is then
        // set to.
        Cursor milk = FarmProductAdapter.getInstance().fetchAllRecordsPre(cow);
        assertTrue(milk.moveToFirst());
        assertEquals("Milk", milk.getString(milk.getColumnIndexOrThrow("name")));
        select(form.findViewById(R.id.animal_product_spinner), "uid", milk.getString(milk.getColumnIndexOrThrow("uid")));
        menu(form, R.id.menu_save);

        // Type 3 is OTHER. It is refused until the specify-other field holds a name, which is why
        // the first save leaves the form open.
        form = form(false, 3, "20", "2024-05-03");
        menu(form, R.id.menu_save);
        assertMarked(form, R.id.specify_other);
        assertFalse(form.isFinishing());
        type(form, R.id.specify_other, "Manure");
        menu(form, R.id.menu_save);

        String milkUid = milk.getString(milk.getColumnIndexOrThrow("uid"));
        // The expected rows come latest date first. The ITEM and OTHER incomes carry the "default"
        // product id, while the PRODUCT income carries Milk's uid.
        assertEquals(Arrays.asList("OTHER|20|Manure||default", "PRODUCT|80||" + cow + "|" + milkUid, "ITEM|1500.5||" + cow + "|default"),
                rows(IncomeAdapter.getInstance().fetchAllIncomes(), "type", "amount", "specified_name", "farm_item_uid", "farm_product_id"));
    }

    @Test
    public void showsEditsAndDeletesAnIncomeFromItsPageAndFromItsRow() {
        FarmItem cow = seedItem("Cow");
        // A Milk product under Cow gives the PRODUCT income the page label "Cow (Milk)".
        FarmProduct milk = new FarmProduct();
        milk.setName("Milk");
        milk.setFarmItem(cow);
        FarmProductAdapter.getInstance().addRecord(milk, UpdateMethod.insert);
        String uid = seedIncome("", 20, day(0), milk, "PRODUCT").getUid();
        fromPage(1, IncomeAdapter.getInstance(), ShowIncomeActivity.class, EditIncomeActivity.class,
                R.id.income_amount, uid, "Cow (Milk)");

        // An OTHER income seeded with the default product is driven through its row's edit menu
        // item.
        uid = seedIncome("Eggs", 2500.75, day(0), null, "OTHER").getUid();
        fromRow(1, IncomeAdapter.getInstance(), ShowIncomeActivity.class, EditIncomeActivity.class,
                R.id.context_menu_edit_income, uid);
    }
}
