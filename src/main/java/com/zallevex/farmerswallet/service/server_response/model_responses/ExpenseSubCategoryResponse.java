/*
 * Gson-mapped reply that carries the expense sub-categories listed under "expense_sub_categories",
 * along with the last sync time and the first-sync flag. It has no logic beyond plain getters and
 * setters.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.ExpenseSubCategoryModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ExpenseSubCategoryResponse {

    /**
     * The JSON key must stay exactly "expense_sub_categories". Renaming it here leaves the list
     * null after parsing, with no error raised.
     */
    @SerializedName("expense_sub_categories")
    private List<ExpenseSubCategoryModel> expenseSubCategoryModels;

    @SerializedName("last_sync_time")
    private String lastSyncTime;

    /**
     * Being a primitive, this field can't record a missing key: an absent flag comes back as
     * false.
     */
    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    public List<ExpenseSubCategoryModel> getExpenseSubCategoryModels() {
        return expenseSubCategoryModels;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setExpenseSubCategoryModels(List<ExpenseSubCategoryModel> expenseSubCategoryModels) {
        this.expenseSubCategoryModels = expenseSubCategoryModels;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
