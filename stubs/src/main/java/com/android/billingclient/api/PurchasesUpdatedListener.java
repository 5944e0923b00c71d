// Stand-in for Google Play Billing (not the real library): purchase-flow results. The stand-in
// client never calls it, since no purchase flow can start.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
