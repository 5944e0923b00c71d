/*
 * Robolectric tests of the home screen's income and expense lists. The first test seeds the same
 * eight names as incomes and as expenses, on dates set relative to today. On each of the two list
 * tabs it picks every period from the menu, reads back the reloaded cursor, and checks
 * newest-first order and which names appear. It then applies a custom range through the range
 * dialog, searches with a quote in the text, and checks how a row bound to a deleted record is
 * hidden. The second test checks printing, first behind the premium dialog and then as a PDF
 * written to Downloads.
 */
package com.zallevex.farmerswallet.money;

import static com.zallevex.farmerswallet.money.MoneyTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import adapter.CursorRecyclerAdapter;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MoneyListTest {

    /**
     * Sets the real spinner selection switch before each test and clears it after.
     */
    @Rule
    public final TestRule spinners = realSpinnerSelection();

    /** Today, the last day of last month, 5 and 9 months ago, 31 Dec last year, 1 Jan two years
     * ago, 31 Dec three and six years ago. */
    static final List<String> NAMES = Arrays.asList("O'Neil", "LM", "M5", "M9", "LYE", "Y2S", "Y3E", "Y6E");
    /**
     * FIELD and BACK are read by index together with NAMES: date(i) moves today by BACK[i] units
     * of FIELD[i], so both arrays must match NAMES in length and order.
     */
    static final int[] FIELD = {Calendar.DATE, Calendar.DATE, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR};
    static final int[] BACK = {0, 0, -5, -9, -1, -2, -3, -6};

    /**
     * For i = 1, day 0 of the month makes the lenient Calendar roll back to the last day of the
     * previous month, so on 15 March it gives the end of February. For i = 5 the year moves back
     * two and the day becomes 1 January; for 4, 6 and 7 the years move back and the day becomes
     * the year's last, 31 December. Indexes 2 and 3 move whole months back from today.
     */
    static String date(int i) {
        Calendar c = Calendar.getInstance();
        if (i == 1) c.set(Calendar.DAY_OF_MONTH, 0);
        c.add(FIELD[i], BACK[i]);
        if (i == 5) c.set(Calendar.DAY_OF_YEAR, 1);
        if (i >= 4 && i != 5) c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
        return AppUtils.formatDate(c.getTime());
    }

    /** The names the shown list holds, in order, once `action` has made it reload. */
    static List<String> reload(HomeActivity home, Runnable action) {
        RecyclerView rv = shown(home).getView().findViewById(R.id.income_recycler_view);
        CursorRecyclerAdapter<?> adapter = (CursorRecyclerAdapter<?>) rv.getAdapter();
        Cursor before = adapter.getCursor();
        action.run();
        // Waiting for a different cursor object, not just a non-null one, keeps this from reading
        // the load that was there before the action.
        await(() -> adapter.getCursor() != before && adapter.getCursor() != null);
        List<String> names = new ArrayList<>();
        Cursor c = adapter.getCursor();
        // getColumnIndex gives -1 for a missing column, so the larger index picks whichever of the
        // two columns this tab's cursor has; if both exist, the later one wins.
        int column = Math.max(c.getColumnIndex("specified_name"), c.getColumnIndex("name"));
        // Moving to -1 first rewinds the cursor, which the adapter may have left on any row, so
        // every row is read from the top.
        for (c.moveToPosition(-1); c.moveToNext(); ) names.add(c.getString(column));
        return names;
    }

    /** `expected` holds + (shown), - (not shown) or ? (depends on today) for each of NAMES. */
    static void check(String expected, List<String> shown, String what) {
        // Example: for the 7-day period, "+?--?---" needs O'Neil shown, skips LM and LYE since
        // whether they fall within seven days depends on today, and needs every other name absent.
        for (int i = 0; i < NAMES.size(); i++) {
            if (expected.charAt(i) != '?') assertEquals(what + " " + NAMES.get(i), expected.charAt(i) == '+', shown.contains(NAMES.get(i)));
        }
    }

    @Test
    public void listsAreNewestFirstSearchableAndFollowEachPeriodAndACustomRange() {
        // Rows are inserted oldest first, with amounts 8 down to 1 (index + 1), so a newest-first
        // list cannot come from insertion order alone.
        for (int i = NAMES.size() - 1; i >= 0; i--) {
            IncomeJobsTest.seedIncome(NAMES.get(i), i + 1, date(i), null, "OTHER");
            ExpenseJobsTest.seedExpense("GENERAL", NAMES.get(i), i + 1, date(i), null);
        }
        int[] periods = {R.id.group_by_all, R.id.group_by_7_days, R.id.group_by_month, R.id.group_by_last_month,
                R.id.group_by_3_months, R.id.group_by_6_months, R.id.group_by_12_months, R.id.group_by_current_year,
                R.id.group_by_last_year, R.id.group_by_last_3_years, R.id.group_by_last_6_years};
        // Each string belongs to the period at the same index, one character per NAMES entry. For
        // example, group_by_12_months gives "+++++---": today, the end of last month, 5 and 9
        // months ago and 31 December last year, but none of the older dates.
        String[] expected = {"++++++++", "+?--?---", "+-------", "-+--?---", "++--?---", "+++-?---", "+++++---",
                "+???----", "-???+---", "++++++--", "+++++++-"};
        // Tab 1 is the income list and tab 2 the expense list; both hold the same names and dates,
        // so the same expectations apply.
        for (int tab = 1; tab <= 2; tab++) {
            HomeActivity home = home(tab);
            // The first load, under the period the tab starts with, must show exactly one seeded
            // row.
            list(home, 1);
            for (int p = 0; p < periods.length; p++) {
                int id = periods[p];
                List<String> shown = reload(home, () -> menu(home, id));
                for (int i = 1; i < shown.size(); i++) {
                    // Dates are compared as the strings date() returns, so this check relies on
                    // that text sorting in date order; equal dates may stand next to each other.
                    assertTrue("newest first", date(NAMES.indexOf(shown.get(i - 1))).compareTo(date(NAMES.indexOf(shown.get(i)))) >= 0);
                }
                check(expected[p], shown, "tab " + tab + " period " + p);
            }

            // a custom range from 31 Dec three years ago to 1 Jan two years ago, both days included
            menu(home, R.id.group_by_custom);
            // The custom range item shows a DialogFragment under the tag "range_dialog", whose
            // dialog holds the two pickers.
            Dialog range = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("range_dialog")).getDialog();
            // Pickers come back in layout order, so the first gets the start date and the second
            // the end date.
            List<DatePicker> pickers = findAll(range.getWindow().getDecorView(), DatePicker.class, new ArrayList<>());
            for (int i = 0; i < 2; i++) {
                // i = 0 sets date(6), 31 December three years ago, and i = 1 sets date(5), 1
                // January two years ago; the text is split on "-" into year, month and day.
                String[] ymd = date(6 - i).split("-");
                // DatePicker months count from 0, so the parsed month is lowered by one, e.g. "12"
                // becomes 11 for December.
                pickers.get(i).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            }
            // Only Y2S and Y3E, the dates on the range's two ends, may remain, which shows both
            // ends are included.
            check("-----++-", reload(home, () -> {
                ((androidx.appcompat.app.AlertDialog) range).getButton(Dialog.BUTTON_POSITIVE).performClick();
                idle();
            }), "custom");

            // the search text is bound as it is typed, so a ' in it finds its row
            SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.menu_search).getActionView();
            // The partial text with its apostrophe must give exactly one row, O'Neil.
            assertEquals(NAMES.subList(0, 1), reload(home, () -> search.setQuery("O'Nei", false)));
        }

        // a row whose record is gone is hidden; its holder shows again when bound to the next record
        HomeActivity home = home(1);
        // The all period shows all eight rows, so list() waits for eight.
        menu(home, R.id.group_by_all);
        RecyclerView rv = list(home, NAMES.size());
        // row() lays the list out first, so position 0 has a holder to rebind.
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(rv, 0));
        Cursor rows = ((CursorRecyclerAdapter<?>) rv.getAdapter()).getCursor();
        // The cursor's first row is the record at position 0; it is deleted by uid while the
        // cursor still lists it.
        rows.moveToFirst();
        IncomeAdapter.getInstance().deleteRecord(rows.getString(rows.getColumnIndexOrThrow("uid")));
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.getVisibility());
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void printsTheShownListToPdfBehindThePremiumCheck() throws Exception {
        // One income dated today, so the income tab's first load has one row.
        IncomeJobsTest.seedIncome("Manure", 20, day(0), null, "OTHER");
        HomeActivity home = home(1);
        list(home, 1);
        // Before the ad-free flag is set in this test, printing must show the premium message and
        // insert nothing into the content resolver.
        menu(home, R.id.print_pdf);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertEquals(home.getString(R.string.message_premium_feature),
                ((TextView) premium.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(home.getContentResolver()).getInsertStatements().isEmpty());

        WalletApplication.setAdFree(true);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The Downloads URI with "/1" is what the shadow resolver returns for the first insert;
        // registering it sends the PDF bytes into the buffer.
        Uri download = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(home.getContentResolver()).registerOutputStream(download, pdf);
        menu(home, R.id.print_pdf);
        // After writing, the app must start a viewer intent for the PDF's URI.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(download, view.getData());
        String text = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
        assertTrue(text, text.contains("Income Records") && text.contains("Manure"));

        // A category expense with an empty name must still show its subcategory, Hay, in the PDF,
        // beside a general expense named Diesel.
        ExpenseJobsTest.seedExpense("CATEGORY", "", 5, day(0), ExpenseJobsTest.seedHay());
        ExpenseJobsTest.seedExpense("GENERAL", "Diesel", 9, day(0), null);
        home = home(2);
        list(home, 2);
        // The buffer is reused, so it is emptied first; this second insert of the test gets "/2".
        pdf.reset();
        shadowOf(home.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2"), pdf);
        menu(home, R.id.print_pdf);
        text = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
        assertTrue(text, text.contains("Expense Records") && text.contains("Diesel") && text.contains("Hay"));
    }
}
