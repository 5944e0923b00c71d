/*
 * Runs a two-way sync of farm data between the local database and the server as one chain of
 * asynchronous Retrofit calls, where each call is started from the previous call's success
 * callback. startSync calls fetchSettings, which stores the server settings and checks the user
 * and subscription status. fetchDeletions then removes server-deleted rows locally, and each
 * record type is uploaded and then fetched in turn: farm items, farm products, expense categories,
 * expense sub categories, incomes and expenses. Upload and fetch steps call themselves again until
 * their batch is done, and each type's progress is kept in preferences as a "time__true" marker
 * plus a first-sync flag. Each instance call's onError hides the shared progress dialog, then logs
 * out on an "Unauthenticated." message or shows the message and recreates the activity.
 */
package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.db.adapter.ItemTypeAdapter;
import com.zallevex.farmerswallet.service.server_response.DeleteModel;
import com.zallevex.farmerswallet.service.server_response.DeleteResponse;
import com.zallevex.farmerswallet.service.server_response.SettingsResponse;
import com.zallevex.farmerswallet.service.server_response.UploadResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseCategoryResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseSubCategoryResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.FarmItemResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.FarmProductResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.IncomeResponse;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseSubCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmItemModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmProductModel;
import com.zallevex.farmerswallet.service.server_response.models.IncomeModel;
import com.zallevex.farmerswallet.service.server_response.models.SettingsModel;
import com.zallevex.farmerswallet.ui.sync.FarmAccountActivity;
import com.zallevex.farmerswallet.ui.sync.LoginActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import util.AppUtils;

/**
 * One instance drives one sync run. The anonymous callbacks reach back into it through
 * WalletSynchronizer.this for the dialog, the context and the flags below, so every step of a run
 * shares that state.
 */
public class WalletSynchronizer {
    /**
     * Public, and never set to true inside this class. Once a caller sets it, showProgress no
     * longer opens the dialog, refreshActivity no longer recreates the activity and fetchSettings
     * skips opening FarmAccountActivity. Queued calls still run their callbacks, and the chain
     * keeps moving to its next step.
     */
    public boolean cancelled = false;
    /**
     * Cast to Activity in refreshActivity, and in logout when finishOnFailure is false, so it must
     * be an Activity whenever those paths run. Any other Context would throw ClassCastException
     * there.
     */
    Context context;
    /**
     * May be null; showProgress and hideProgress check for that before touching it.
     */
    ProgressDialog progressDialog;
    /**
     * When true, an inactive subscription sends the user to FarmAccountActivity instead of
     * recreating the current activity, and logout leaves the current activity running. When false,
     * logout also finishes the current activity.
     */
    private boolean finishOnFailure;

    /**
     * Each adapter comes from getInstance, so it is shared with the rest of the app. The item,
     * product, category, sub category, income and expense adapters serve three uses here: bulk
     * deletes, insertOrUpdate of fetched rows, and marking uploaded rows synced.
     */
    private ItemTypeAdapter itemTypeAdapter;
    private FarmItemAdapter farmItemAdapter;
    private FarmProductAdapter farmProductAdapter;
    private ExpenseCategoryAdapter expenseCategoryAdapter;
    private ExpenseSubCategoryAdapter expenseSubCategoryAdapter;
    private IncomeAdapter incomeAdapter;
    private ExpenseAdapter expenseAdapter;


    /**
     * Only stores its arguments and looks up the adapters; no network call starts until startSync.
     */
    public WalletSynchronizer(Context context, ProgressDialog progressDialog, boolean finishOnFailure) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.finishOnFailure = finishOnFailure;
        itemTypeAdapter = ItemTypeAdapter.getInstance();
        farmItemAdapter = FarmItemAdapter.getInstance();
        farmProductAdapter = FarmProductAdapter.getInstance();
        expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        expenseSubCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
    }

    /**
     * Save settings
     *
     * @param settingsResponse - response from server
     */
    public static void saveSettings(SettingsResponse settingsResponse) {
        // Static, so it takes the application context rather than an instance's, and it can run
        // without an active sync.
        Context context = WalletApplication.getContext();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Each preference key comes from a string resource. clearSession and logout clear
        // key_farm_name again under the same resource.
        edit.putString(context.getString(R.string.key_farm_name), settingsResponse.getFarmName());
        edit.putString(context.getString(R.string.key_farm_contact), settingsResponse.getContact());
        edit.putString(context.getString(R.string.key_farm_country), settingsResponse.getCountry());

        edit.putString(context.getString(R.string.key_user_name), settingsResponse.getName());
        edit.putString(context.getString(R.string.key_user_status), settingsResponse.getUserStatus());
        edit.putString(context.getString(R.string.key_user_email), settingsResponse.getEmail());
        edit.putString(context.getString(R.string.key_user_avatar), settingsResponse.getAvatar());
        edit.putString(context.getString(R.string.key_user_role), settingsResponse.getRole());

        // The status text goes to preferences, while the active flag goes through
        // WalletApplication. fetchSettings reads that flag back right after this call to decide
        // whether a non-owner may continue.
        edit.putString(context.getString(R.string.key_subscription_status), settingsResponse.getStatus());
        WalletApplication.setSubscriptionActive(settingsResponse.isActive());
        // Only non-owners take the farm currency from the server. An owner keeps the local default
        // currency, which uploadSettings then sends to the server instead.
        if (!WalletApplication.isFarmOwner()) {
            edit.putString(context.getString(R.string.key_default_currency), settingsResponse.getCurrencyCode());
        }
        // apply makes the values visible to later reads through the same SharedPreferences at once
        // and writes them to disk in the background.
        edit.apply();
    }

    /**
     * Check subscription
     */
    public static void checkSubscription2(Context context) {
        // Sends only the subscription token and handles two outcomes. An "Unauthenticated." error
        // clears the session, and success updates the active flag and status; any other error has
        // no handling here.
        SettingsModel settingsModel = new SettingsModel();
        settingsModel.setSubscriptionToken(WalletApplication.getSubscriptionToken());
        Call<SettingsResponse> settingsResponseCall =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .checkSubscription(WalletApplication.getToken(), settingsModel);
        settingsResponseCall.enqueue(new ApiCallback<SettingsResponse>(context, false) {
            @Override
            public void onError(String errorMessage) {
                // The match is exact and case-sensitive, trailing period included. Any other
                // wording falls through and leaves the session in place.
                if (errorMessage.equals("Unauthenticated.")) {
                    clearSession(context, true);
                }
            }

            @Override
            public void onSuccess(SettingsResponse model) {
                // Only the subscription flag and status are refreshed here; the farm and user
                // settings saved by saveSettings stay as they were.
                WalletApplication.setSubscriptionActive(model.isActive());
                WalletApplication.setSubscriptionStatus(model.getStatus());
            }
        });

    }

    /**
     * Clear stored session
     *
     * @param context - the context
     */
    public static void clearSession(Context context, boolean ignore) {
        // Clear session
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Putting null through the editor removes the key, so the token and farm name are gone
        // while the other saved settings stay.
        edit.putString(context.getString(R.string.key_token), null);
        edit.putString(context.getString(R.string.key_farm_name), null);
        edit.apply();
    }

    /**
     * Upload settings
     */
    public void uploadSettings() {
        // Unlike checkSubscription2, this also sends the local default currency, so the owner's
        // choice reaches the server. fetchSettings calls this only for farm owners, and the
        // response decides whether the run continues.
        SettingsModel settingsModel = new SettingsModel();
        settingsModel.setCurrencyCode(WalletApplication.getDefaultCurrency());
        settingsModel.setSubscriptionToken(WalletApplication.getSubscriptionToken());
        Call<SettingsResponse> settingsResponseCall =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .sendSettings(WalletApplication.getToken(), settingsModel);
        // The callback gets only the context, like the other instance calls, while
        // checkSubscription2 passes an extra false.
        settingsResponseCall.enqueue(new ApiCallback<SettingsResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                // The activity is recreated before the error is checked, so this also happens on
                // the logout path.
                hideProgress();
                refreshActivity();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                }
            }

            @Override
            public void onSuccess(SettingsResponse model) {
                WalletApplication.setSubscriptionActive(model.isActive());
                // An inactive result stops the run: no deletions are fetched, and nothing is
                // uploaded or downloaded.
                if (!model.isActive()) {
                    AppUtils.showMessage("We couldn't verify your subscription. Please click on the error shown in your account screen to find out why");
                    hideProgress();

                    // With finishOnFailure the user is taken to FarmAccountActivity; otherwise the
                    // current activity is recreated in place. This branch does not check cancelled
                    // before starting the new activity.
                    if (finishOnFailure) {
                        Intent dashboardIntent = new Intent(context, FarmAccountActivity.class);
                        context.startActivity(dashboardIntent);
                    } else {
                        refreshActivity();
                    }

                } else {
                    // An active subscription continues on the same path a non-owner with an active
                    // subscription takes in fetchSettings.
                    fetchDeletions();
                }
            }
        });
    }


    /**
     * Set progress message
     *
     * @param message - the message
     */
    public void setProgressMessage(String message) {
        // Only changes the text of the dialog that showProgress opened at the start of the run. It
        // does not show the dialog itself. Every upload and fetch step except fetchDeletions calls
        // it first.
        progressDialog.setMessage(message);
        // The keep-screen-on flag is added again with each message; adding a flag that is already
        // set changes nothing.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Show the progress dialog
     *
     * @param message - the contextual message
     */
    public void showProgress(String message) {
        // Skips if the dialog is missing, already visible or the run was cancelled, so a second
        // call neither stacks dialogs nor resets the text.
        if (progressDialog != null && !progressDialog.isShowing() && !cancelled) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            // Touching outside does not dismiss the dialog. It closes only through hideProgress on
            // an end or failure path.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        }
    }

    /**
     * Start synchronization
     */
    public void startSync() {
        // The whole run starts from the settings request; every later step is triggered from the
        // success callback of the one before.
        fetchSettings();
    }


    /**
     * Hide the progress dialog
     */
    public void hideProgress() {
        // Does nothing when the dialog is null or already hidden, so several failure paths may
        // call it in a row.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logout
     */
    public void logout() {
        // Clear session
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Clears the same keys as clearSession, before LoginActivity starts.
        edit.putString(context.getString(R.string.key_token), null);
        edit.putString(context.getString(R.string.key_farm_name), null);
        edit.apply();
        // Go to login
        Intent loginIntent = new Intent(context, LoginActivity.class);
        context.startActivity(loginIntent);
        // The current activity is finished only when finishOnFailure is false, and this cast needs
        // the context to be an Activity.
        if (!finishOnFailure) {
            ((Activity) context).finish();
        }
    }

    /**
     * Fetch records deleted on the server and delete them locally
     */
    public void fetchDeletions() {
        // The stored marker has the form "<time>__true", written by onSuccess below. Split on
        // "__", part 0 is sent as the time and part 1 as the flag. For a stored "T__true" the
        // request gets "T" and "true"; with no marker yet, both are empty strings.
        String lastDelete = WalletApplication.getStringPreference(R.string.key_last_delete);
        Call<DeleteResponse> deleteResponseCall =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getDeleted(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                lastDelete != null ? lastDelete.split("__")[0] : "",
                                lastDelete != null ? lastDelete.split("__")[1] : "");
        deleteResponseCall.enqueue(new ApiCallback<DeleteResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(DeleteResponse deleteResponse) {
                List<DeleteModel> farmItems = deleteResponse.getFarmItems();
                List<DeleteModel> farmProducts = deleteResponse.getFarmProducts();

                List<DeleteModel> expenseCategories = deleteResponse.getExpenseCategories();
                List<DeleteModel> expenseSubCategories = deleteResponse.getExpenseSubCategories();
                List<DeleteModel> incomes = deleteResponse.getIncomes();
                List<DeleteModel> expenses = deleteResponse.getExpenses();
                String lastDeleteTime = deleteResponse.getLastDeleteTime();

                // All six deletes and the saving of the new marker sit in one try block. A failure
                // in any delete skips the marker and the uploads, so the next run asks again from
                // the old marker.
                try {
                    // Sub categories are deleted before categories, and incomes and expenses
                    // before farm products and farm items.
                    expenseSubCategoryAdapter.deleteBulk(expenseSubCategories);
                    expenseCategoryAdapter.deleteBulk(expenseCategories);

                    incomeAdapter.deleteBulk(incomes);
                    expenseAdapter.deleteBulk(expenses);

                    farmProductAdapter.deleteBulk(farmProducts);
                    farmItemAdapter.deleteBulk(farmItems);

                    // The marker is saved only after every delete succeeded. "__true" is appended
                    // so the split in the next request finds two parts.
                    WalletApplication.saveStringPreference(R.string.key_last_delete, lastDeleteTime + "__" + "true");
                    // Uploads begin with farm items; from here each type's upload hands off to its
                    // fetch, and each fetch to the next type's upload.
                    uploadFarmItems();

                } catch (Exception e) {
                    // A failure here ends the run: the exception goes to Crashlytics and the
                    // activity is recreated, but no message is shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    hideProgress();
                    refreshActivity();
                }


            }
        });
    }

    /**
     * Fetch expense categories
     */
    public void fetchExpenseCategories() {
        // Pages categories down from the server. While the first-sync flag is set, onSuccess calls
        // this method again until the server reports isFirstSyncDone, and only then advances the
        // marker and moves on.
        setProgressMessage("Fetching categories ....");
        // onSuccess removes this key once the server reports the first sync done.
        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_expense_categories);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_expense_categories);
        // The locally synced ids are collected only while firstFetch is true; otherwise an empty
        // string is sent. The last two arguments come from the stored "time__true" marker, split
        // as in fetchDeletions, or are empty before the first completed fetch.
        Call<ExpenseCategoryResponse> expenseCategoryResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getExpenseCategories(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedExpenseCategoryIds() : "",
                                firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        expenseCategoryResponse.enqueue(new ApiCallback<ExpenseCategoryResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(ExpenseCategoryResponse expenseCategoryResponse) {
                List<ExpenseCategoryModel> expenseCategoryModels = expenseCategoryResponse.getExpenseCategoryModels();
                String lastFetch = expenseCategoryResponse.getLastSyncTime();
                try {
                    // Rows are written before the flag check, so each page is stored even when
                    // more pages follow.
                    expenseCategoryAdapter.insertOrUpdate(expenseCategoryModels);
                    // Only on the final page is the marker advanced and the chain moved to
                    // uploadExpenseSubCategories. On earlier pages the same request is built
                    // again, with the synced ids collected afresh after this page's insert.
                    if (expenseCategoryResponse.isFirstSyncDone()) {
                        WalletApplication.removePreference(R.string.key_first_sync_expense_categories);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_expense_categories, lastFetch + "__" + "true");
                        uploadExpenseSubCategories();
                    } else {
                        fetchExpenseCategories();
                    }
                } catch (Exception e) {
                    // A failed insert ends the run without advancing the marker, so the next sync
                    // asks again from the same point.
                    hideProgress();
                    refreshActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Fetch expense sub categories
     */
    public void fetchExpenseSubCategories() {
        // Same paging as fetchExpenseCategories, applied to sub categories, with the same progress
        // text; its final page hands off to uploadIncomes.
        setProgressMessage("Fetching categories ....");
        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_expense_sub_categories);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_expense_sub_categories);
        Call<ExpenseSubCategoryResponse> expenseSubCategoryResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getExpenseSubCategories(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedExpenseSubCategoryIds() : "",
                                firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        // The request arguments follow the same rule as in fetchExpenseCategories: synced ids only
        // while the first-sync flag is set, and the marker split into time and flag.
        expenseSubCategoryResponse.enqueue(new ApiCallback<ExpenseSubCategoryResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                // Here too the activity is recreated before the error is checked, so it also runs
                // ahead of logout.
                hideProgress();
                refreshActivity();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                }
            }

            @Override
            public void onSuccess(ExpenseSubCategoryResponse expenseSubCategoryResponse) {
                List<ExpenseSubCategoryModel> expenseSubCategoryModels = expenseSubCategoryResponse.getExpenseSubCategoryModels();
                String lastFetch = expenseSubCategoryResponse.getLastSyncTime();
                try {
                    expenseSubCategoryAdapter.insertOrUpdate(expenseSubCategoryModels);
                    // The first-sync key is removed and the marker saved only on the final page;
                    // earlier pages re-enter this method.
                    if (expenseSubCategoryResponse.isFirstSyncDone()) {
                        WalletApplication.removePreference(R.string.key_first_sync_expense_sub_categories);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_expense_sub_categories, lastFetch + "__" + "true");
                        uploadIncomes();
                    } else {
                        fetchExpenseSubCategories();
                    }
                } catch (Exception e) {
                    // This failure is printed but not sent to Crashlytics, and the run ends
                    // without moving the marker.
                    hideProgress();
                    refreshActivity();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetch expenses
     */
    public void fetchExpenses() {
        // The last step of the chain. It pages like the other fetches, but its final page ends the
        // whole run instead of starting another upload.
        setProgressMessage("Fetching new expenses ....");

        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_expenses);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_expenses);
        Call<ExpenseResponse> expenseResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getExpenses(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedExpenseIds() : "", firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        expenseResponse.enqueue(new ApiCallback<ExpenseResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(ExpenseResponse expenseResponse) {
                List<ExpenseModel> expenseModels = expenseResponse.getExpenseModels();
                String lastFetch = expenseResponse.getLastSyncTime();
                try {
                    // Each page is stored before the check, so a run that fails on a later page
                    // keeps the expenses already written.
                    expenseAdapter.insertOrUpdate(expenseModels);
                    if (expenseResponse.isFirstSyncDone()) {
                        Log.d("WalletSynchronizer", "Removing first sync from expenses .............");
                        WalletApplication.removePreference(R.string.key_first_sync_expenses);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_expenses, lastFetch + "__" + "true");
                        // markSyncCompleted is reached only here, after every type has been
                        // uploaded and fetched. Any earlier failure or stop leaves the run
                        // unmarked.
                        WalletApplication.markSyncCompleted();
                        hideProgress();
                        AppUtils.showMessage("Sync completed successfully!");
                        // The successful run ends by dismissing the dialog, showing the message
                        // and recreating the activity, unless cancelled is set.
                        refreshActivity();
                    } else {
                        fetchExpenses();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    hideProgress();
                    refreshActivity();
                }
            }
        });
    }

    /**
     * Fetch farm items
     */
    public void fetchFarmItems() {
        // The first fetch in the chain, reached from uploadFarmItems. It pages the same way as the
        // other fetches, and its final page hands off to uploadFarmProducts.
        setProgressMessage("Fetching farm items ....");
        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_farm_items);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_farm_items);
        Call<FarmItemResponse> farmItemResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getFarmItems(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedFarmItemIds() : "",
                                firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        farmItemResponse.enqueue(new ApiCallback<FarmItemResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(FarmItemResponse farmItemResponse) {
                List<FarmItemModel> farmItems = farmItemResponse.getFarmItems();
                String lastFetch = farmItemResponse.getLastSyncTime();
                System.out.println("Getting farm items response.....");
                try {
                    // Each page is written before the check; a failure in this try ends the run
                    // with the marker unchanged and is printed but not sent to Crashlytics.
                    farmItemAdapter.insertOrUpdate(farmItems);
                    if (farmItemResponse.isFirstSyncDone()) {
                        WalletApplication.removePreference(R.string.key_first_sync_farm_items);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_farm_items, lastFetch + "__" + "true");
                        System.out.println("First sync done for farm items.....");
                        uploadFarmProducts();
                    } else {
                        fetchFarmItems();
                    }
                } catch (Exception e) {
                    hideProgress();
                    refreshActivity();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetch incomes
     */
    public void fetchIncomes() {
        // Pages incomes like the other fetches; its final page hands off to uploadExpenses, the
        // last type in the chain.
        setProgressMessage("Fetching new incomes ....");
        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_incomes);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_incomes);
        Call<IncomeResponse> incomeResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getIncomes(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedIncomeIds() : "",
                                firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        incomeResponse.enqueue(new ApiCallback<IncomeResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(IncomeResponse incomeResponse) {
                List<IncomeModel> incomeModels = incomeResponse.getIncomeModels();
                String lastFetch = incomeResponse.getLastSyncTime();
                try {
                    // A failed insert is recorded to Crashlytics and ends the run, and the income
                    // marker stays at its old value.
                    incomeAdapter.insertOrUpdate(incomeModels);
                    if (incomeResponse.isFirstSyncDone()) {
                        WalletApplication.removePreference(R.string.key_first_sync_incomes);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_incomes, lastFetch + "__" + "true");
                        uploadExpenses();
                    } else {
                        fetchIncomes();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    hideProgress();
                    e.printStackTrace();
                    refreshActivity();
                }
            }
        });
    }

    /**
     * Fetch farm products
     */
    public void fetchFarmProducts() {
        // Pages farm products like the other fetches; its final page hands off to
        // uploadExpenseCategories.
        setProgressMessage("Fetching products ....");
        boolean firstFetch = WalletApplication.getBooleanPreference(R.string.key_first_sync_farm_products);
        String lastFetch = WalletApplication.getStringPreference(R.string.key_last_sync_farm_products);
        Call<FarmProductResponse> farmProductResponse =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getFarmProducts(WalletApplication.getToken(), WalletApplication.getFirstOpenTime(),
                                firstFetch ? SyncDataCollector.getSyncedFarmProductIds() : "",
                                firstFetch,
                                lastFetch != null ? lastFetch.split("__")[0] : "",
                                lastFetch != null ? lastFetch.split("__")[1] : "");
        farmProductResponse.enqueue(new ApiCallback<FarmProductResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                    refreshActivity();
                }
            }

            @Override
            public void onSuccess(FarmProductResponse farmProductResponse) {
                List<FarmProductModel> farmProductModels = farmProductResponse.getFarmProductModels();
                String lastFetch = farmProductResponse.getLastSyncTime();
                try {
                    // Rows go in before the first-sync check, so every page received is stored
                    // whether or not more pages follow.
                    farmProductAdapter.insertOrUpdate(farmProductModels);
                    if (farmProductResponse.isFirstSyncDone()) {
                        WalletApplication.removePreference(R.string.key_first_sync_farm_products);
                        WalletApplication.saveStringPreference(R.string.key_last_sync_farm_products, lastFetch + "__" + "true");
                        uploadExpenseCategories();
                    } else {
                        fetchFarmProducts();
                    }
                } catch (Exception e) {
                    hideProgress();
                    refreshActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Fetch settings
     */
    public void fetchSettings() {
        // Update settings from the server
        showProgress("Syncing ...");
        // The dialog opened just above stays up across the whole chain until an end or failure
        // path hides it. Only the token is sent with this request.
        Call<SettingsResponse> settingsResponseCall =
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getSettings(WalletApplication.getToken());
        settingsResponseCall.enqueue(new ApiCallback<SettingsResponse>(context) {
            @Override
            public void onError(String errorMessage) {
                hideProgress();
                refreshActivity();
                if (errorMessage.equals("Unauthenticated.")) {
                    WalletSynchronizer.this.logout();
                } else {
                    AppUtils.showMessage(errorMessage);
                }
            }

            @Override
            public void onSuccess(SettingsResponse model) {
                // Settings are saved before any status check, so a disabled user or an inactive
                // subscription still leaves the latest settings stored.
                WalletSynchronizer.saveSettings(model);
                // A "Disabled" status, matched exactly, stops the run after the message; the
                // activity is not recreated on this path.
                if ("Disabled".equals(model.getUserStatus())) {
                    AppUtils.showMessage("You are disabled. Ask your farm owner to enable you!");
                    hideProgress();
                } else {
                    // Owners have the subscription checked by the server through uploadSettings,
                    // while non-owners are judged by the active flag that saveSettings just
                    // stored.
                    if (WalletApplication.isFarmOwner()) {
                        uploadSettings();
                    } else if (!WalletApplication.isSubscriptionActive()) {
                        AppUtils.showMessage("Please ask your farm owner to check the farm subscription status!");
                        hideProgress();
                        // Unlike the matching branch in uploadSettings, this one checks cancelled
                        // before opening FarmAccountActivity; refreshActivity in the else branch
                        // checks cancelled itself.
                        if (finishOnFailure && !cancelled) {
                            Intent dashboardIntent = new Intent(context, FarmAccountActivity.class);
                            context.startActivity(dashboardIntent);
                        } else {
                            refreshActivity();
                        }
                    } else {
                        fetchDeletions();
                    }
                }
            }
        });
    }

    /**
     * Refresh
     */
    public void refreshActivity() {
        // The cast throws if the context is not an Activity; the null check only covers a null
        // context. recreate rebuilds the activity, which is how the non-logout error paths hand
        // control back to the screen.
        Activity activity = (Activity) context;
        if (activity != null && !cancelled) {
            activity.recreate();
        }
    }

    /**
     * Sync expense categories
     */
    public void uploadExpenseCategories() {
        // Sends every unsynced category collected by SyncDataCollector in one request; an empty
        // list skips the network call and goes straight to fetching.
        setProgressMessage("Uploading categories ....");
        List<ExpenseCategoryModel> expenseCategoryModels = SyncDataCollector.getUnsyncedExpenseCategories();
        if (expenseCategoryModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendExpenseCategories(WalletApplication.getToken(), expenseCategoryModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    refreshActivity();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    // Only uids the server reports as saved are collected. Rows it did not save
                    // stay unsynced locally and are picked up by the next pass.
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    // The collected uids go through AppUtils.toIdList before updateSynced marks
                    // those rows.
                    expenseCategoryAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats while allRecordsSynced is false, and each pass sends only
                    // what is still unsynced. Fetching starts once everything is marked, or once a
                    // pass has none saved; those rows wait for the next sync.
                    if (ids.isEmpty() || expenseCategoryAdapter.allRecordsSynced()) {
                        fetchExpenseCategories();
                    } else {
                        uploadExpenseCategories();
                    }
                }
            });
        } else {
            System.out.println("No category items ....");
            fetchExpenseCategories();
        }
    }

    /**
     * Sync expense sub categories
     */
    public void uploadExpenseSubCategories() {
        // Same upload loop as uploadExpenseCategories, for sub categories, reached after the
        // category fetch finishes; it hands off to fetchExpenseSubCategories.
        setProgressMessage("Uploading category items ....");
        System.out.println("Uploading category items ....");
        List<ExpenseSubCategoryModel> expenseSubCategoryModels = SyncDataCollector.getUnsyncedExpenseSubCategories();
        if (expenseSubCategoryModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendExpenseSubCategories(WalletApplication.getToken(), expenseSubCategoryModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                        refreshActivity();
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    // A response listing no saved rows leaves ids empty, which ends the loop below
                    // even if unsynced rows remain.
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    expenseSubCategoryAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats until every sub category is marked synced or a pass saves
                    // none (those wait for the next sync), then fetching starts.
                    if (ids.isEmpty() || expenseSubCategoryAdapter.allRecordsSynced()) {
                        fetchExpenseSubCategories();
                    } else {
                        uploadExpenseSubCategories();
                    }
                }
            });
        } else {
            System.out.println("No category items ....");
            fetchExpenseSubCategories();
        }
    }

    /**
     * Sync expenses
     */
    public void uploadExpenses() {
        // Last upload step of the chain, reached after incomes are fetched; it hands off to
        // fetchExpenses, which ends the run.
        setProgressMessage("Uploading new expenses ....");
        System.out.println("Uploading expenses ....");
        List<ExpenseModel> expenseModels = SyncDataCollector.getUnsyncedExpenses();
        if (expenseModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendExpenses(WalletApplication.getToken(), expenseModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                        refreshActivity();
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    // Rows the server did not save stay unsynced and are sent again on the next
                    // pass or the next sync.
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    expenseAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats until every expense is marked synced or a pass saves
                    // none (those wait for the next sync), then the final fetch starts.
                    if (ids.isEmpty() || expenseAdapter.allRecordsSynced()) {
                        fetchExpenses();
                    } else {
                        uploadExpenses();
                    }
                }
            });
        } else {
            System.out.println("No expenses ....");
            fetchExpenses();
        }
    }

    /**
     * Sync farm items
     */
    public void uploadFarmItems() {
        // First upload after the deletions are applied, using the same loop as the other uploads;
        // an empty list goes straight to fetchFarmItems.
        setProgressMessage("Uploading farm items ...");
        List<FarmItemModel> farmItemModels = SyncDataCollector.getUnsyncedFarmItems();
        if (farmItemModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendFarmItems(WalletApplication.getToken(), farmItemModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                        refreshActivity();
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    // For 5 unsynced items where the server saves 3, those 3 are marked,
                    // allRecordsSynced is false and ids is non-empty, so the next pass sends the
                    // other 2. If that pass saves none, ids is empty and fetchFarmItems runs with
                    // the 2 still unsynced.
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    farmItemAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats until every farm item is marked synced or a pass saves
                    // none (those wait for the next sync), then fetching starts.
                    if (ids.isEmpty() || farmItemAdapter.allRecordsSynced()) {
                        fetchFarmItems();
                    } else {
                        uploadFarmItems();
                    }

                }
            });
        } else {
            fetchFarmItems();
        }
    }

    /**
     * Sync farm products
     */
    public void uploadFarmProducts() {
        // Reached after farm items are fetched; uploads products with the same loop, then hands
        // off to fetchFarmProducts.
        setProgressMessage("Uploading products ....");
        System.out.println("Uploading products ....");
        List<FarmProductModel> farmProductModels = SyncDataCollector.getUnsyncedFarmProducts();
        if (farmProductModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendFarmProducts(WalletApplication.getToken(), farmProductModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                        refreshActivity();
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    // Only the uids reported as saved are marked, so a partial response leaves the
                    // rest for the next pass.
                    farmProductAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats until every farm product is marked synced or a pass saves
                    // none (those wait for the next sync), then fetching starts.
                    if (ids.isEmpty() || farmProductAdapter.allRecordsSynced()) {
                        fetchFarmProducts();
                    } else {
                        uploadFarmProducts();
                    }
                }
            });
        } else {
            System.out.println("No products ....");
            fetchFarmProducts();
        }
    }

    /**
     * Sync incomes
     */
    public void uploadIncomes() {
        // Reached after the sub category fetch finishes; uploads incomes with the same loop, then
        // hands off to fetchIncomes.
        setProgressMessage("Uploading incomes ....");
        List<IncomeModel> incomeModels = SyncDataCollector.getUnsyncedIncomes();
        if (incomeModels.size() != 0) {
            Call<List<UploadResponse>> uploadResponse =
                    ApiClient
                            .getInstance()
                            .getApiService()
                            .sendIncomes(WalletApplication.getToken(), incomeModels);
            uploadResponse.enqueue(new ApiCallback<List<UploadResponse>>(context) {
                @Override
                public void onError(String errorMessage) {
                    hideProgress();
                    if (errorMessage.equals("Unauthenticated.")) {
                        WalletSynchronizer.this.logout();
                    } else {
                        AppUtils.showMessage(errorMessage);
                        refreshActivity();
                    }
                }

                @Override
                public void onSuccess(List<UploadResponse> uploadResponses) {
                    List<String> ids = new ArrayList<>();
                    for (UploadResponse model : uploadResponses) {
                        if (model.isSaved()) {
                            ids.add(model.getUid());
                        }
                    }
                    // Marking happens before the loop check, so allRecordsSynced below already
                    // counts the rows saved in this pass.
                    incomeAdapter.updateSynced(
                            AppUtils.toIdList(ids));

                    // The upload repeats until every income is marked synced or a pass saves
                    // none (those wait for the next sync), then fetching starts.
                    if (ids.isEmpty() || incomeAdapter.allRecordsSynced()) {
                        fetchIncomes();
                    } else {
                        uploadIncomes();
                    }
                }
            });
        } else {
            System.out.println("No incomes ....");
            fetchIncomes();
        }
    }
}
