package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

/**
 * One expense category as sent to and received from the server.
 */
public class ExpenseCategoryModel {

    @SerializedName("uid")
    private String uid;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
