/*
 * Gson-mapped user settings, returned by the get-settings, save-settings and check-subscription
 * endpoints.
 */
package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse {

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("contact")
    private String contact;

    @SerializedName("country")
    private String country;

    @SerializedName("currency_code")
    private String currencyCode;

    @SerializedName("email")
    private String email;

    @SerializedName("farm_name")
    private String farmName;

    @SerializedName("name")
    private String name;

    /**
     * A primitive field, so it reads false when the key is absent rather than null.
     */
    @SerializedName("active")
    private boolean active;

    @SerializedName("role")
    private String role;

    /**
     * user_status and status are separate JSON keys mapped to separate fields. Reading one does
     * not give the other.
     */
    @SerializedName("user_status")
    private String userStatus;

    @SerializedName("status")
    private String status;

    public String getAvatar() {
        return avatar;
    }

    public String getContact() {
        return contact;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getEmail() {
        return email;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public boolean isActive() {
        return active;
    }
}
