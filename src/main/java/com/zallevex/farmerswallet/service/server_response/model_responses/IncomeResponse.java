/*
 * Gson-mapped reply that carries the income records listed under "incomes", plus the last sync
 * time and the first-sync flag. Values are only stored and returned, without validation.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.IncomeModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class IncomeResponse {

    /**
     * The JSON key is "incomes", not "income_models". A mismatch leaves this list null after
     * parsing.
     */
    @SerializedName("incomes")
    private List<IncomeModel> incomeModels;

    @SerializedName("last_sync_time")
    private String lastSyncTime;

    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    public List<IncomeModel> getIncomeModels() {
        return incomeModels;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setIncomeModels(List<IncomeModel> incomeModels) {
        this.incomeModels = incomeModels;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
