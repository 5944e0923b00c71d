/*
 * Gson-mapped server reply that carries the expense categories listed under "expense_categories",
 * together with sync bookkeeping: the last sync time as a string and a flag saying whether the
 * first sync is done. Each value is read and stored only through its plain getter and setter.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.ExpenseCategoryModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ExpenseCategoryResponse {

    /**
     * If the JSON has no "expense_categories" key, Gson leaves this list null rather than empty,
     * so callers have to check for null before iterating.
     */
    @SerializedName("expense_categories")
    private List<ExpenseCategoryModel> expenseCategoryModels;

    @SerializedName("last_sync_time")
    private String lastSyncTime;

    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    public List<ExpenseCategoryModel> getExpenseCategoryModels() {
        return expenseCategoryModels;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setExpenseCategoryModels(List<ExpenseCategoryModel> expenseCategoryModels) {
        this.expenseCategoryModels = expenseCategoryModels;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
