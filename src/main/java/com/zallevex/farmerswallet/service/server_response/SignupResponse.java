/*
 * Gson-mapped reply of the signup endpoint. It mirrors LoginResponse but adds a message and has no
 * status or currency_code field.
 */
package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

public class SignupResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("message")
    private String message;


    @SerializedName("farm_name")
    private String farmName;

    @SerializedName("email")
    private String email;

    @SerializedName("role")
    private String role;

    @SerializedName("name")
    private String name;

    @SerializedName("super_user")
    private boolean superUser;

    @SerializedName("active")
    private boolean active;

    /**
     * Sets only the six string fields, so superUser and active stay false on instances built
     * through this constructor.
     */
    public SignupResponse(String token, String message, String farmName, String email, String role, String name) {
        this.token = token;
        this.message = message;
        this.farmName = farmName;
        this.email = email;
        this.role = role;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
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
}
