package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

/**
 * One deleted record in a DeleteResponse list, identified by its uid.
 */
public class DeleteModel {

    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
