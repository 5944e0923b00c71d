/*
 * Starts the app's shared state and offers it through static methods. onCreate stores the
 * application context, opens the writable database and builds one table adapter per table over
 * that same database, and the getters hand these out. The other methods read and write values in
 * the default shared preferences, some under keys taken from string resources and some under the
 * fixed keys declared below. Every method that touches preferences or resources needs context, so
 * none of them may run before onCreate, and until then the getters return null.
 */
package com.zallevex.farmerswallet.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.DatabaseHelper;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.db.adapter.ItemTypeAdapter;
import com.zallevex.farmerswallet.db.adapter.ReminderAdapter;
import com.zallevex.farmerswallet.db.adapter.TipAdapter;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * The application. It keeps the application context, opens the database "wallet_db" and holds
 * one instance of each table adapter. The rest of the app reads the session, subscription and
 * settings values through the static methods here.
 */
public class WalletApplication extends Application {

    /**
     * The file name handed to DatabaseHelper in onCreate; changing it opens another file rather
     * than the existing one.
     */
    public static final String DATABASE_NAME = "wallet_db";

    /**
     * Play billing public key used to verify purchases. No key ships with this source, so every
     * purchase check fails until one is put here.
     */
    public static String publicKey = "";

    /**
     * Interstitial ad unit id (a placeholder in the test-id style).
     */
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Fixed preference keys, used as they stand instead of being looked up from string resources.
     * The subscription flag, token and checked date, the ad-free flag and both sync stamps live
     * under these keys.
     */
    private static final String PREF_SUBSCRIPTION_ACTIVE = "subscription_active";
    private static final String PREF_SUBSCRIPTION_TOKEN = "subscription_token";
    private static final String PREF_SUBSCRIPTION_CHECKED_DATE = "subscription_checked_date";
    private static final String PREF_AD_FREE = "ad_free";
    private static final String PREF_LAST_REFRESH_DATE = "last_refresh_date";
    private static final String PREF_SYNCED_DATE = "synced_date";

    /**
     * Set once in onCreate and read by prefs() and by every resource-key lookup.
     */
    private static Context context;
    private static SQLiteDatabase mDb;

    /**
     * One adapter per table, all built in onCreate over the single mDb, so every caller of a
     * getter shares the same instance and database handle.
     */
    private static ItemTypeAdapter mItemTypeAdapter;
    private static FarmItemAdapter mFarmItemAdapter;
    private static FarmProductAdapter mFarmProductAdapter;
    private static ExpenseCategoryAdapter mExpenseCategoryAdapter;
    private static ExpenseSubCategoryAdapter mExpenseSubCategoryAdapter;
    private static IncomeAdapter mIncomeAdapter;
    private static ExpenseAdapter mExpenseAdapter;
    private static TipAdapter mTipAdapter;
    private static ReminderAdapter mReminderAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the preference helpers and resource lookups reach it.
        context = getApplicationContext();
        DatabaseHelper databaseHelper = new DatabaseHelper(context, DATABASE_NAME);
        // Opened once and kept for the whole process; each adapter below receives this same
        // handle, so it must exist before them.
        mDb = databaseHelper.getWritableDatabase();
        mItemTypeAdapter = new ItemTypeAdapter(mDb);
        mFarmItemAdapter = new FarmItemAdapter(mDb);
        mFarmProductAdapter = new FarmProductAdapter(mDb);
        mExpenseCategoryAdapter = new ExpenseCategoryAdapter(mDb);
        mExpenseSubCategoryAdapter = new ExpenseSubCategoryAdapter(mDb);
        mIncomeAdapter = new IncomeAdapter(mDb);
        mExpenseAdapter = new ExpenseAdapter(mDb);
        mTipAdapter = new TipAdapter(mDb);
        mReminderAdapter = new ReminderAdapter(mDb);
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static ItemTypeAdapter getItemTypeAdapter() {
        return mItemTypeAdapter;
    }

    public static FarmItemAdapter getFarmItemAdapter() {
        return mFarmItemAdapter;
    }

    public static FarmProductAdapter getFarmProductAdapter() {
        return mFarmProductAdapter;
    }

    public static ExpenseCategoryAdapter getExpenseCategoryAdapter() {
        return mExpenseCategoryAdapter;
    }

    public static ExpenseSubCategoryAdapter getExpenseSubCategoryAdapter() {
        return mExpenseSubCategoryAdapter;
    }

    public static IncomeAdapter getIncomeAdapter() {
        return mIncomeAdapter;
    }

    public static ExpenseAdapter getExpenseAdapter() {
        return mExpenseAdapter;
    }

    public static TipAdapter getTipAdapter() {
        return mTipAdapter;
    }

    public static ReminderAdapter getReminderAdapter() {
        return mReminderAdapter;
    }

    /**
     * Looked up on each call. Fixed keys and resource keys all go through here, so they share one
     * preferences file.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds a year-month-day text stamp. Locale.US keeps the digits and separators the same
     * whatever the device language, so a stamp saved earlier still compares equal with equals.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Preferences named by a string resource holding the key

    public static String getStringPreference(int keyResId) {
        // The key is the text of the resource, not its id; an unset key gives null here and false
        // in the boolean getter.
        return prefs().getString(context.getString(keyResId), null);
    }

    public static boolean getBooleanPreference(int keyResId) {
        return prefs().getBoolean(context.getString(keyResId), false);
    }

    public static void saveStringPreference(int keyResId, String value) {
        prefs().edit().putString(context.getString(keyResId), value).apply();
    }

    public static void removePreference(int keyResId) {
        prefs().edit().remove(context.getString(keyResId)).apply();
    }

    // Session

    /**
     * The Authorization header value, or null when nobody is signed in.
     */
    public static String getToken() {
        // With a stored token "abc" this returns "Bearer abc". With none it returns null rather
        // than a bare prefix, so callers can test for a signed-in user.
        String token = getStringPreference(R.string.key_token);
        return token == null ? null : "Bearer " + token;
    }

    public static String getBearerToken() {
        return getToken();
    }

    public static String getUserEmail() {
        return getStringPreference(R.string.key_user_email);
    }

    public static String getUserName() {
        return getStringPreference(R.string.key_user_name);
    }

    public static String getUserAvatar() {
        return getStringPreference(R.string.key_user_avatar);
    }

    public static boolean isSuperUser() {
        return getBooleanPreference(R.string.key_is_super_user);
    }

    public static boolean isFarmOwner() {
        // Read from the same stored flag as isSuperUser.
        return isSuperUser();
    }

    public static boolean hasUserRole() {
        return getStringPreference(R.string.key_user_role) != null;
    }

    public static boolean hasNoUserRole() {
        return !hasUserRole();
    }

    /**
     * Same rule as the drawer: no role (own device) or the "manager" role.
     */
    public static boolean isManagerRole() {
        String role = getStringPreference(R.string.key_user_role);
        // With no stored role this gives true, so a device without a role counts as a manager. Any
        // role other than exactly "manager" gives false.
        return role == null || role.equals("manager");
    }

    public static String getFirstOpenTime() {
        return getStringPreference(R.string.key_first_open_time);
    }

    public static String getDefaultCurrency() {
        String code = getStringPreference(R.string.key_default_currency);
        if (code == null) {
            // When the preference is unset, falls back to the currency of the device locale, for
            // example "USD" for Locale.US. Nothing is stored, so the fallback follows later locale
            // changes.
            code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }
        return code;
    }

    // Subscription and ads

    public static void setSubscriptionActive(boolean active) {
        prefs().edit().putBoolean(PREF_SUBSCRIPTION_ACTIVE, active).apply();
    }

    public static boolean isSubscriptionActive() {
        return prefs().getBoolean(PREF_SUBSCRIPTION_ACTIVE, false);
    }

    public static void setSubscriptionWebActive(boolean active) {
        // The web and in-app subscription share one flag: setting either sets both, and the two
        // getters always agree.
        setSubscriptionActive(active);
    }

    public static boolean isSubscriptionWebActive() {
        return isSubscriptionActive();
    }

    public static String getSubscriptionStatus() {
        return getStringPreference(R.string.key_subscription_status);
    }

    public static void setSubscriptionStatus(String status) {
        saveStringPreference(R.string.key_subscription_status, status);
    }

    public static String getSubscriptionToken() {
        return prefs().getString(PREF_SUBSCRIPTION_TOKEN, null);
    }

    public static void setSubscriptionToken(String token) {
        prefs().edit().putString(PREF_SUBSCRIPTION_TOKEN, token).apply();
    }

    public static boolean isSubscriptionCheckedToday() {
        // True only when the stored day stamp equals today's. With nothing stored, equals(null)
        // gives false, so a fresh install reports not checked.
        return today().equals(prefs().getString(PREF_SUBSCRIPTION_CHECKED_DATE, null));
    }

    public static void saveSubscriptionCheckedDate() {
        prefs().edit().putString(PREF_SUBSCRIPTION_CHECKED_DATE, today()).apply();
    }

    public static void setAdFree(boolean adFree) {
        prefs().edit().putBoolean(PREF_AD_FREE, adFree).apply();
    }

    /**
     * Ads (and the premium gates) apply unless the ad-free purchase or a farm account
     * subscription is active.
     */
    public static boolean shouldShowAds() {
        // Ads show only when neither flag is set; for example, an ad-free purchase alone (ad_free
        // true, no subscription) already hides them.
        return !prefs().getBoolean(PREF_AD_FREE, false) && !isSubscriptionActive();
    }

    public static void showPremiumDialog(Context ctx) {
        // Built with the androidx AlertDialog, so ctx must be an activity with an AppCompat theme
        // and not the stored application context. Its only button just dismisses the dialog.
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.title_premium_feature)
                .setMessage(R.string.message_premium_feature)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, (dialog, which) -> dialog.cancel())
                .show();
    }

    // Sync and backup bookkeeping

    public static void markSyncCompleted() {
        // Stores the time to the minute, unlike the day stamps. It does not touch synced_date,
        // which saveSyncedToday keeps separately.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        prefs().edit().putString(PREF_LAST_REFRESH_DATE, now).apply();
    }

    public static String getLastRefreshDate() {
        return prefs().getString(PREF_LAST_REFRESH_DATE, null);
    }

    public static boolean isSyncedToday() {
        return today().equals(prefs().getString(PREF_SYNCED_DATE, null));
    }

    public static void saveSyncedToday() {
        prefs().edit().putString(PREF_SYNCED_DATE, today()).apply();
    }

    public static boolean isFirstBackup() {
        return getBooleanPreference(R.string.key_first_backup);
    }

    public static void clearFirstBackup() {
        // Writes false instead of removing the key; isFirstBackup returns false in both cases.
        prefs().edit().putBoolean(context.getString(R.string.key_first_backup), false).apply();
    }

    public static String getDefaultReportsPeriod() {
        // Both periods default to "group_by_month" when the user has not chosen one.
        return prefs().getString(context.getString(R.string.key_default_reports_period), "group_by_month");
    }

    public static String getDefaultRecordsPeriod() {
        return prefs().getString(context.getString(R.string.key_default_records_period), "group_by_month");
    }
}
