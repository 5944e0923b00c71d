/*
 * Offers the farm account subscription and runs a Play Billing purchase when the subscribe button
 * is pressed. A tap starts a billing connection, then queries the subscription's product details,
 * then launches the purchase flow on the UI thread. Play reports the outcome to
 * onPurchasesUpdated, because this activity is the client's listener. A purchase saves a token and
 * the active flag through WalletApplication and moves on; a cancel shows a cancel message, and
 * other failures show the unavailable text. The billing connection is ended in onDestroy.
 */
package com.zallevex.farmerswallet.ui.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

import java.util.Collections;
import java.util.List;

import util.AppUtils;

/**
 * The farm account subscription offer. Subscribing runs a Play Billing SUBS purchase; any answer
 * other than a purchase tells the user that no purchase was made. A purchase stores its token in
 * the same format as BaseDrawerActivity.saveSubscriptionToken and marks the web subscription
 * active, then continues to signup (no farm account yet) or to the account screen.
 */
public class SubscriptionActivity extends PasscodeActivity implements PurchasesUpdatedListener {

    /**
     * Product id queried as a SUBS item; it must match a subscription product known to Play, or
     * the detail query returns nothing.
     */
    private static final String SUBSCRIPTION_SKU = "com.zallevex.farmerswallet.farm_account";

    private BillingClient mBillingClient;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_subscription));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        mMessage = findViewById(R.id.subscription_message);
        Button subscribe = findViewById(R.id.btn_subscribe);
        subscribe.setOnClickListener(v -> startSubscription());

        // The billing library requires enablePendingPurchases before build. Setting this activity
        // as listener routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Connects, asks for the subscription's details and launches the purchase flow. A failure at
     * any step ends with the "no purchase" message.
     */
    private void startSubscription() {
        // A new connection is started on each tap, and the detail query runs only after setup
        // reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showUnavailable();
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SUBSCRIPTION_SKU))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                // This callback may arrive off the UI thread, which is why launchPurchase and
                // showUnavailable post their work with runOnUiThread.
                mBillingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                    // An OK answer with an empty list also counts as unavailable, which covers a
                    // product id Play does not know.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || skuDetailsList == null || skuDetailsList.isEmpty()) {
                        showUnavailable();
                        return;
                    }
                    // Only the first detail is used, since the query asked for a single product
                    // id.
                    launchPurchase(skuDetailsList.get(0));
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void launchPurchase(SkuDetails skuDetails) {
        runOnUiThread(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // Only a failure to open the flow is handled here; the purchase outcome arrives later
            // in onPurchasesUpdated.
            BillingResult result = mBillingClient.launchBillingFlow(this, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showUnavailable();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A list with no PURCHASED entry still ends with the unavailable message. For example, an
        // OK result holding one pending purchase runs the loop without returning and falls through
        // to showUnavailable.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The first purchased entry is used, and returning here keeps the unavailable
                    // message below from also appearing.
                    runOnUiThread(() -> onSubscribed(purchase));
                    return;
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel returns early, so its own message is not followed by the unavailable text.
            runOnUiThread(() -> AppUtils.showMessage("Purchase Canceled!"));
            return;
        }
        showUnavailable();
    }

    private void onSubscribed(Purchase purchase) {
        // The stored value has the form token + separator + order id + separator + purchase time.
        // Whatever reads the token must split on this exact separator.
        String tokenSeparator = "__________";
        WalletApplication.setSubscriptionToken(purchase.getPurchaseToken() + tokenSeparator
                + purchase.getOrderId() + tokenSeparator + purchase.getPurchaseTime());
        WalletApplication.setSubscriptionWebActive(true);
        // Checked after the token and active flag are stored, so the next screen already sees the
        // subscription as active.
        Class<?> next = AppUtils.isEmpty(WalletApplication.getUserEmail())
                ? SignupActivity.class : FarmAccountActivity.class;
        startActivity(new Intent(this, next));
        // Finishing removes the offer, so Back from the next screen does not return to it.
        finish();
    }

    private void showUnavailable() {
        // Posted to the UI thread because billing callbacks may call it from another thread.
        runOnUiThread(() -> mMessage.setText(R.string.message_subscription_unavailable));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Callers clear the task before opening this screen, so Up goes to Home explicitly.
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connection opened by startSubscription, so the billing service is not left
        // bound after the screen closes.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
