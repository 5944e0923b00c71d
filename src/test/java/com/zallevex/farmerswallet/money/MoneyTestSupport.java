/*
 * Static helpers shared by the money tests. They drive Robolectric's main looper, where UI clicks
 * and background loads post their work, and poll with await until a condition holds. home, shown,
 * list and row find the list of a chosen home tab and lay it out so rows can be clicked. Seed and
 * cursor helpers write and read records directly through the database adapters. fromPage and
 * fromRow chain these into full show, edit and delete flows, with delete checking that a synced
 * record is refused before an unsynced one is removed.
 */
package com.zallevex.farmerswallet.money;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.FarmItem;
import model.ItemType;
import sync.SyncStatus;
import util.AppUtils;

/** Shared steps of the money tests. */
final class MoneyTestSupport {

    /**
     * No instances; every member is static.
     */
    private MoneyTestSupport() {
    }

    /**
     * Spinner selections fire their listener after layout, as on a device. Robolectric's default
     * fires it inside setSelection, and the edit forms' listeners select their own spinner again.
     */
    static TestRule realSpinnerSelection() {
        // Set before and cleared after each test, so the system property does not stay set for
        // tests that expect Robolectric's default spinner behaviour.
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /**
     * Inserts an active item of type "Animals" with type uid "animal", and returns the same object
     * after the insert.
     */
    static FarmItem seedItem(String name) {
        FarmItem item = new FarmItem();
        item.setName(name);
        item.setActive(1);
        item.setItemType(new ItemType("Animals"));
        item.getItemType().setUid("animal");
        FarmItemAdapter.getInstance().addRecord(item, UpdateMethod.insert);
        return item;
    }

    static String day(int daysAgo) {
        // The long literal makes the product long: with an int constant, 25 days (2,160,000,000
        // ms) would already overflow. The result steps back whole 24-hour spans from now.
        return AppUtils.formatDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static void idle() {
        // Runs the tasks pending on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work and background loads until the condition holds. */
    static void await(BooleanSupplier condition) {
        // At most 250 rounds of idle and a 20 ms sleep, about five seconds; the sleep gives loads
        // on other threads real time to finish and post their results, which the next idle runs.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again after the loop, so a timeout fails here with "condition not met".
        assertTrue("condition not met", condition.getAsBoolean());
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        // The idle lets work posted by the menu handler finish before the caller checks anything.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // Takes the last started intent, checks its target class, and builds the activity from
        // that same intent so its extras arrive; the returned instance is the one recreate()
        // rebuilt, so the screen must still work after being rebuilt.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().recreate().get(); // as after a turn
    }

    static HomeActivity home(int tab) {
        // A new activity on each call; the pager is moved to tab and idled so the page change is
        // applied.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(tab);
        idle();
        return home;
    }

    /** The list fragment of the shown tab (the only page whose menu is visible). */
    static Fragment shown(HomeActivity home) {
        // Returns the first match; pages without a view are skipped.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) return f;
        }
        throw new AssertionError("no shown page");
    }

    /** The list of the shown tab, once its loader has delivered `rows` rows. */
    static RecyclerView list(HomeActivity home, int rows) {
        RecyclerView rv = shown(home).getView().findViewById(R.id.income_recycler_view);
        // Waits for an exact count, so it fails if loads keep delivering more or fewer rows than
        // asked.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 1920 measure and layout makes the list create holders for the positions
        // that fit; a position without one gives null and a NullPointerException here.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void assertMarked(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            // A spinner shows its error on the selected item's view, so that view is checked;
            // every checked view must be a TextView.
            if (view instanceof Spinner) view = ((Spinner) view).getSelectedView();
            assertNotNull(((TextView) view).getError());
        }
    }

    static void select(Spinner spinner, String column, String value) {
        // Each spinner item is a cursor row, and the first row whose column equals value is
        // chosen; the idle runs the selection listener, which under realSpinnerSelection fires
        // later rather than inside setSelection.
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor c = (Cursor) spinner.getItemAtPosition(i);
            if (value.equals(c.getString(c.getColumnIndexOrThrow(column)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(value + " not in spinner");
    }

    /** The views of this type under `view`, in layout order. */
    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        // Depth first: a view is added before its children, and children in index order; matches
        // go into found, which is also returned.
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Each row of the cursor as its columns' values joined by "|". */
    static List<String> rows(Cursor c, String... columns) {
        List<String> rows = new ArrayList<>();
        // Reads from the cursor's current position to its end, so a fresh cursor gives every row;
        // for columns name and uid a row becomes "name|uid". The cursor is closed here.
        while (c.moveToNext()) {
            List<String> values = new ArrayList<>();
            for (String column : columns) values.add(c.getString(c.getColumnIndexOrThrow(column)));
            rows.add(String.join("|", values));
        }
        c.close();
        return rows;
    }

    static Double amount(DatabaseAdapter<?> adapter, String uid) {
        // Null when no record has this uid, which is how the tests confirm a delete;
        // try-with-resources closes the cursor in both cases.
        try (Cursor c = adapter.fetchAllRecords("uid = ?", new String[]{uid}, null)) {
            return c.moveToFirst() ? c.getDouble(c.getColumnIndexOrThrow("amount")) : null;
        }
    }

    static void setSynced(DatabaseAdapter<?> adapter, String uid, boolean synced) {
        ContentValues values = new ContentValues();
        // Stores the enum's name, SYNCED or NOT_SYNCED, in the sync_status column.
        values.put("sync_status", (synced ? SyncStatus.SYNCED : SyncStatus.NOT_SYNCED).name());
        adapter.updateRecord(uid, values);
    }

    /** Tries to delete: refused while synced, confirmed and done once not. */
    static void delete(Activity activity, DatabaseAdapter<?> adapter, String uid, Runnable request) {
        // The first request, with the record synced, must only toast deleted_not_allowed and keep
        // it; the second, after marking it unsynced, must ask for confirmation, and confirm()
        // accepts so the record is gone.
        setSynced(adapter, uid, true);
        request.run();
        idle();
        assertEquals(activity.getString(R.string.deleted_not_allowed), ShadowToast.getTextOfLatestToast());
        assertNotNull(amount(adapter, uid));
        setSynced(adapter, uid, false);
        request.run();
        confirm();
        assertNull(amount(adapter, uid));
    }

    /** Shows, edits (amount 20 to 1234.5) and deletes the only record of tab `tab` from its page. */
    static void fromPage(int tab, DatabaseAdapter<?> adapter, Class<? extends Activity> show,
                         Class<? extends Activity> edit, int amountId, String uid, String source) {
        // The tab must list exactly one row; tapping it must open show, whose source text must
        // equal source.
        HomeActivity home = home(tab);
        row(list(home, 1), 0).performClick();
        Activity page = startNext(home, show);
        assertEquals(source, ((TextView) page.findViewById(R.id.source)).getText().toString());
        // The R.id.gre item on the show page must open the edit form.
        menu(page, R.id.gre);
        Activity form = startNext(page, edit);
        EditText amount = form.findViewById(amountId);
        // The form must hold the stored 20 as formatAmount writes it; saving 1234.5 must store it
        // and open the show page again.
        assertEquals(AppUtils.formatAmount(20.0), amount.getText().toString());
        amount.setText("1234.5");
        menu(form, R.id.menu_save);
        assertEquals(1234.5, amount(adapter, uid), 0);
        Activity again = startNext(form, show);
        // The delete request here is the show page's R.id.edit_income item.
        delete(again, adapter, uid, () -> menu(again, R.id.edit_income));
    }

    /** Views, edits (saved unchanged: amount 2500.75 parses back) and deletes the only record of tab `tab` from its row's menu. */
    static void fromRow(int tab, DatabaseAdapter<?> adapter, Class<? extends Activity> show,
                        Class<? extends Activity> edit, int rowEditId, String uid) {
        HomeActivity home = home(tab);
        RecyclerView rows = list(home, 1);
        // Opens the row's options popup; the holder at position 0 is itself the popup's click
        // listener, so choices are sent to it directly.
        row(rows, 0).findViewById(R.id.options_menu).performClick();
        PopupMenu.OnMenuItemClickListener rowMenu = (PopupMenu.OnMenuItemClickListener) rows.findViewHolderForAdapterPosition(0);
        rowMenu.onMenuItemClick(new RoboMenuItem(R.id.context_view));
        // Viewing must pass the record's uid under "incomeUid" for tab 1 and "expenseUid"
        // otherwise.
        assertEquals(uid, startNext(home, show).getIntent().getStringExtra(tab == 1 ? "incomeUid" : "expenseUid"));
        rowMenu.onMenuItemClick(new RoboMenuItem(rowEditId));
        // Saving the form unchanged must keep 2500.75, so the amount survives being shown in the
        // form and parsed back.
        menu(startNext(home, edit), R.id.menu_save);
        assertEquals(2500.75, amount(adapter, uid), 0);
        delete(home, adapter, uid, () -> rowMenu.onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete)));
        // After the delete the list must reload with no rows.
        list(home, 0);
    }
}
