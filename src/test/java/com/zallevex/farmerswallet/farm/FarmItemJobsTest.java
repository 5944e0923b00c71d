/*
 * Robolectric tests for the farm item screens, and the home of the shared helpers that
 * ExpenseCategoryJobsTest imports statically. Tests build activities directly, type into their
 * fields, press menu items or popup entries, and confirm dialogs. Each step then drains the main
 * looper so saves and list refreshes land before the assertions read the adapters' cursors. Lists
 * that fill after setup are polled by row count through await before they are laid out and read.
 */
package com.zallevex.farmerswallet.farm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.*;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.ui.farmitem.*;
import com.zallevex.farmerswallet.ui.home.FarmSetupActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import model.Expense;
import model.Income;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FarmItemJobsTest {

    /**
     * Runs every task queued on the main looper. Helpers call it after each action that posts
     * work.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about 2 seconds in all. A timeout returns
        // silently, so the assertions that follow are what report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(10); }
    }

    static RecyclerView layout(RecyclerView list) {
        // A RecyclerView creates no view holders until it has been measured and laid out. The
        // fixed 480 by 2000 pixel size leaves room for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Returns the text of one TextView inside the laid-out row; the row must be on screen, or the
     * holder lookup yields null.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The row's view holder is itself the popup listener, so the item id is delivered directly and
     * no popup has to be shown.
     */
    static void menu(RecyclerView list, int row, int itemId) {
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(row)).onMenuItemClick(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Presses the positive button of the most recent alert dialog, which is the delete or add
     * confirmation opened by the step before.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String started(Activity activity) {
        // The short class name is relative to the app package, for example
        // ".ui.home.FarmSetupActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Accepts at most five products, one per field in ids; a sixth would index past the array. The
     * saved item is looked up by its trimmed name, and the helper returns the first matching uid,
     * or null when nothing was stored.
     */
    static String createItem(String name, String... products) {
        CreateFarmItemActivity activity = Robolectric.buildActivity(CreateFarmItemActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        int[] ids = {R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4, R.id.product_5};
        for (int i = 0; i < products.length; i++) ((EditText) activity.findViewById(ids[i])).setText(products[i]);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        try (Cursor c = FarmItemAdapter.getInstance().fetchFarmItems("name = ?", new String[]{name.trim()}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("uid")) : null;
        }
    }

    static RecyclerView itemList(FarmItemListActivity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.item_recycler_view);
        // Waits until the adapter exists and shows the expected number of rows, because the list
        // fills after setup.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return layout(list);
    }

    @Test
    public void homeCardOpensFarmSetupWhoseCardsOpenTheLists() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home cards may not be in place right after setup, so the test waits for the card to
        // appear.
        await(() -> home.findViewById(R.id.cardview_assets) != null);
        home.findViewById(R.id.cardview_assets).performClick();
        assertEquals(".ui.home.FarmSetupActivity", started(home));
        // FarmSetupActivity is built directly rather than from the started intent; only the
        // intent's target class was checked.
        FarmSetupActivity setup = Robolectric.buildActivity(FarmSetupActivity.class).setup().get();
        setup.findViewById(R.id.cardview_expense_types).performClick();
        assertEquals(".ui.expense.expense_categories.ExpenseCategoryListActivity", started(setup));
        setup.findViewById(R.id.cardview_farm_items).performClick();
        assertEquals(".ui.farmitem.FarmItemListActivity", started(setup));
    }

    @Test
    public void createdItemIsSavedWithItsProductsListedFoundAndOpened() throws Exception {
        // Of the five product entries, the blank one is skipped and " Meat " is kept, which gives
        // the count of 4 checked below. The item name is trimmed, so it is stored as "Goats".
        String uid = createItem(" Goats ", "Milk", "", " Meat ", "Skin", "Dung");
        assertEquals("Farm item created", ShadowToast.getTextOfLatestToast());
        assertEquals(4, FarmProductAdapter.getInstance().getCountByFarmItem(uid));
        String cows = createItem("Cows");
        // A blank name saves nothing even when a product is filled in.
        assertNull("a blank name saves nothing", createItem("  ", "Eggs"));

        FarmItemListActivity activity = Robolectric.buildActivity(FarmItemListActivity.class).setup().get();
        RecyclerView list = itemList(activity, 2);
        // The rows come in name order, so Cows comes before Goats. The secondary text of the Goats
        // row starts with its product count, "(4) ".
        assertEquals("Cows", text(list, 0, R.id.primary_text));
        assertEquals("Goats", text(list, 1, R.id.primary_text));
        assertTrue(text(list, 1, R.id.secondary_text).startsWith("(4) "));
        // a row whose item is gone is hidden; its holder shows again when bound to the next item
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Deleting Cows leaves the adapter holding a row whose item is gone. Binding that position
        // hides the holder, and rebinding the same holder to Goats shows it again.
        FarmItemAdapter.getInstance().deleteRecord(cows);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());

        ((FarmItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onQueryTextChange("goa");
        list = itemList(activity, 1);
        assertEquals("Goats", text(list, 0, R.id.primary_text));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both the row click and the "view" menu item start the item page with the "itemUid"
        // extra.
        assertEquals(uid, shadowOf(activity).getNextStartedActivity().getStringExtra("itemUid"));
        menu(list, 0, R.id.context_view);
        assertEquals(uid, shadowOf(activity).getNextStartedActivity().getStringExtra("itemUid"));
    }

    @Test
    public void shownItemListsItsProductsAndAddsOne() {
        String uid = createItem("Hens", "Eggs");
        Intent intent = new Intent().putExtra("itemUid", uid);
        // Recreating the activity checks that the page rebuilds its name and product list from the
        // intent after a turn.
        ShowFarmItemActivity activity = Robolectric.buildActivity(ShowFarmItemActivity.class, intent).setup().recreate().get(); // as after a turn
        assertEquals("Hens", ((TextView) activity.findViewById(R.id.item_name)).getText().toString());
        RecyclerView list = layout(activity.findViewById(R.id.product_recycler_view));
        assertEquals("Eggs", text(list, 0, R.id.primary_text));

        activity.findViewById(R.id.fab_new_product).performClick();
        // The add-product dialog's first child is its name field.
        ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) form.getChildAt(0)).setText("Manure");
        confirm();
        assertEquals(2, FarmProductAdapter.getInstance().getCountByFarmItem(uid));
        // The list adapter already counts the new product, so the dialog's save refreshes the
        // shown list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesTheItemWithItsRecordsButNotASyncedOne() throws Exception {
        String goats = createItem("Goats", "Milk");
        String cows = createItem("Cows", "Milk");
        // The "default" product gives the income a product to refer to while the income itself is
        // tied to Goats.
        Cursor p = FarmProductAdapter.getInstance().getFarmProduct("default");
        IncomeAdapter.getInstance().addRecord(new Income("ITEM", "", 5, "", "2024-01-01",
                FarmProductAdapter.getInstance().buildModelInstance(p), goats), UpdateMethod.insert);
        p.close();
        ExpenseAdapter.getInstance().addRecord(new Expense("ITEM", "Feed", 5, "", "2024-01-01", goats), UpdateMethod.insert);
        FarmItemAdapter.getInstance().updateSynced(new String[]{cows});

        FarmItemListActivity activity = Robolectric.buildActivity(FarmItemListActivity.class).setup().get();
        RecyclerView list = itemList(activity, 2);
        // Cows sorts first and is synced, so its delete shows the not-allowed toast and the item
        // stays.
        menu(list, 0, R.id.context_menu_delete); // Cows, synced
        assertEquals(activity.getString(R.string.deleted_not_allowed), ShadowToast.getTextOfLatestToast());
        assertNotNull(FarmItemAdapter.getInstance().getFarmItem(cows));

        // Deleting Goats after confirming also removes its products, income and expense, and the
        // list drops to one row.
        menu(list, 1, R.id.context_menu_delete);
        confirm();
        itemList(activity, 1);
        assertNull(FarmItemAdapter.getInstance().getFarmItem(goats));
        assertEquals(0, FarmProductAdapter.getInstance().getCountByFarmItem(goats));
        assertEquals(0, IncomeAdapter.getInstance().fetchAllRecords().getCount());
        assertEquals(0, ExpenseAdapter.getInstance().fetchAllRecords().getCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
