/*
 * Runs the app's main screen: a three-page pager of money lists (home, incomes, expenses) kept in
 * step with a tab bar, with one floating button per tab for syncing, adding an income or adding an
 * expense. onCreate installs the splash screen, handles first-run setup, and loads an interstitial
 * ad for users without an email when ads are on. It then builds the tabs and pager, picks the
 * starting tab and may start a daily sync. The pager adapter caches each page's fragment in the
 * fragments array, which onNewIntent uses to reload the visible list. The last open tab is saved
 * to preferences on destroy and read back by restoreSelectedTab, and the static helpers start or
 * restart this activity and show its dialogs.
 */
package com.zallevex.farmerswallet.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.common.BaseDrawerActivity;
import com.zallevex.farmerswallet.ui.expense.CreateExpenseActivity;
import com.zallevex.farmerswallet.ui.expense.ShowExpenseActivity;
import com.zallevex.farmerswallet.ui.income.CreateIncomeActivity;
import com.zallevex.farmerswallet.ui.income.ShowIncomeActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.sync.WalletSynchronizer;

import reload.Reloadable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

import listener.ExpenseListener;
import listener.IncomeListener;

import util.AppUtils;

import com.kobakei.ratethisapp.RateThisApp;

/**
 * Acts as the ExpenseListener and IncomeListener, so a selected uuid is checked in the database
 * before its detail screen opens.
 */
public class HomeActivity extends BaseDrawerActivity implements ExpenseListener, IncomeListener {

    private static RateThisApp.Config rateConfig = new RateThisApp.Config(30, 100);
    /**
     * Static, so it is shared by every instance for the life of the process; the shown code writes
     * it only in onTabSelected.
     */
    static int selectedTab;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.fab_sync)
    ExtendedFloatingActionButton fabSync;
    @BindView(R.id.fab_create_income)
    ExtendedFloatingActionButton fabIncome;
    @BindView(R.id.fab_create_expense)
    ExtendedFloatingActionButton fabExpense;

    /**
     * Page fragments keyed by pager position (0 home, 1 incomes, 2 expenses). getItem fills it and
     * destroyItem empties it, so a missing entry means that page has no live fragment.
     */
    private SparseArray<Reloadable> fragments = new SparseArray<>();
    /**
     * Stays null until an ad loads and is set back to null when loading fails; the create buttons
     * check it before showing an ad.
     */
    private InterstitialAd interstitialAd;


    private static void onStatusChanged(InitializationStatus status) {
    }

    private void startSync(View view) {
        new WalletSynchronizer(this, mProgressDialog, true).startSync();
    }

    /**
     * When an ad is loaded, it is shown and the create screen is started in the same click. Ads
     * apply only when they are enabled and no user email is set, which is the same condition
     * onCreate uses to load them.
     */
    private void openCreateExpense(View view) {
        if (WalletApplication.shouldShowAds() && AppUtils.isNullOrEmpty(WalletApplication.getUserEmail())) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
            }
        }
        startActivity(new Intent(HomeActivity.this, CreateExpenseActivity.class));

    }

    /**
     * Users without a role get the login dialog instead of a sync.
     */
    private void onSyncClicked(View view) {
        if (WalletApplication.hasUserRole()) {
            new WalletSynchronizer(this, mProgressDialog, true).startSync();
        } else {
            showLoginDialog();
        }
    }

    private static void dismissFarmItemsDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void dismissWhatsNewDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    @SuppressLint("ApplySharedPref")
    public static void markFirstRunDone() {

        Context context = WalletApplication.getAppContext();
        // apply writes in the background. The first open time is stored as the current epoch
        // milliseconds in string form, and the first backup flag is set to true.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.key_first_run), false);
        editor.putString(context.getString(R.string.key_first_open_time),  String.valueOf(new Date().getTime()));
        editor.putBoolean(context.getString(R.string.key_first_backup), true);
        editor.apply();
    }

    private void restoreSelectedTab() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent prefered extra reads as 0, so the home tab wins unless the caller passes a
        // value outside 0 to 2. Only then does the saved last_open_tab (default 1, incomes) apply;
        // for example, prefered 5 with last_open_tab 2 gives tab 2.
        int prefered = getIntent().getIntExtra("prefered", 0);
        int defaultTab = prefs.getInt("last_open_tab", 1);
        switch (prefered) {
            case 0:
                defaultTab = 0;
                break;
            case 1:
                defaultTab = 1;
                break;
            case 2:
                defaultTab = 2;
                break;
            default:
                break;
        }
        // An explicit TAB_INDEX extra overrides both choices above.
        int tabIndex = getIntent().getIntExtra("com.zallevex.farmerswallet.extra.TAB_INDEX", defaultTab);
        mViewPager.setCurrentItem(tabIndex);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_wallet;
    }

    public static AlertDialog showAddFarmItemsDialog(Context context) {

        Resources res = context.getResources();
        StringBuilder dialogTitleB = new StringBuilder(res.getString(R.string.title_add_farm_items));
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(dialogTitleB.toString()).setMessage(R.string.add_farm_items)
                .setPositiveButton(R.string.label_dismiss_add_farm_items, (dialog, id) -> dismissFarmItemsDialog(dialog, id)).show();


        return alert;
    }

    public static AlertDialog showWhatsNewDialog(Context context) {

        Resources res = context.getResources();
        StringBuilder dialogTitleB = new StringBuilder(res.getString(R.string.title_whats_new));
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String verName = pInfo.versionName;

            // The title gains " - v" followed by versionName; if the package lookup fails, the
            // title stays as the plain string.
            dialogTitleB.append(" - v").append(verName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HomeActivity", "Error displaying 'Whats new' dialog");
        }
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(dialogTitleB.toString()).setMessage(R.string.whats_new)
                .setPositiveButton(R.string.label_dismiss, (dialog, id) -> dismissWhatsNewDialog(dialog, id)).show();


        return alert;
    }

    public static void restartHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing HomeActivity at the top
        // through onNewIntent, instead of stacking a new one. prefered 0 then selects the home tab
        // there.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("prefered", 0);
        context.startActivity(intent);

    }

    public static void startHomeFirstOpen(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("prefered", 0);
        // Builds the same launch as restartHome with one more extra, firstOpen.
        intent.putExtra("firstOpen", "true");
        context.startActivity(intent);
    }

    private void openCreateIncome(View view) {
        if (WalletApplication.shouldShowAds() && AppUtils.isNullOrEmpty(WalletApplication.getUserEmail())) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("HomeActivity", "The interstitial ad wasn't ready yet.");
            }
        }

        startActivity(new Intent(HomeActivity.this, CreateIncomeActivity.class));

    }

    /**
     * key_first_run defaults to true, so the farm items dialog shows on the first open only. The
     * flag is cleared right after, and the first open time and first backup flag are stored.
     */
    private void init() {
        boolean firstOpen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_first_run), true);

        if (firstOpen) {
            showAddFarmItemsDialog(this);
            markFirstRunDone();
        }
    }

    // The fab that belongs to the selected tab is set apart from the other two
    private void updateFabsForTab(int selectedTab) {
        // Position 0 and any other unlisted position show only the sync button; 1 shows only the
        // income button and 2 only the expense button.
        switch (selectedTab) {
            default:
                fabExpense.hide();
                fabIncome.hide();
                fabSync.show();

                break;
            case 1:
                fabIncome.show();
                fabExpense.hide();
                fabSync.hide();
                break;
            case 2:
                fabExpense.show();
                fabIncome.hide();
                fabSync.hide();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onIncomeSelected(String uuid) {

        // The cursor is used only to check that the income still exists. It is closed after the
        // detail screen is started, and a null cursor needs no closing.
        Cursor c = IncomeAdapter.getInstance().getIncome(uuid);
        if (c == null) {
            AppUtils.showMessage("Income no longer exists!");
            return;
        }
        Intent intent = new Intent(HomeActivity.this, ShowIncomeActivity.class);
        intent.putExtra("incomeUid", uuid);
        startActivity(intent);
        AppUtils.closeCursor(c);
    }

    @Override
    public void onExpenseSelected(String uuid) {

        // Same existence check as for incomes: the cursor is closed once the expense screen is
        // started.
        Cursor c = ExpenseAdapter.getInstance().getExpense(uuid);
        if (c == null) {
            AppUtils.showMessage("Expense no longer exists!");
            return;
        }
        Intent intent = new Intent(HomeActivity.this, ShowExpenseActivity.class);
        intent.putExtra("expenseUid", uuid);
        startActivity(intent);
        AppUtils.closeCursor(c);

    }

    @Override
    public void onBackPressed() {
        // After the base handling, a showing progress dialog is dismissed and the activity is
        // finished.
        super.onBackPressed();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // init runs before the ad and tab setup, so the first-run dialog appears at the start of
        // onCreate.
        init();
        // Ads load only when ads are enabled and no user email is stored, the same test the create
        // buttons use before showing one.
        if (WalletApplication.shouldShowAds() && AppUtils.isNullOrEmpty(WalletApplication.getUserEmail())) {
            MobileAds.initialize(this, initializationStatus -> onStatusChanged(initializationStatus));
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, WalletApplication.adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // The loaded ad is kept for the next create click.
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i("HomeActivity", loadAdError.getMessage());
                    interstitialAd = null;
                }
            });
        }

        final TabLayout layout = findViewById(R.id.tab_layout);
        layout.addTab(layout.newTab().setText(R.string.title_home));
        layout.addTab(layout.newTab().setText(R.string.title_incomes));
        layout.addTab(layout.newTab().setText(R.string.title_expenses));
        layout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter supplies three pages, matching the three tabs added above. The page change
        // listener moves the tab indicator when the pager is swiped.
        mViewPager.setAdapter(new HomeFragmentAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(layout));
        // Picking a tab updates the buttons, moves the pager and records the position in
        // selectedTab.
        layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateFabsForTab(tab.getPosition());
                mViewPager.setCurrentItem(tab.getPosition());
                HomeActivity.selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        restoreSelectedTab();
        // The tab listener runs only on a change, so the fabs are set here for the first tab.
        updateFabsForTab(mViewPager.getCurrentItem());

        fabSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSync(view);
            }
        });

        fabIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateIncome(view);
            }
        });

        fabExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateExpense(view);
            }
        });

        fabSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSyncClicked(view);
            }
        });

        // A stored user email triggers a subscription check on every create.
        if (!AppUtils.isNullOrEmpty(WalletApplication.getUserEmail())) {
            WalletSynchronizer.checkSubscription2(this);
        }

        // This runs only for a stored email when isSyncedToday is false, and saveSyncedToday is
        // called straight after startSync returns.
        if (!WalletApplication.isSyncedToday() && !AppUtils.isNullOrEmpty(WalletApplication.getUserEmail())) {
            WalletSynchronizer synchronizer = new WalletSynchronizer(this, mProgressDialog, true);
            synchronizer.cancelled = true;
            synchronizer.startSync();
            WalletApplication.saveSyncedToday();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current page is saved as last_open_tab for restoreSelectedTab, which uses it only
        // when the prefered extra is outside 0 to 2.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("last_open_tab", mViewPager.getCurrentItem()).apply();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so restoreSelectedTab reads the new extras
        // rather than those the activity was created with.
        setIntent(intent);
        restoreSelectedTab();
        int currentTabIndex = mViewPager.getCurrentItem();
        // The cached fragment for the shown page is reloaded; if the adapter has already destroyed
        // it, there is nothing to reload.
        Reloadable fragment = fragments.get(currentTabIndex);

        if (fragment != null) {
            fragment.reloadList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item goes to the base class; every other item is reported as not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A progress dialog still showing is dismissed whenever the activity pauses.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // These calls run on each start, so the library's onCreate step happens every time the
        // activity becomes visible, not only when it is created. rateConfig holds the two values
        // passed to the library's Config.
        RateThisApp.init(rateConfig);
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Builds each page's MoneyListFragment on demand and mirrors it in fragments.
     */
    private class HomeFragmentAdapter extends FragmentStatePagerAdapter {

        HomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry keeps fragments in step with the pager, so onNewIntent skips a
            // destroyed page and getItem builds a fresh fragment later.
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 1 and any other value fall through to the incomes title.
            switch (position) {
                case 0:
                    return getString(R.string.title_home);

                case 2:
                    return getString(R.string.title_expenses);

                default:
                    return getString(R.string.title_incomes);
            }

        }

        @Override
        public Fragment getItem(int position) {

            // The cast holds because getItem is the only place that puts into fragments and it
            // stores only MoneyListFragment instances. Storing them as Reloadable means that type
            // implements Reloadable.
            MoneyListFragment fragment = (MoneyListFragment) fragments.get(position);
            if (fragment == null) {
                MoneyListFragment.DisplayMode mode;
                switch (position) {
                    case 0:
                        mode = MoneyListFragment.DisplayMode.HOME;
                        break;
                    case 2:
                        mode = MoneyListFragment.DisplayMode.EXPENSES;
                        break;
                    default:
                        mode = MoneyListFragment.DisplayMode.INCOMES;
                        break;
                }
                // For example, position 2 makes an EXPENSES fragment, 0 makes HOME, and every
                // other position makes INCOMES.
                fragment = MoneyListFragment.newInstance(mode);
                fragments.put(position, fragment);
            }
            return fragment;
        }
    }
}
