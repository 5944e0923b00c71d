// Stand-in for Google Play Billing (not the real library): answer to querySkuDetailsAsync (always
// BILLING_UNAVAILABLE with an empty list in this build).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
