/*
 * Reply wrapper for farm items under "farm_items", plus the last sync time and first-sync flag.
 * Unlike its sibling replies, it can also be built directly through a constructor that takes the
 * flag and the item list.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.FarmItemModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FarmItemResponse {

    @SerializedName("last_sync_time")
    private String lastSyncTime;

    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    @SerializedName("farm_items")
    private List<FarmItemModel> farmItems;

    /**
     * Sets only the flag and the list, so lastSyncTime stays null until setLastSyncTime is called.
     * Because there is no no-arg constructor, Gson creates instances without running this one.
     */
    public FarmItemResponse(boolean firstSyncDone, List<FarmItemModel> farmItems) {
        this.firstSyncDone = firstSyncDone;
        this.farmItems = farmItems;
    }

    public List<FarmItemModel> getFarmItems() {
        return farmItems;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setFarmItems(List<FarmItemModel> farmItems) {
        this.farmItems = farmItems;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
