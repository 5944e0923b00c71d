/*
 * Gives every subclassed screen a toolbar and navigation drawer, sends drawer picks to screens,
 * web pages, share sheets or premium prompts, and keeps WalletApplication's ad-free flag and
 * subscription token in step with the billing client. onCreate inflates the subclass layout, binds
 * views, wires the drawer toggle, then opens a billing connection whose setup callback queries
 * in-app and subscription purchases when WalletApplication.isSubscriptionCheckedToday() is false.
 * Purchases from those queries and from onPurchasesUpdated all pass through handlePurchases, which
 * checks the signature and acknowledges before marking the app ad-free. onResume re-labels drawer
 * items from the current account state, and onDestroy ends the billing connection.
 */
package com.zallevex.farmerswallet.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.ui.export.DriveExportActivity;
import com.zallevex.farmerswallet.ui.export.ExportActivity;
import com.zallevex.farmerswallet.ui.faqs.FaqsActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.home.notes.NoteListActivity;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.zallevex.farmerswallet.ui.report.DetailedReportActivity;
import com.zallevex.farmerswallet.ui.settings.PreferenceActivity;
import com.zallevex.farmerswallet.ui.sync.FarmAccountActivity;
import com.zallevex.farmerswallet.ui.sync.LoginActivity;
import com.zallevex.farmerswallet.ui.sync.SubscriptionActivity;
import com.google.android.material.navigation.NavigationView;

import app.sync.WalletSynchronizer;

import java.io.IOException;
import java.util.List;

import utils.SignatureVerifier;
import util.AppUtils;

/**
 * Subclasses supply the layout and title; that layout must hold views with the ids toolbar,
 * toolbar_progress, nav_view and drawer_layout, because ButterKnife binds all four fields during
 * onCreate and later code dereferences them without null checks.
 */
public abstract class BaseDrawerActivity extends PasscodeActivity
        implements PopupMenu.OnMenuItemClickListener, PurchasesUpdatedListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_progress)
    ProgressBar mToolbarProgress;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Created in onCreate before any dialog can open, and handed to WalletSynchronizer when the
     * backup dialog's positive button starts a sync.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Assigned only in setupDrawer; onPostCreate and onConfigurationChanged call it directly, so
     * setupDrawer must keep running inside onCreate.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Built and connected in onCreate, used by the purchase queries, onPurchasesUpdated and
     * acknowledgement, and closed in onDestroy.
     */
    private BillingClient mBillingClient;

    /**
     * Layout resource passed to setContentView; it is inflated before ButterKnife.bind, so the
     * bound ids must exist in it.
     */
    public abstract int getLayoutId();

    public abstract int getTitleResId();

    public ProgressBar getToolbarProgress() {
        return mToolbarProgress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to exist before ButterKnife.bind, which looks the annotated fields
        // up in the inflated hierarchy.
        setContentView(getLayoutId());
        mProgressDialog = new ProgressDialog(BaseDrawerActivity.this);
        ButterKnife.bind(this);
        // for setting toolbar and title
        setSupportActionBar(mToolbar);
        // getSupportActionBar() can return null, so the home button and title are set only when
        // the toolbar was accepted as the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getTitleResId());
        }

        // SRC_IN tints the indeterminate spinner solid white while keeping its shape.
        mToolbarProgress
                .getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        // Header index 0 is the first header view; a click on its title closes the drawer and
        // restarts the home screen.
        View header = mNavigationView.getHeaderView(0);
        View titleView = header.findViewById(R.id.drawer_title);
        titleView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickAppTitle(view);
                    }
                });

        // Must run before onPostCreate, which calls syncState on the toggle this creates.
        setupDrawer();

        // init billing client

        mBillingClient =
                BillingClient.newBuilder(this)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();

        // Connection is asynchronous; the purchase queries can only start inside
        // onBillingSetupFinished, once the service reports its result.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The purchase check runs only when the application reports no check for today.
                if (!WalletApplication.isSubscriptionCheckedToday()) {
                    System.out.println(
                            "Date not set=======================================================");
                    // Both queries are issued only on an OK setup; their callbacks are independent
                    // and can complete in either order.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                                (result, list) -> handleInAppPurchases(result, list));
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                (result, list) -> handleSubscriptionPurchases(result, list));
                    }
                    // The checked date is saved whatever the response code was, so a setup that
                    // failed still counts as today's check.
                    WalletApplication.saveSubscriptionCheckedDate();
                } else {
                    System.out.println("We checked======================================================");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }

            // handlePurchases validates and acknowledges each item, then the first item alone
            // decides the flag. Example: a list holding one valid PURCHASED ad-free purchase is
            // acknowledged if needed and updatePremiumStatus sets ad-free true; an empty list sets
            // ad-free false.
            private void handleInAppPurchases(BillingResult billingResult, final List<Purchase> list) {
                handlePurchases(list);
                if (list.size() > 0) {
                    updatePremiumStatus(list.get(0));
                } else {
                    WalletApplication.setAdFree(false);
                }
            }

            // An empty subscription list leaves the stored token as it was; otherwise the
            // auto-renewing purchase, or failing that the first, has its token saved.
            private void handleSubscriptionPurchases(BillingResult billingResult, final List<Purchase> list) {
                handlePurchases(list);
                if (list.size() > 0) {
                    Purchase purchase = selectPurchase(list);
                    saveSubscriptionToken(purchase);
                }
            }
        });
    }

    /**
     * Maps a drawer item id to its action; every id, including unmatched ones that fall into
     * default, ends with the drawer being closed.
     */
    protected void selectDrawerItem(int itemId) {
        Intent i;
        switch (itemId) {
            case R.id.nav_item_blog:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.agritools.example/blog"));
                startActivity(i);
                break;

            case R.id.nav_item_export:
                openExport();
                break;

            case R.id.nav_item_backup:
                openBackup();
                break;

            case R.id.nav_item_detailed_report:
                openDetailedReport();
                break;

            case R.id.nav_item_settings:
                i = new Intent(BaseDrawerActivity.this, PreferenceActivity.class);
                startActivity(i);
                break;

            case R.id.nav_item_share:
                shareApp();
                break;
            case R.id.nav_item_recommend:
                i =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "market://details?id=com.zallevex.farmerswallet"));
                startActivity(i);
                break;
            case R.id.nav_item_help:
                i = new Intent(BaseDrawerActivity.this, FaqsActivity.class);
                startActivity(i);
                break;
            case R.id.nav_item_related:
                i =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                startActivity(i);
                break;
            case R.id.nav_item_privacy:
                i =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.agritools.example/apps/farmers-wallet/privacy"));
                startActivity(i);
                break;
            case R.id.nav_item_web:
                openWebAccount();
                break;

            case R.id.nav_item_notes:
                i = new Intent(BaseDrawerActivity.this, NoteListActivity.class);
                startActivity(i);
                break;

            // Without a stored email the premium dialog opens; with one, only a super user whose
            // web subscription is inactive is sent to SubscriptionActivity, and any other
            // signed-in user just sees the drawer close.
            case R.id.nav_item_remove_ads:
                if (AppUtils.isEmpty(WalletApplication.getUserEmail())) {
                    showPremiumDialog();
                } else {
                    if (WalletApplication.isSuperUser() && !WalletApplication.isSubscriptionWebActive()) {
                        i = new Intent(BaseDrawerActivity.this, SubscriptionActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                break;

            case R.id.nav_item_user_guide:
                i =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.agritools.example/apps/farmers-wallet/user-guide"));
                startActivity(i);
                break;
            default:
                break;
        }

        // Runs after every branch, since no case returns early from this method.
        mDrawerLayout.closeDrawer(mNavigationView);
    }

    /**
     * When hasNoUserRole() is false the user is offered a sync instead of a file backup; otherwise
     * ad-showing users get the premium prompt and the rest reach the Drive export screen.
     */
    private void openBackup() {
        if (!WalletApplication.hasNoUserRole()) {
            showBackupDialog();
        } else {
            if (WalletApplication.shouldShowAds()) {
                showPremiumDialog();
            } else {
                openDriveExport();
            }
        }
    }

    /**
     * Premium-gated first; then a missing stored role (null) is allowed through, while a stored
     * role opens the report only when it equals "manager" exactly, so any other value, including
     * different letter case, shows the refusal and returns without starting anything.
     */
    private void openDetailedReport() {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            String member_role = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getString(R.string.key_user_role), null);
            Intent i;
            if (member_role != null) {
                if (member_role.equals("manager")) {
                    i = new Intent(BaseDrawerActivity.this, DetailedReportActivity.class);
                } else {
                    AppUtils.showMessage("You are not authorized to perform this action! Ask your farm manager for role elevation");
                    return;
                }
            } else {
                i = new Intent(BaseDrawerActivity.this, DetailedReportActivity.class);
            }
            startActivity(i);
        }
    }

    /**
     * Same gate as openDetailedReport: premium check first, then a null role or the exact role
     * "manager" opens the export screen, and any other role gets the refusal message.
     */
    private void openExport() {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            String member_role = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getString(R.string.key_user_role), null);
            Intent i;
            if (member_role != null) {
                if (member_role.equals("manager")) {
                    i = new Intent(BaseDrawerActivity.this, ExportActivity.class);
                } else {
                    AppUtils.showMessage("You are not authorized to perform this action! Ask your farm manager for role elevation");
                    return;
                }
            } else {
                i = new Intent(BaseDrawerActivity.this, ExportActivity.class);
            }
            startActivity(i);
        }
    }

    /**
     * A missing token in default preferences means no session, so the login screen opens; any
     * stored token, even an empty one, opens the farm account screen.
     */
    private void openWebAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String token = prefs.getString(getString(R.string.key_token), null);
        Intent i;
        if (token == null) {
            i = new Intent(BaseDrawerActivity.this, LoginActivity.class);
        } else {
            i = new Intent(BaseDrawerActivity.this, FarmAccountActivity.class);
        }
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and returns true so the event is consumed; other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (!mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.openDrawer(mNavigationView);
            } else {
                mDrawerLayout.closeDrawer(mNavigationView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Consumes every popup menu click without acting on it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's icon with the drawer state restored after onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can adjust its drawable to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.nav_item_remove_ads);

        MenuItem pBText = menu.findItem(R.id.prem_text);

        MenuItem webBtn = menu.findItem(R.id.nav_item_web);
        MenuItem backupBtn = menu.findItem(R.id.nav_item_backup);

        // Three cases: signed in with an inactive web subscription gives a red "renew" or "not
        // active" label; signed in and active gives the accent-tinted premium label; with no email
        // the items keep whatever titles they already hold, since nothing here resets them.
        if (!WalletApplication.isSubscriptionWebActive() && !AppUtils.isEmpty(WalletApplication.getUserEmail())) {
            String text = getString(WalletApplication.isSuperUser() ? R.string.title_renew_subscription : R.string.not_active);

            SpannableString spanString = new SpannableString(text);
            // The span covers the whole title, from 0 to its length, with no flags.
            spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length(), 0);
            pBText.setTitle(getString(R.string.title_farm_account_not_active));
            menuItem.setTitle(spanString);
            menuItem.setIcon(android.R.drawable.star_off);
            // mutate() gives this item its own drawable state, so the colour filter does not
            // spread to other users of the shared star drawable.
            menuItem
                    .getIcon()
                    .mutate()
                    .setColorFilter(getResources().getColor(R.color.bpRed), PorterDuff.Mode.SRC_IN);
        } else if (WalletApplication.isSubscriptionWebActive() && !AppUtils.isEmpty(WalletApplication.getUserEmail())) {
            pBText.setTitle(getString(R.string.title_premium));
            menuItem.setTitle(getString(R.string.title_premium_account));
            menuItem.setIcon(android.R.drawable.star_on);
            menuItem
                    .getIcon()
                    .mutate()
                    .setColorFilter(getResources().getColor(R.color.theme_accent), PorterDuff.Mode.SRC_IN);

        }

        if (WalletApplication.hasUserRole()) {
            webBtn.setTitle(getString(R.string.my_account));
            webBtn.setIcon(R.drawable.ic_account);
        }

        // Hides backup whenever hasNoUserRole() is false, the same condition under which
        // openBackup would offer a sync instead.
        if (!WalletApplication.hasNoUserRole()) {
            backupBtn.setVisible(false);
        }
    }

    /**
     * Wired to the drawer header title in onCreate; closes the drawer before restarting the home
     * screen.
     */
    public void onClickAppTitle(View v) {
        mDrawerLayout.closeDrawer(mNavigationView);
        HomeActivity.restartHome(this);
    }

    /**
     * Registers the item listener and creates the toggle that onPostCreate and
     * onConfigurationChanged depend on; the open and close overrides only call super.
     */
    private void setupDrawer() {
        mNavigationView.setNavigationItemSelectedListener(new NavigationItemListener());
        mDrawerToggle =
                new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                    }

                    @Override
                    public void onDrawerOpened(View view) {
                        super.onDrawerOpened(view);
                    }
                };
        // Registering the toggle as the drawer listener lets it animate the home icon as the
        // drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The HTML message is parsed and then turned back into plain text with toString(), so markup
     * tags are dropped and only the text is shared; a null chooser title uses the system default.
     */
    private void shareApp() {
        Spanned messageBody = AppUtils.fromHtml(getString(R.string.whatsapp_message));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody.toString());
        startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * Offers a sync for users with a role; the positive button cancels the dialog and starts
     * WalletSynchronizer with the shared progress dialog and a true flag.
     */
    public void showBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_farm_account_does_not_need_backup));
        builder.setMessage(getString(R.string.sync_your_app_to_backup));

        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.understood,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new WalletSynchronizer(BaseDrawerActivity.this, mProgressDialog, true).startSync();
                    }
                });

        builder.setNegativeButton(
                R.string.label_dismiss,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog backupDialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so colours and layout params are
        // applied in the show listener. The 20 margins are raw pixels.
        backupDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
                        positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);
                        positiveButton.setLayoutParams(params);
                    }
                });
        backupDialog.show();
    }

    private void openDriveExport() {
        Intent i = new Intent(BaseDrawerActivity.this, DriveExportActivity.class);
        startActivity(i);
    }

    /**
     * Title depends on whether an email is stored; both buttons cancel the dialog and start their
     * target with FLAG_ACTIVITY_NEW_TASK.
     */
    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                getString(
                        AppUtils.isEmpty(WalletApplication.getUserEmail())
                                ? R.string.nav_menu_we
                                : R.string.title_farm_account_not_active));
        builder.setMessage(AppUtils.fromHtml(getString(R.string.message_login_or_create_account)));
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.farm_account,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(BaseDrawerActivity.this, SubscriptionActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });

        builder.setNegativeButton(
                R.string.login,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(BaseDrawerActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });

        AlertDialog loginDialog = builder.create();
        loginDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
                        positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);
                        positiveButton.setLayoutParams(params);
                    }
                });
        loginDialog.show();
    }

    /**
     * Texts follow the account state. Example: email stored and not a super user gives the "not
     * active" title, the renew message and an "okay" button that only closes the dialog; no email
     * gives the premium-feature texts and a farm account button.
     */
    public void showPremiumDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(
                getString(
                        AppUtils.isEmpty(WalletApplication.getUserEmail())
                                ? R.string.title_premium_feature
                                : R.string.title_farm_account_not_active));
        builder.setMessage(
                AppUtils.fromHtml(
                        getString(
                                AppUtils.isEmpty(WalletApplication.getUserEmail())
                                        ? R.string.message_premium_feature
                                        : R.string.message_renew_subscription)));
        builder.setCancelable(true);

        // Button label: farm account with no email, renew for a super user, otherwise okay; the
        // click handler below mirrors these cases.
        int bTxt =
                AppUtils.isEmpty(WalletApplication.getUserEmail())
                        ? R.string.farm_account
                        : (WalletApplication.isSuperUser() ? R.string.title_renew_subscription : R.string.okay);

        builder.setPositiveButton(
                bTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Only the no-email and super-user cases open SubscriptionActivity,
                        // matching the two labels that promise an action.
                        if (AppUtils.isEmpty(WalletApplication.getUserEmail()) || WalletApplication.isSuperUser()) {
                            Intent i = new Intent(BaseDrawerActivity.this, SubscriptionActivity.class);
                            // CLEAR_TASK with NEW_TASK clears the existing task, this activity
                            // included, before the subscription screen starts.
                            i.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel_add, (DialogInterface.OnClickListener) (dialog, id) -> dialog.cancel());

        // Held as Dialog, but the builder is the appcompat one, so the cast in onShow to the
        // appcompat AlertDialog holds.
        Dialog alertDialog = builder.create();
        alertDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
                        Button negativeButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        Button positiveButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
                        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
                        positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);
                        positiveButton.setLayoutParams(params);
                    }
                });
        alertDialog.show();
    }

    /**
     * OK with a non-null list goes to handlePurchases; ITEM_ALREADY_OWNED re-queries in-app
     * purchases and handles those; USER_CANCELED shows a message; any other code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    (result, purchases) -> handlePurchases(purchases));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // runOnUiThread posts the message to the main thread whichever thread delivered the
            // callback.
            runOnUiThread(() -> showPurchaseCanceledMessage());
        }
    }

    /**
     * The first purchase whose isAutoRenewing() is true wins, otherwise the first in the list. Callers must
     * pass a non-empty list, because list.get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    protected Purchase selectPurchase(final List<Purchase> list) {
        for (Purchase p : list) {
            if (p.isAutoRenewing()) {
                return p;
            }
        }
        return list.get(0);
    }


    private static void showPurchaseCanceledMessage() {
        AppUtils.showMessage("Purchase Canceled!");
    }

    /**
     * Only purchases whose getSkus() contains the ad-free id are acted on. Any other id, or any other
     * state, is skipped without a change.
     */
    void handlePurchases(final List<Purchase> purchases) {
        // Each item in the list is examined in order, and only ad-free items change any state.
        for (final Purchase purchase : purchases) {
            // Check for the ad-free purchase
            if (purchase.getSkus().contains("com.zallevex.farmerswallet.adfree") &&
                    (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                final String signature = purchase.getSignature();
                // Returns rather than continuing, so purchases after an invalid one in the same
                // list are not examined.
                if (!isValidPurchase(purchase.getOriginalJson(), signature)) {
                    runOnUiThread(() -> showInvalidPurchaseMessage());
                    return;
                }

                // When isAcknowledged() is false, the purchase goes through acknowledgePurchase, and the
                // ad-free flag is set only once that call reports OK. When isAcknowledged() is true, the flag
                // is set here directly.
                if (!purchase.isAcknowledged()) {
                    final AcknowledgePurchaseParams params =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Acknowledgement is asynchronous; mAcknowledgeListener sets the flag and
                    // shows the success message only on an OK response.
                    mBillingClient.acknowledgePurchase(params, mAcknowledgeListener);
                } else {
                    WalletApplication.setAdFree(true);
                }
            } else if (purchase.getSkus().contains("com.zallevex.farmerswallet.adfree") &&
                    (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)) {
                // A pending purchase only gets a message; the ad-free flag is left as it was.
                runOnUiThread(() -> showPendingPurchaseMessage());
            } else if (purchase.getSkus().contains("com.zallevex.farmerswallet.adfree") &&
                    (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)) {
                // An unspecified state clears the ad-free flag.
                WalletApplication.setAdFree(false);
            }
        }
    }

    /**
     * Verifies the signed JSON with the application's public key; an IOException counts as
     * invalid, and any other exception propagates to the caller.
     */
    private boolean isValidPurchase(final String signedData, final String signature) {
        try {
            return SignatureVerifier.verifyPurchase(WalletApplication.publicKey, signedData,
                    signature);
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Shared by every acknowledgement this activity sends; a non-OK response leaves the flag
     * unchanged and shows nothing.
     */
    AcknowledgePurchaseResponseListener mAcknowledgeListener =
            billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    WalletApplication.setAdFree(true);
                    runOnUiThread(
                            () -> showPurchaseSuccessMessage());
                }
            };

    private static void showInvalidPurchaseMessage() {

        AppUtils.showMessage("Error : Invalid purchase!");
    }

    private static void showPendingPurchaseMessage() {
        AppUtils.showMessage("Purchase is Pending. Please complete the transaction!");
    }

    private static void showPurchaseSuccessMessage() {
        AppUtils.showMessage(
                "You have successfully purchased to the premium version! Changes will take effect when you close and open this app again");
    }

    /**
     * Items without the ad-free id leave the flag alone; for the ad-free id the flag is
     * overwritten, true only when the state is PURCHASED and the signature verifies, so a pending
     * ad-free purchase sets it false.
     */
    void updatePremiumStatus(Purchase p) {
        if (p.getSkus().contains("com.zallevex.farmerswallet.adfree")) {
            boolean isPrem = p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && isValidPurchase(p.getOriginalJson(), p.getSignature());
            // Save latest subscription status
            WalletApplication.setAdFree(isPrem);
        }
    }

    /**
     * Joins three fields with a ten-underscore separator. Example: token "abc", order "ord1" and
     * time 12345 give "abc__________ord1__________12345".
     */
    public void saveSubscriptionToken(Purchase s) {
        String tokenSeparator = "__________";

        String token = s.getPurchaseToken() + tokenSeparator + s.getOrderId() + tokenSeparator + s.getPurchaseTime();

        WalletApplication.setSubscriptionToken(token);
    }

    /**
     * Returning true marks the tapped item as selected in the navigation view.
     */
    private class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            selectDrawerItem(item.getItemId());
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before the client was built.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
