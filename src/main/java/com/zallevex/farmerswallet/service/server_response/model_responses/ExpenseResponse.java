/*
 * Gson-mapped reply holding the expense records sent under "expenses". It also carries the same
 * "last_sync_time" and "first_sync_done" keys as the category reply, with plain accessors for
 * each.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.ExpenseModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ExpenseResponse {

    @SerializedName("expenses")
    private List<ExpenseModel> expenseModels;

    /**
     * The time stays an unparsed string because Gson does no date conversion here; parsing or
     * comparing it is left to the caller.
     */
    @SerializedName("last_sync_time")
    private String lastSyncTime;

    /**
     * A missing "first_sync_done" key deserializes as false, the primitive default, which reads
     * the same as an explicit false.
     */
    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    public List<ExpenseModel> getExpenseModels() {
        return expenseModels;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setExpenseModels(List<ExpenseModel> expenseModels) {
        this.expenseModels = expenseModels;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
