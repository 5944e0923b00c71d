/*
 * Gson-mapped result for one uploaded record: whether it was saved and its uid.
 */
package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadResponse {

    @Expose
    @SerializedName("saved")
    private boolean saved;

    @Expose
    @SerializedName("uid")
    private String uid;


    public String getUid() {
        return uid;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
