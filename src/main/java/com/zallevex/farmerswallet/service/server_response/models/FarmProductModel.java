/*
 * Farm product as sent by the server: its uid, its name and the id of the farm item it belongs to,
 * with plain accessors for each.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class FarmProductModel {

    @SerializedName("uid")
    private String uid;

    /**
     * The link is kept as a string id under the "farm_item_id" key, and no lookup happens here.
     */
    @SerializedName("farm_item_id")
    private String farmItemId;

    @SerializedName("name")
    private String name;

    public String getFarmItemId() {
        return farmItemId;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setFarmItemId(String farmItemId) {
        this.farmItemId = farmItemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
