/*
 * Server settings holding a currency code and a subscription token, both kept as plain strings
 * with a getter and setter each.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class SettingsModel {


    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * The token is stored and returned exactly as received, and no format is checked here.
     */
    @SerializedName("subscription_token")
    private String subscriptionToken;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getSubscriptionToken() {
        return subscriptionToken;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setSubscriptionToken(String subscriptionToken) {
        this.subscriptionToken = subscriptionToken;
    }
}
