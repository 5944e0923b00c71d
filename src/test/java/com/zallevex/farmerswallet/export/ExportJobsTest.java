/*
 * Tests the spreadsheet export screen from data setup to output. The first test builds a farm item
 * with one product and adds incomes and an expense on known dates. It passes the premium gate and
 * exports January with deletion on. It then reads the .xls back with jxl to check sheet names,
 * cells and which records remain. The second routes Downloads inserts to a provider whose files
 * cannot be opened, checking the failure toast for an open failure and a write failure. It also
 * checks that leaving the screen mid-export still closes the file without opening a viewer.
 */
package com.zallevex.farmerswallet.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.export.ExportActivity;
import com.zallevex.farmerswallet.ui.farmitem.CreateFarmItemActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import jxl.Sheet;
import jxl.Workbook;
import model.Expense;
import model.FarmProduct;
import model.Income;

@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    private static String uid(Cursor c) {
        // The parameter is used as the try resource, so the cursor is closed even when the uid
        // column is missing.
        try (c) {
            c.moveToFirst();
            // Reads only the first row; callers query for a single expected match.
            return c.getString(c.getColumnIndexOrThrow("uid"));
        }
    }

    private static FarmProduct product(String uid) {
        try (Cursor c = FarmProductAdapter.getInstance().getFarmProduct(uid)) {
            // The model is built while the cursor is open, and the cursor is closed afterwards.
            return FarmProductAdapter.getInstance().buildModelInstance(c);
        }
    }

    @Test
    public void rangeExportWritesFourSheetsToDownloadsAndDeletesTheExportedRecords() throws Exception {
        CreateFarmItemActivity create = Robolectric.buildActivity(CreateFarmItemActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.name)).setText("Goats");
        ((EditText) create.findViewById(R.id.product_1)).setText("Milk");
        // Saving through the create screen stores the farm item and its product as a user would,
        // so their uids are read back from the database.
        shadowOf(create).clickMenuItem(R.id.menu_save);
        String goats = uid(FarmItemAdapter.getInstance().fetchFarmItems("name = ?", new String[]{"Goats"}, null));
        String milk = uid(FarmProductAdapter.getInstance().fetchAllRecordsPre(goats));
        IncomeAdapter incomes = IncomeAdapter.getInstance();
        // January holds incomes of 30 on the 10th and 5 on the 20th and an expense of 4 on the
        // 15th; the income of 7 on 2024-03-05 falls outside the range.
        incomes.addRecord(new Income("PRODUCT", "", 30, "n1", "2024-01-10", product(milk), goats), UpdateMethod.insert);
        // This income uses the product with uid default and has no farm item.
        incomes.addRecord(new Income("OTHER", "Gift", 5, "", "2024-01-20", product("default"), null), UpdateMethod.insert);
        incomes.addRecord(new Income("PRODUCT", "", 7, "", "2024-03-05", product(milk), goats), UpdateMethod.insert);
        ExpenseAdapter.getInstance().addRecord(new Expense("GENERAL", "Fuel", 4, "", "2024-01-15", null), UpdateMethod.insert);

        // Unpaid: the drawer item shows the premium dialog and opens nothing.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_item_export, 0);
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());

        WalletApplication.setAdFree(true);
        nav.getMenu().performIdentifierAction(R.id.nav_item_export, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), open.getComponent().getClassName());

        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, open).setup().get();
        ((RadioButton) activity.findViewById(R.id.exportCustom)).setChecked(true);
        EditText from = activity.findViewById(R.id.from_date), to = activity.findViewById(R.id.to_date);

        // A start date after the end date is rejected with a toast before anything is written or
        // opened.
        from.setText("2024-02-01");
        to.setText("2024-01-01");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.title_date_mismatch), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Closing a real ParcelFileDescriptor needs --add-opens java.base/java.io on Java 17: keep the stream in memory.
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // The export's inserted Downloads row is expected to get id 1, and whatever is written to
        // that uri lands in xls.
        Uri row = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        shadowOf(activity.getContentResolver()).registerOutputStream(row, xls);
        from.setText("2024-01-01");
        to.setText("2024-01-31");
        ((CheckBox) activity.findViewById(R.id.delete_records)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Intent view = null;
        // The export runs in the background, so this checks up to 500 times with 10 ms sleeps,
        // about five seconds, until the viewer intent appears.
        for (int i = 0; i < 500 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(activity).getNextStartedActivity();
            if (view == null) Thread.sleep(10);
        }
        assertNotNull("the exported file is opened", view);
        // The viewer is started on the same Downloads row that received the workbook.
        assertEquals(row, view.getData());
        try (Cursor c = activity.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Download/Farmers Wallet", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            assertTrue(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).endsWith(".xls"));
        }
        // Parsed from the bytes captured in memory; jxl's getCell takes the column first, then the
        // row.
        Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(xls.toByteArray()));
        assertEquals(4, book.getNumberOfSheets());
        int[] names = {R.string.label_income, R.string.title_expenses, R.string.title_income_summary, R.string.title_expense_summary};
        for (int i = 0; i < 4; i++) assertEquals(activity.getString(names[i]), book.getSheet(i).getName());
        Sheet in = book.getSheet(0);
        // Row 1 of the income sheet holds date, farm item and product for the income of 30; column
        // 3 is empty for this product sale.
        assertEquals("2024-01-10|Goats|Milk|", in.getCell(0, 1).getContents() + "|" + in.getCell(1, 1).getContents()
                + "|" + in.getCell(2, 1).getContents() + "|" + in.getCell(3, 1).getContents());
        // The Gift income has its description in column 3 of row 2.
        assertEquals("Gift", in.getCell(3, 2).getContents());
        assertEquals("Fuel", book.getSheet(1).getCell(4, 1).getContents());
        // In the income summary, Goats is in row 1 and Gift in row 3.
        assertEquals("Goats", book.getSheet(2).getCell(0, 1).getContents());
        assertEquals("Gift", book.getSheet(2).getCell(0, 3).getContents());
        assertEquals("Fuel", book.getSheet(3).getCell(0, 2).getContents());

        // Only the records in the range are deleted.
        assertEquals(1, incomes.fetchAllRecords().getCount());
        // Only the March income survives: three incomes minus the two January ones leaves 1, and
        // the single January expense leaves 0.
        assertEquals(0, ExpenseAdapter.getInstance().fetchAllRecords().getCount());
    }

    /** Downloads whose new rows cannot be opened. */
    public static class UnavailableStorage extends ContentProvider {
        /**
         * Every insert returns this one row, so each export in the test targets the same uri.
         */
        static final Uri ROW = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) { return ROW; }
        /**
         * Opening any file fails, which is what an export sees when no output stream is registered
         * for the row.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException { throw new FileNotFoundException(); }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about five seconds, idling the main looper each time; the
        // assert re-checks the condition at the end.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void failedExportShowsTheFailureAndAnExportLeftRunningOpensNoViewer() throws Exception {
        // Kept as a controller so the screen can be paused, stopped and destroyed in the last
        // step.
        ActivityController<ExportActivity> screen = Robolectric.buildActivity(ExportActivity.class).setup();
        ExportActivity activity = screen.get();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Looked up once, so each failure can be matched by its toast text.
        String failed = activity.getString(R.string.export_failed);

        // Storage unavailable: the new file's stream cannot be opened.
        Robolectric.buildContentProvider(UnavailableStorage.class).create(MediaStore.AUTHORITY);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The first export fails because the provider refuses to open the row.
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The second file fails while the workbook is written.
        ShadowToast.reset();
        // The registered stream is used for this uri instead of the provider's openFile, so the
        // export now gets a stream, but every byte written throws.
        resolver.registerOutputStream(UnavailableStorage.ROW, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed export starts no viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user leaves the screen while the third export runs: the file is finished and closed.
        boolean[] closed = {false};
        // The flag records whether the export closed its stream; writes are kept in the in-memory
        // buffer.
        resolver.registerOutputStream(UnavailableStorage.ROW, new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Destroying the screen right after the click checks that the export still finishes and
        // closes the file on its own.
        screen.pause().stop().destroy();
        await(() -> closed[0]);
        // Once the screen is gone, no viewer is started for the finished file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
