package util;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.zallevex.farmerswallet.app.WalletApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens and adapters: cursors, toasts, dates, periods and amounts.
 * Dates are stored as "yyyy-MM-dd" text; amounts are doubles.
 */
public class AppUtils {

    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String DISPLAY_DATE = "dd MMM yyyy";

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True for a real uid (not null, not empty).
     */
    public static boolean isValidUid(String uid) {
        return !isNullOrEmpty(uid);
    }

    /**
     * Comma-separated uids, as sent in the ids_synced form field.
     */
    public static String listToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() > 0) builder.append(',');
            builder.append(item);
        }
        return builder.toString();
    }

    public static String[] toIdList(List<String> list) {
        return list.toArray(new String[0]);
    }

    // Toasts, posted to the main thread so they may be called from any thread

    public static void showMessage(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    private static void showToast(final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(WalletApplication.getAppContext(), message, duration).show());
    }

    // Text

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static CharSequence formatText(String html) {
        return fromHtml(html);
    }

    public static String formatMessage(String html) {
        return fromHtml(html).toString();
    }

    // Dates

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DB_DATE, Locale.US).format(date);
    }

    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DB_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A stored "yyyy-MM-dd" date as display text; other text is returned unchanged.
     */
    public static String formatDisplayDate(String date) {
        Date parsed = date == null ? null : parseDate(date);
        return parsed == null ? date : new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(parsed);
    }

    public static String formatDate(String date) {
        return formatDisplayDate(date);
    }

    public static String formatDisplay(String date) {
        return formatDisplayDate(date);
    }

    /**
     * The subscription expiry sent by the server; a date is shown in display form.
     */
    public static String formatDuration(String duration) {
        return formatDisplayDate(duration);
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String timestamp() {
        return getTimestamp();
    }

    public static String getReportDate() {
        return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return getReportDate();
    }

    /**
     * {start, end} as "yyyy-MM-dd" for a period code: -1 last 7 days, 0 last month, 1 this month,
     * 3/6/12 the last 3/6/12 months, 14 this year, 15 last year, 16/17 the last 3/6 years.
     * Any other code gives {null, null} (no date filter).
     */
    public static String[] getDateRange(int code) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        switch (code) {
            case -1:
                start.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case 0:
                start.add(Calendar.MONTH, -1);
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, 1);
                end.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case 1:
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case 3:
            case 6:
            case 12:
                start.add(Calendar.MONTH, -code);
                break;
            case 14:
                start.set(Calendar.DAY_OF_YEAR, 1);
                end.set(Calendar.MONTH, Calendar.DECEMBER);
                end.set(Calendar.DAY_OF_MONTH, 31);
                break;
            case 15:
                start.add(Calendar.YEAR, -1);
                start.set(Calendar.DAY_OF_YEAR, 1);
                end.add(Calendar.YEAR, -1);
                end.set(Calendar.MONTH, Calendar.DECEMBER);
                end.set(Calendar.DAY_OF_MONTH, 31);
                break;
            case 16:
                start.add(Calendar.YEAR, -2);
                start.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case 17:
                start.add(Calendar.YEAR, -5);
                start.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                return new String[]{null, null};
        }
        return new String[]{formatDate(start.getTime()), formatDate(end.getTime())};
    }

    public static String[] periodDates(int code) {
        return getDateRange(code);
    }

    /**
     * Like getDateRange, but month periods start on the first day of a month so that a bar chart
     * shows whole months (3, 6 or 12 bars).
     */
    public static String[] getChartDateRange(int code) {
        if (code == 3 || code == 6 || code == 12) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.MONTH, -(code - 1));
            start.set(Calendar.DAY_OF_MONTH, 1);
            return new String[]{formatDate(start.getTime()), formatDate(new Date())};
        }
        return getDateRange(code);
    }

    /**
     * The months from start to end, both "yyyy-MM-dd", as "yyyy-MM" (one entry at least).
     */
    public static List<String> getMonthsBetween(String start, String end) {
        return datesBetween(start, end, Calendar.MONTH, "yyyy-MM");
    }

    public static List<String> getMonthsInRange(String start, String end) {
        return getMonthsBetween(start, end);
    }

    public static List<String> getYearsBetween(String start, String end) {
        return datesBetween(start, end, Calendar.YEAR, "yyyy");
    }

    private static List<String> datesBetween(String start, String end, int field, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        List<String> list = new ArrayList<>();
        Calendar current = Calendar.getInstance();
        current.setTime(parseDate(start));
        String last = format.format(parseDate(end));
        String item = format.format(current.getTime());
        list.add(item);
        while (item.compareTo(last) < 0) {
            current.add(field, 1);
            item = format.format(current.getTime());
            list.add(item);
        }
        return list;
    }

    // Amounts

    /**
     * Plain decimal text ("1234.50"), which Double.valueOf reads back.
     */
    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Amount with thousands separators, for reports.
     */
    public static String formatMoney(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    public static String formatCurrency(double amount) {
        return WalletApplication.getDefaultCurrency() + " " + formatMoney(amount);
    }

    public static void setAmountText(TextView view, double amount) {
        view.setText(formatMoney(amount));
    }

    /**
     * Shows the amount; with colored set, a negative amount is shown in red.
     */
    public static void displayAmount(TextView view, double amount, boolean colored) {
        view.setText(formatMoney(amount));
        if (colored && amount < 0) {
            view.setTextColor(Color.RED);
        }
    }

    /**
     * Shows a balance in red when negative, in green otherwise.
     */
    public static void displayBalance(TextView view, double balance) {
        view.setText(formatMoney(balance));
        view.setTextColor(balance < 0 ? Color.RED : Color.rgb(0, 128, 0));
    }

    // Spinners

    /**
     * Position of the row of the spinner's cursor whose column holds value, or 0 when none does.
     */
    public static int getSpinnerPosition(Spinner spinner, String column, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor cursor = (Cursor) spinner.getItemAtPosition(i);
            if (value != null && value.equals(cursor.getString(cursor.getColumnIndexOrThrow(column)))) {
                return i;
            }
        }
        return 0;
    }
}
