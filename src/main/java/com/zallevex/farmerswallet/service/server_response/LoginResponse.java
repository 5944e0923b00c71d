/*
 * Gson-mapped reply of the login endpoint, carrying the token and the user's profile, role and
 * flags.
 */
package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("token")
    private String token;

    @SerializedName("farm_name")
    private String farmName;

    @SerializedName("email")
    private String email;

    @SerializedName("role")
    private String role;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;

    @SerializedName("super_user")
    private boolean superUser;

    @SerializedName("active")
    private boolean active;

    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Gson does not need this constructor. Instances built by hand through it leave status null
     * and superUser and active false, because it does not set those three fields.
     */
    public LoginResponse(String token, String farmName, String email, String role, String name, String currencyCode) {
        this.token = token;
        this.farmName = farmName;
        this.email = email;
        this.role = role;
        this.name = name;
        this.currencyCode = currencyCode;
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

    public String getToken() {
        return token;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    /**
     * Prints only the name and the super_user flag, for example "Ann, super_user: true".
     */
    @Override
    public String toString() {
        return name + ", super_user: " + superUser;
    }

}
