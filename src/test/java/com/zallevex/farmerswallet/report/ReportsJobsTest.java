/*
 * Robolectric tests of the report screens over data seeded before each test: incomes and expenses
 * of today for Cow, other income, a category and a general expense, plus one Goat income and
 * expense four years back. Each test opens a report, picks the item in the toolbar spinner by uid
 * ("none" for all items) and a period from the menu or a date range, then polls the shown totals,
 * table rows or bar values until they match figures worked out from the seed. printPdf checks the
 * premium gate and the PDF text for both the cash and the detailed report.
 */
package com.zallevex.farmerswallet.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.navigation.NavigationView;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.*;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.report.DetailedReportActivity;
import com.zallevex.farmerswallet.ui.report.ReportsActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Supplier;

import model.*;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

    /**
     * Uids set by seed; expense() also reads hay to set a subcategory.
     */
    static String cow, goat, hay;
    /**
     * 15 June of the year four before the current one; in the six-year bar chart, whose last pair
     * (index 5) is this year, it falls in pair 1.
     */
    static final String OLD = (Calendar.getInstance().get(Calendar.YEAR) - 4) + "-06-15";
    /**
     * Today in the same AppUtils format the records are stored with.
     */
    static final String TODAY = AppUtils.formatDate(new Date());

    /**
     * Inserts an active "Animals" item and returns the uid it has after the insert.
     */
    static String item(String name) {
        FarmItem item = new FarmItem();
        item.setName(name);
        item.setActive(1);
        ItemType type = new ItemType("Animals");
        type.setUid("animal");
        item.setItemType(type);
        FarmItemAdapter.getInstance().addRecord(item, UpdateMethod.insert);
        return item.getUid();
    }

    static void income(String type, String itemUid, String name, double amount, String date) {
        FarmProductAdapter products = FarmProductAdapter.getInstance();
        // Non-product incomes are linked to the product built from the "default" record; a PRODUCT
        // income gets a new product of its own name, linked to the item.
        FarmProduct product = products.buildModelInstance(products.getFarmProduct("default"));
        if (type.equals("PRODUCT")) {
            product = new FarmProduct();
            product.setName(name);
            product.setFarmItem(FarmItemAdapter.getInstance().buildModelInstance(FarmItemAdapter.getInstance().getFarmItem(itemUid)));
            products.addRecord(product, UpdateMethod.insert);
        }
        IncomeAdapter.getInstance().addRecord(new Income(type, name, amount, "", date, product, itemUid), UpdateMethod.insert);
    }

    static void expense(String type, String itemUid, String name, String category, double amount, String date) {
        Expense e = new Expense(type, name, amount, "", date, itemUid);
        e.setCategoryId(category);
        // A subcategory, Hay, is set only when a category is given, so general and item expenses
        // carry none.
        e.setSubCategoryId(category == null ? null : hay);
        ExpenseAdapter.getInstance().addRecord(e, UpdateMethod.insert);
    }

    /** This month: income Cow 500 (sale), Cow Milk 80, Manure 20 (other); expenses Cow Vet 300, Feed/Hay 40,
     * Fuel 50 (general). Four years back: Goat income 100, Goat Vet 70. */
    @Before
    public void seed() {
        cow = item("Cow");
        goat = item("Goat");
        ExpenseCategory feed = new ExpenseCategory("Feed");
        ExpenseCategoryAdapter.getInstance().addRecord(feed, UpdateMethod.insert);
        ExpenseSubCategoryRecord sub = new ExpenseSubCategoryRecord();
        sub.setName("Hay");
        sub.setExpenseCategory(feed);
        ExpenseSubCategoryAdapter.getInstance().addRecord(sub, UpdateMethod.insert);
        hay = sub.getUid();
        // Totals for today with all items: income 500 + 80 + 20 = 600, expenses 300 + 40 + 50 =
        // 390, net 210. Goat's records add 100 and 70 when the period reaches four years back.
        income("ITEM", cow, "", 500, TODAY);
        income("PRODUCT", cow, "Milk", 80, TODAY);
        income("OTHER", null, "Manure", 20, TODAY);
        income("ITEM", goat, "", 100, OLD);
        expense("ITEM", cow, "Vet", null, 300, TODAY);
        expense("CATEGORY", null, "", feed.getUid(), 40, TODAY);
        expense("GENERAL", null, "Fuel", null, 50, TODAY);
        expense("ITEM", goat, "Vet", null, 70, OLD);
        // The selected periods are static, so a period picked in one test would carry into the
        // next; MONTH keeps only today's records.
        ReportsActivity.selectedPeriod = ReportsActivity.ReportPeriod.MONTH;
        DetailedReportActivity.selectedPeriod = DetailedReportActivity.ReportPeriod.MONTH;
    }

    /** Idles the main looper (background loads post there) until actual() gives expected. */
    static void await(Object expected, Supplier<Object> actual) {
        // At most 500 rounds of idle and a 20 ms sleep, about ten seconds; values are compared
        // with equals, so an Integer expected needs an Integer actual, as the chart count
        // supplies.
        for (int i = 0; i < 500 && !expected.equals(actual.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Repeated after the loop so a timeout fails showing both values.
        assertEquals(expected, actual.get());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "name amount|" per table row, each detail line of a detailed row after it as "  name amount|". */
    static String rows(Activity a, int tableId) {
        // Example for Cow's expenses in the detailed report: "Cow 300.00|  Vet 300.00|". A missing
        // table gives "", and a row without prod_list adds only its own part.
        StringBuilder b = new StringBuilder();
        ViewGroup table = a.findViewById(tableId);
        for (int i = 0; table != null && i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            b.append(((TextView) row.findViewById(R.id.account_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.account_balance)).getText()).append('|');
            ViewGroup lines = row.findViewById(R.id.prod_list);
            for (int j = 0; lines != null && j < lines.getChildCount(); j++) {
                b.append("  ").append(((TextView) lines.getChildAt(j).findViewById(R.id.product_id)).getText()).append(' ')
                        .append(((TextView) lines.getChildAt(j).findViewById(R.id.product_total)).getText()).append('|');
            }
        }
        return b.toString();
    }

    static void select(Activity a, String uid) {
        Spinner spinner = a.findViewById(R.id.toolbar_spinner);
        // Matches on the uid column; there is no idle here, so the callers' await loops run what
        // the selection posts.
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor c = (Cursor) spinner.getItemAtPosition(i);
            if (uid.equals(c.getString(c.getColumnIndexOrThrow("uid")))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(uid + " not in spinner");
    }

    /** Taps the home card's notices card; returns the intent it starts, or null. */
    static Intent tapHomeNotices() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(0);
        // A one-element array lets the lambda keep the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the shown page's list holds exactly one item.
        await(1, () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f.isMenuVisible() && f.getView() != null) list[0] = f.getView().findViewById(R.id.income_recycler_view);
            }
            return list[0] == null || list[0].getAdapter() == null ? 0 : list[0].getAdapter().getItemCount();
        });
        // Laying the list out creates the holder at position 0 so its notices card can be clicked.
        list[0].measure(1080, 1920);
        list[0].layout(0, 0, 1080, 1920);
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_notices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void overviewShowsTotalsForPeriodRangeAndItem() {
        // With role "entrant" the tap must start nothing and toast the refusal; once the role is
        // removed, the intent it starts is used to build ReportsActivity.
        String role = WalletApplication.getAppContext().getString(R.string.key_user_role);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext());
        prefs.edit().putString(role, "entrant").commit();
        assertNull(tapHomeNotices());
        assertEquals("You are not authorized to view analytics.", ShadowToast.getTextOfLatestToast());
        prefs.edit().remove(role).commit();
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class, tapHomeNotices()).setup().get();

        // All items, this month: 600 income, 390 expense, net 210.
        select(a, "none");
        await("600.00", () -> text(a, R.id.total_assets));
        await("390.00", () -> text(a, R.id.total_liabilities));
        await("210.00", () -> text(a, R.id.net_worth));

        // All time adds Goat: 700 income and 460 expense, net 240.
        shadowOf(a).clickMenuItem(R.id.group_by_all);
        await("700.00", () -> text(a, R.id.total_assets));
        await("240.00", () -> text(a, R.id.net_worth));

        // A range from OLD to one day later, with Goat chosen, keeps only Goat's two records: 100
        // and 70.
        a.onDateRangeSelected(AppUtils.parseDate(OLD), new Date(AppUtils.parseDate(OLD).getTime() + 86400000L));
        select(a, goat);
        await("100.00", () -> text(a, R.id.total_assets));
        await("70.00", () -> text(a, R.id.total_liabilities));
    }

    @Test
    public void balanceSheetListsRowsPerItemOtherIncomeCategoryAndName() {
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        a.findViewById(R.id.btn_balance_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a newly attached report rebuilds the spinner, which then shows its first row (Cow)
        select(a, "none");
        // Cow's sale and milk make one row, 500 + 80 = 580; other income is listed by its name.
        await("Cow 580.00|Manure 20.00|Total 600.00|", () -> rows(a, R.id.table_assets));
        // Expenses are grouped by item, by category name (Feed, not Hay) and by the general
        // expense's name.
        await("Cow 300.00|Feed 40.00|Fuel 50.00|Total 390.00|", () -> rows(a, R.id.table_liabilities));
        await("210.00", () -> text(a, R.id.total_liability_and_equity));

        select(a, cow);
        await("Cow 580.00|Total 580.00|", () -> rows(a, R.id.table_assets));
        await("Cow 300.00|Total 300.00|", () -> rows(a, R.id.table_liabilities));
        // Cow alone: 580 - 300 = 280.
        await("280.00", () -> text(a, R.id.total_liability_and_equity));

        select(a, goat);
        // Goat's records are four years back, so the all period is needed; 100 - 70 = 30.
        shadowOf(a).clickMenuItem(R.id.group_by_all);
        await("Goat 100.00|Total 100.00|", () -> rows(a, R.id.table_assets));
        await("30.00", () -> text(a, R.id.total_liability_and_equity));
    }

    /** {income, expense} of bar pair i. */
    static String bars(BarChart chart, int i) {
        // Set 0 is read as income and set 1 as expense; getY is a float, so values read like
        // "600.0". Null while the chart has no data, which await keeps polling through.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY()
                + "/" + chart.getData().getDataSetByIndex(1).getEntryForIndex(i).getY();
    }

    @Test
    public void barChartShowsIncomeAndExpensePerMonthOrYear() {
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        a.findViewById(R.id.btn_bar_chart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(a, "none");
        BarChart chart = a.findViewById(R.id.bar_chart);
        // the last 12 months, this one last
        await("600.0/390.0", () -> bars(chart, 11));
        // Twelve pairs; the month before this one, index 10, has no records.
        assertEquals(12, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("0.0/0.0", bars(chart, 10));

        // one pair per year for six years, Goat's year four back
        shadowOf(a).clickMenuItem(R.id.group_by_last_6_years);
        // Six pairs: index 5 is this year, and index 1, four years back, holds Goat's 100/70.
        await(6, () -> chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("100.0/70.0", bars(chart, 1));
        assertEquals("600.0/390.0", bars(chart, 5));

        select(a, cow);
        // Cow only: 580 income and 300 expense this year; Goat's year drops to zero.
        await("580.0/300.0", () -> bars(chart, 5));
        assertEquals("0.0/0.0", bars(chart, 1));
    }

    /** print_pdf: unpaid, the premium dialog; paid, a PDF in MediaStore Downloads, opened by ACTION_VIEW. */
    static String printPdf(Activity a) throws Exception {
        // The flag is cleared first so the premium dialog is checked whatever earlier tests set.
        WalletApplication.setAdFree(false);
        shadowOf(a).clickMenuItem(R.id.print_pdf);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.title_premium_feature),
                ((TextView) premium.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        premium.dismiss();

        WalletApplication.setAdFree(true);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"); // the first insert
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        resolver.registerOutputStream(uri, pdf);
        shadowOf(a).clickMenuItem(R.id.print_pdf);
        // The first insert into the resolver must declare the PDF MIME type.
        assertEquals("application/pdf", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        PdfReader reader = new PdfReader(pdf.toByteArray());
        String text = "";
        // PdfReader pages count from 1; the text of all pages is joined, so a table that runs onto
        // another page still matches.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text += new PdfTextExtractor(reader).getTextFromPage(page) + "\n";
        }
        // Extracted text has no space between name and amount; item lines read "item (product)" or
        // "item (name)", and a category expense "category (subcategory)".
        for (String line : new String[]{"Cow500.00", "Cow (Milk)80.00", "Manure20.00", "Total 600.00",
                "Cow (Vet)300.00", "Feed (Hay)40.00", "Fuel50.00", "Total 390.00", "Net:   210.00"}) {
            assertTrue(text, text.contains(line));
        }
        return text;
    }

    @Test
    public void cashReportPdfHasIncomeAndExpenseTablesWithTotalsAndNet() throws Exception {
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        select(a, "none");
        // This month and all items exclude Goat's old records.
        assertFalse(printPdf(a).contains("Goat"));
    }

    static DetailedReportActivity openDetailedReport() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The ad-free flag is set before the drawer item opens the detailed report, whose started
        // intent then builds the activity.
        WalletApplication.setAdFree(true);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_detailed_report, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DetailedReportActivity a = Robolectric.buildActivity(DetailedReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        select(a, "none");
        return a;
    }

    @Test
    public void detailedSheetNestsProductNameAndSubcategoryLines() {
        DetailedReportActivity a = openDetailedReport();
        await("210.00", () -> text(a, R.id.total_liability_and_equity));
        String incomes = rows(a, R.id.table_assets);
        // Other incomes with Manure under it come first, then Cow; its Sale and Milk lines are
        // only checked to be present, in either order.
        assertTrue(incomes, incomes.startsWith("Other incomes 20.00|  Manure 20.00|Cow 580.00|"));
        assertTrue(incomes, incomes.contains("|  Sale 500.00|") && incomes.contains("|  Milk 80.00|"));
        assertTrue(incomes, incomes.endsWith("|Total 600.00|"));
        // Expenses nest Vet under Cow, Hay under Feed and Fuel under "Other expenses", in this
        // exact order.
        assertEquals("Cow 300.00|  Vet 300.00|Feed 40.00|  Hay 40.00|Other expenses 50.00|  Fuel 50.00|Total 390.00|",
                rows(a, R.id.table_liabilities));

        select(a, cow);
        await("280.00", () -> text(a, R.id.total_liability_and_equity));
        assertEquals("Cow 300.00|  Vet 300.00|Total 300.00|", rows(a, R.id.table_liabilities));

        select(a, "none");
        shadowOf(a).clickMenuItem(R.id.group_by_all);
        // All items, all time: 700 - 460 = 240.
        await("240.00", () -> text(a, R.id.total_liability_and_equity));

        a.onDateRangeSelected(AppUtils.parseDate(OLD), new Date(AppUtils.parseDate(OLD).getTime() + 86400000L));
        // Goat's income nests as a Sale line; 100 - 70 = 30.
        await("Goat 100.00|  Sale 100.00|Total 100.00|", () -> rows(a, R.id.table_assets));
        await("30.00", () -> text(a, R.id.total_liability_and_equity));
    }

    @Test
    public void detailedReportPdf() throws Exception {
        // The detailed report's PDF must hold the same lines and totals as the cash report's.
        printPdf(openDetailedReport());
    }
}
