/*
 * Builds a landscape A4 PDF report with iText and hands it to a PDF viewer. openDocument must run
 * first. It calls createOutputFile to pick the target: a MediaStore Downloads entry with its
 * stream on Android Q and later, otherwise a File under the public Downloads folder. It then binds
 * a PdfWriter with a PageEventHandler to that target and opens the document. Callers then add
 * metadata, title, paragraphs, logo, footer and tables, call closeDocument, and finally openPdf,
 * which launches a viewer or falls back to a dialog. The methods share the document, the reusable
 * paragraph field and the two running totals, so addIncomeTable should run before addExpenseTable
 * for the net line to include income.
 */
package com.zallevex.farmerswallet.ui.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import model.ExpenseSubCategoryRecord;
import model.FarmProduct;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import util.AppUtils;
import utils.PageEventHandler;

public class ReportPdfGenerator {

    /**
     * Title and date share 20pt bold Times. dateFont is the same in red and is used only for the
     * date line of addTitle.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    private Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private Font subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED);
    /**
     * The farm item, farm product and expense sub-category adapters look up display names by id
     * while table rows are built.
     */
    ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
    FarmProductAdapter farmProductAdapter = FarmProductAdapter.getInstance();
    FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
    ExpenseSubCategoryAdapter expenseSubCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
    /**
     * Set in openDocument. addWebsiteFooter draws through its direct content, so it is null until
     * openDocument has run.
     */
    PdfWriter pdfWriter;
    /**
     * outputUri and outputStream are filled only on Q and later. openPdf uses outputUri to choose
     * that branch and closes outputStream there.
     */
    Uri outputUri;
    OutputStream outputStream;
    /**
     * incomeTotal is written by addIncomeTable and expenseTotal by addExpenseTable. Both start at
     * 0 and feed the net line.
     */
    double incomeTotal = 0;

    double expenseTotal = 0;
    /**
     * Public switch; when it is false, addExpenseTable skips the net line.
     */
    public boolean showNet = true;
    /**
     * Set only below Q, so openPdf treats a non-null value as the legacy file path.
     */
    private File outputFile;
    private Document document;
    /**
     * Shared scratch state. addTitle, addParagraph and the table methods replace it, addCentered
     * appends into it, and addLogo re-adds whatever it currently holds.
     */
    private Paragraph paragraph;
    private Context context;

    public ReportPdfGenerator(Context context) {
        this.context = context;
    }

    /**
     * On Q and later, inserts a Downloads row named Farmers_Wallet_ plus a timestamp and .pdf
     * under Downloads/Farmers Wallet, and opens its output stream right away. Below Q it only
     * creates the folder and a File object, leaving the stream for openDocument. A
     * FileNotFoundException from opening the stream is printed and leaves outputStream null.
     */
    private void createOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Farmers_Wallet_" + AppUtils.getTimestamp() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Farmers Wallet");

            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File createDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "Farmers Wallet");

            // mkdir creates only the last folder level, inside the public Downloads directory.
            if (!createDirectory.exists()) {
                createDirectory.mkdir();
            }

            outputFile = new File(createDirectory, "Farmers_Wallet_" + AppUtils.getTimestamp() + ".pdf");
        }
    }

    /**
     * Shown from openPdf when no app can handle the view intent. The message is a string resource
     * passed through AppUtils.formatMessage.
     */
    private void showReportGeneratedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(AppUtils.formatMessage(activity.getString(R.string.message_report_generated)));

        builder.setCancelable(true);

        // The OK button just cancels the dialog; setCancelable(true) also lets the back key
        // dismiss it.
        builder.setPositiveButton(R.string.okay, (dialogInterface, i) -> dismissDialog(dialogInterface, i));

        AlertDialog alert = builder.create();

        // Styling waits for the show event because getButton only returns the positive button once
        // the dialog has been shown.
        alert.setOnShowListener(dialogInterface -> styleOkButton(activity,dialogInterface));

        alert.show();

    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Gives the positive button the theme primary background, a wrap-content size and 20px side
     * margins.
     */
    private static void styleOkButton(Activity activity,DialogInterface dialogInterface){
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOk.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        LinearLayout.LayoutParams buttonLayout = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(20,0,20,0);
        buttonOk.setLayoutParams(buttonLayout);
    }

    /**
     * Appends into the shared paragraph field, so that field must already hold a Paragraph;
     * addTitle creates one before it calls this.
     */
    public void addCentered(Paragraph paragraph) {
        paragraph.setAlignment(Element.ALIGN_CENTER);
        this.paragraph.add(paragraph);
    }

    /**
     * Renders the ic_logo_report drawable to PNG bytes and adds them centered. It then adds
     * whatever the shared paragraph currently holds, such as the heading from the last
     * addParagraph. The cast requires a bitmap resource; any failure, including a
     * ClassCastException, is logged under "addParagraph" and the remaining adds are skipped.
     */
    public void addLogo() {
        try {
            Drawable d = context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            Image logo = Image.getInstance(bytes);
            logo.setAlignment(Image.ALIGN_CENTER);
            document.add(logo);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Fills the PDF's title, subject and author properties on the document that openDocument
     * created.
     */
    public void setMetadata(String title, String subject, String owner) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(owner);
    }

    /**
     * Replaces the shared paragraph with a left-aligned 17pt heading that has 5pt of spacing above
     * and below. A later addLogo therefore re-adds this text.
     */
    public void addParagraph(String text) {
        try {
            paragraph = new Paragraph(text, headingFont);
            paragraph.setSpacingAfter(5);
            paragraph.setSpacingBefore(5);
            paragraph.setAlignment(Element.ALIGN_LEFT);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Draws the phrase straight onto the current page's content layer, centered on x=110 and 30pt
     * above the bottom edge, outside the normal text flow. It therefore lands only on the page
     * that is current at the time of the call. Errors are logged under "addParagraph".
     */
    public void addWebsiteFooter() {
        try {
            ColumnText.showTextAligned(pdfWriter.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("www.farmsoft.example"),
                    110f, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Builds one container paragraph of three centered lines: the 20pt main title, the 15pt
     * subtitle and "Date: " plus extraNotes in red. The 30pt of spacing after it keeps the next
     * content below it.
     */
    public void addTitle(String mainTitle, String subTitle, String extraNotes) {

        try {
            paragraph = new Paragraph();
            addCentered(new Paragraph(mainTitle, titleFont));
            addCentered(new Paragraph(subTitle, tableFont));
            addCentered(new Paragraph("Date: " + extraNotes, dateFont));
            paragraph.setSpacingAfter(30);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Chooses the branch by which target createOutputFile set. Below Q, the File is exposed
     * through a FileProvider with authority packageName plus ".provider", and the viewer is
     * granted read permission; a missing file shows a storage-permission toast instead. On Q and
     * later, the MediaStore URI is used directly. If no viewer app exists, the report-generated
     * dialog appears. Call this after closeDocument so the file is complete.
     */
    public void openPdf(Activity activity) {
        if (outputFile != null) {
            if (outputFile.exists()) {
                Uri uri;
                String fileAuthority = context.getApplicationContext().getPackageName() + ".provider";
                uri = FileProvider.getUriForFile(context, fileAuthority, outputFile);
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openIntent.setDataAndType(uri, "application/pdf");
                try {
                    activity.startActivity(openIntent);
                } catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "No file found! Check if the app is granted storage permission under device settings!", Toast.LENGTH_LONG).show();
            }
        } else if (outputUri != null) {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent.setDataAndType(outputUri, "application/pdf");
            try {
                activity.startActivity(openIntent);
                try {
                    // The stream opened in createOutputFile is closed whether or not a viewer
                    // starts, since nothing writes to it again.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportGeneratedDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes the PDF, after which no more content can be added; openPdf should follow.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Writes a header row from header, one row per cursor record and a total row, then stores the
     * sum in expenseTotal. header needs exactly four entries, because the width array and each row
     * have four slots. The cursor is closed on both the success and the failure path.
     */
    public void addExpenseTable(String[] header, Cursor reportCursor) {
        try {
            // Relative widths out of 55: date about 18%, description about 36%, amount about 18%
            // and notes about 27% of the page width.
            float[] columnWidths = {10f, 20f, 10f, 15f};
            paragraph = new Paragraph();
            paragraph.setFont(headingFont);
            PdfPTable pdfPTable = new PdfPTable(header.length);
            pdfPTable.setWidthPercentage(100f);
            pdfPTable.setSpacingBefore(20);
            pdfPTable.setWidths(columnWidths);
            PdfPCell pdfPCell;
            int headerIndex = 0;
            double sum = 0;
            int colIndex;

            while (headerIndex < header.length) {
                pdfPCell = new PdfPCell(new Phrase(header[headerIndex], tableFont));
                pdfPCell.setPadding(4);
                pdfPCell.setBackgroundColor(BaseColor.GREEN);
                pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                pdfPTable.addCell(pdfPCell);
                headerIndex++;
            }

            // The description depends on type. GENERAL uses the record's name. ITEM shows the farm
            // item name with the record name in parentheses, for example item Tractor and name
            // Diesel give "Tractor (Diesel)". CATEGORY shows the category and sub-category names.
            // Any other type is left blank. A null type throws in the string switch, and the catch
            // then drops the whole table.
            while (reportCursor.moveToNext()) {
                String typeStr = reportCursor.getString(reportCursor.getColumnIndexOrThrow("type"));
                double amtD = reportCursor.getDouble(reportCursor.getColumnIndexOrThrow("amount"));
                sum += amtD;

                String[] row = new String[4];

                switch (typeStr) {
                    case "GENERAL":
                        row[1] = reportCursor.getString(reportCursor.getColumnIndexOrThrow("name"));
                        break;

                    case "ITEM":
                        String itemId = reportCursor.getString(reportCursor.getColumnIndexOrThrow("farm_item_id"));
                        Cursor itemCursor = farmItemAdapter.getFarmItem(itemId);
                        String itemStr = "";
                        // A null lookup cursor leaves an empty description instead of failing the
                        // table.
                        if(itemCursor != null){
                            itemStr = farmItemAdapter.buildModelInstance(itemCursor).getName() + " (" + reportCursor.getString(reportCursor.getColumnIndexOrThrow("name")) + ")" ;
                        }
                        row[1] = itemStr;
                        AppUtils.closeCursor(itemCursor);
                        break;

                    case "CATEGORY":
                        String subCatId = reportCursor.getString(reportCursor.getColumnIndexOrThrow("expense_sub_category_id"));
                        Cursor c = expenseSubCategoryAdapter.getExpenseSubCategory(subCatId);
                        String categoryStr = "";
                        if(c != null){
                            ExpenseSubCategoryRecord m = expenseSubCategoryAdapter.buildModelInstance(c);
                            // Without a parent category, the cell stays empty even when the
                            // sub-category was found.
                            if(m.getCategory() != null) {
                                categoryStr = m.getCategory().getName() + " (" + m.getName() + ")";
                            }
                        }
                        row[1] = categoryStr;
                        AppUtils.closeCursor(c);
                        break;

                    default:
                        row[1] = "";
                        break;
                }

                row[0] = AppUtils.formatDate(reportCursor.getString(reportCursor.getColumnIndexOrThrow("date")));
                // Each row formats its amount with formatAmount, while the total row below uses
                // formatMoney on the accumulated double.
                row[2] = AppUtils.formatAmount(reportCursor.getDouble(reportCursor.getColumnIndexOrThrow("amount")));
                row[3] = reportCursor.getString(reportCursor.getColumnIndexOrThrow("notes"));

                for (colIndex = 0; colIndex < header.length; colIndex++) {
                    PdfPCell bodyCell = new PdfPCell(new Phrase(row[colIndex]));
                    bodyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    bodyCell.setPadding(4);
                    pdfPTable.addCell(bodyCell);
                }

            }

            expenseTotal = sum;

            // "Total" spans two columns, followed by the sum and an empty cell, so the last row
            // fills all four columns. For example, amounts 50 and 70 give a total of 120.
            PdfPCell tc = new PdfPCell(new Phrase("Total", tableFont));
            tc.setColspan(2);
            tc.setHorizontalAlignment(Element.ALIGN_LEFT);
            tc.setPadding(4);
            pdfPTable.addCell(tc);

            PdfPCell ac = new PdfPCell(new Phrase(AppUtils.formatMoney(sum)+"", tableFont));
            ac.setColspan(1);
            ac.setHorizontalAlignment(Element.ALIGN_LEFT);
            ac.setPadding(4);
            pdfPTable.addCell(ac);

            PdfPCell el = new PdfPCell(new Phrase("", tableFont));
            el.setColspan(1);
            el.setHorizontalAlignment(Element.ALIGN_LEFT);
            el.setPadding(4);
            pdfPTable.addCell(el);

            paragraph.add(pdfPTable);
            document.add(paragraph);

            AppUtils.closeCursor(reportCursor);

            // The net line is written when showNet is true. For example, income 500 and expenses
            // 120 print Net 380.
            if (showNet){
                // incomeTotal holds whatever the last addIncomeTable stored. If none ran on this
                // generator it is still 0, so expenses of 120 alone give a net of -120.
                double n = incomeTotal - expenseTotal;
                paragraph = new Paragraph("Net:   "+ AppUtils.formatMoney(n), headingFont);
                paragraph.setSpacingAfter(20);
                paragraph.setSpacingBefore(10);
                paragraph.setAlignment(Element.ALIGN_RIGHT);
                document.add(paragraph);
            }

        } catch (Exception e) {
            Log.e("createTable", e.toString());
            AppUtils.closeCursor(reportCursor);
        }
    }

    /**
     * Mirrors addExpenseTable for income records. It stores the sum in incomeTotal and prints no
     * net line, so it must run first for the expense table's net to include income.
     */
    public void addIncomeTable(String[] header, Cursor reportCursor) {
        try {
            float[] columnWidths = {10f, 20f, 10f, 15f};
            paragraph = new Paragraph();
            paragraph.setFont(headingFont);
            PdfPTable pdfPTable = new PdfPTable(header.length);
            pdfPTable.setWidthPercentage(100f);
            pdfPTable.setSpacingBefore(20);
            pdfPTable.setWidths(columnWidths);
            PdfPCell pdfPCell;
            int headerIndex = 0;
            double sum = 0;
            int colIndex;

            while (headerIndex < header.length) {
                pdfPCell = new PdfPCell(new Phrase(header[headerIndex], tableFont));
                pdfPCell.setPadding(4);
                pdfPCell.setBackgroundColor(BaseColor.GREEN);
                pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                pdfPTable.addCell(pdfPCell);
                headerIndex++;
            }

            while (reportCursor.moveToNext()) {
                String typeStr = reportCursor.getString(reportCursor.getColumnIndexOrThrow("type"));
                double amtD = reportCursor.getDouble(reportCursor.getColumnIndexOrThrow("amount"));
                sum = sum + amtD;

                String[] row = new String[4];

                // ITEM shows only the farm item name, looked up through farm_item_uid. PRODUCT
                // shows the product's farm item name with the product name in parentheses. OTHER
                // uses specified_name, and any other type leaves the description blank.
                switch (typeStr) {
                    case "ITEM":
                        String itemId = reportCursor.getString(reportCursor.getColumnIndexOrThrow("farm_item_uid"));
                        Cursor itemCursor = farmItemAdapter.getFarmItem(itemId);
                        String itemStr = "";
                        if(itemCursor != null){
                            itemStr = farmItemAdapter.buildModelInstance(itemCursor).getName();
                        }
                        row[1] = itemStr;
                        AppUtils.closeCursor(itemCursor);
                        break;

                    case "PRODUCT":
                        String productId = reportCursor.getString(reportCursor.getColumnIndexOrThrow("farm_product_id"));
                        Cursor c = farmProductAdapter.getFarmProduct(productId);
                        String categoryStr = "";
                        if(c != null){
                            FarmProduct m = farmProductAdapter.buildModelInstance(c);
                            categoryStr = m.getFarmItem().getName() + " (" + m.getName() + ")";
                        }
                        row[1] = categoryStr;
                        AppUtils.closeCursor(c);
                        break;

                    case "OTHER":
                        row[1] = reportCursor.getString(reportCursor.getColumnIndexOrThrow("specified_name"));
                        break;

                    default:
                        row[1] = "";
                        break;
                }

                row[0] = AppUtils.formatDate(reportCursor.getString(reportCursor.getColumnIndexOrThrow("date")));
                row[2] = AppUtils.formatAmount(reportCursor.getDouble(reportCursor.getColumnIndexOrThrow("amount")));
                row[3] = reportCursor.getString(reportCursor.getColumnIndexOrThrow("notes"));

                for (colIndex = 0; colIndex < header.length; colIndex++) {
                    PdfPCell bodyCell = new PdfPCell(new Phrase(row[colIndex]));
                    bodyCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    bodyCell.setPadding(4);
                    pdfPTable.addCell(bodyCell);
                }
            }

            incomeTotal = sum;

            PdfPCell tc = new PdfPCell(new Phrase("Total", tableFont));
            tc.setColspan(2);
            tc.setHorizontalAlignment(Element.ALIGN_LEFT);
            tc.setPadding(4);
            pdfPTable.addCell(tc);

            PdfPCell ac = new PdfPCell(new Phrase(AppUtils.formatMoney(sum)+"", tableFont));
            ac.setColspan(1);
            ac.setHorizontalAlignment(Element.ALIGN_LEFT);
            ac.setPadding(4);
            pdfPTable.addCell(ac);

            PdfPCell el = new PdfPCell(new Phrase("", tableFont));
            el.setColspan(1);
            el.setHorizontalAlignment(Element.ALIGN_LEFT);
            el.setPadding(4);
            pdfPTable.addCell(el);

            paragraph.add(pdfPTable);
            document.add(paragraph);

            AppUtils.closeCursor(reportCursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
            AppUtils.closeCursor(reportCursor);
        }
    }

    /**
     * Creates the output target first, then a landscape A4 document (A4 rotated, 842 by 595
     * points). Its writer streams to outputStream on Q and later, or to a new FileOutputStream
     * otherwise. The page event handler is registered before open so it applies from the first
     * page. Failures are logged under "createFile" and leave the document unopened.
     */
    public void openDocument() {
        createOutputFile();
        try {
            document = new Document(PageSize.A4.rotate());
            PageEventHandler event = new PageEventHandler();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfWriter = PdfWriter.getInstance(document, outputStream);
            } else {
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            }

            pdfWriter.setPageEvent(event);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Moves any later content onto a fresh page of the same landscape size.
     */
    public void newPage() {
        document.newPage();
    }
}
