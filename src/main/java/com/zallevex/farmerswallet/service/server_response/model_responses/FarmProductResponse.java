/*
 * Gson-mapped reply that carries the farm products listed under "farm_products", with the last
 * sync time and first-sync flag alongside. It is a plain holder made of getters and setters.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.FarmProductModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FarmProductResponse {

    /**
     * An absent key leaves this list null. An empty JSON array gives an empty list instead, so
     * callers can tell the two cases apart.
     */
    @SerializedName("farm_products")
    private List<FarmProductModel> farmProductModels;

    /**
     * This is kept as the raw string from the server; no format is checked or enforced here.
     */
    @SerializedName("last_sync_time")
    private String lastSyncTime;

    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    public List<FarmProductModel> getFarmProductModels() {
        return farmProductModels;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setFarmProductModels(List<FarmProductModel> farmProductModels) {
        this.farmProductModels = farmProductModels;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
