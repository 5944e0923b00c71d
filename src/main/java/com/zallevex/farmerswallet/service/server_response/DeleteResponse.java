/*
 * Gson-mapped reply of the deleted-records endpoint: one DeleteModel list per synced table, plus a
 * last_delete_time string.
 */
package com.zallevex.farmerswallet.service.server_response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeleteResponse {

    /**
     * Kept as the raw server string. It is not parsed here.
     */
    @SerializedName("last_delete_time")
    private String lastDeleteTime;

    /**
     * Gson leaves any list whose key is missing from the JSON as null, not empty, so callers of
     * these getters need to handle null.
     */
    @SerializedName("expense_categories")
    private List<DeleteModel> expenseCategories;

    @SerializedName("expense_sub_categories")
    private List<DeleteModel> expenseSubCategories;

    @SerializedName("expenses")
    private List<DeleteModel> expenses;

    @SerializedName("farm_items")
    private List<DeleteModel> farmItems;

    @SerializedName("farm_products")
    private List<DeleteModel> farmProducts;

    @SerializedName("incomes")
    private List<DeleteModel> incomes;

    public List<DeleteModel> getExpenseCategories() {
        return expenseCategories;
    }

    public List<DeleteModel> getExpenseSubCategories() {
        return expenseSubCategories;
    }

    public List<DeleteModel> getExpenses() {
        return expenses;
    }

    public List<DeleteModel> getFarmItems() {
        return farmItems;
    }

    public List<DeleteModel> getFarmProducts() {
        return farmProducts;
    }

    public List<DeleteModel> getIncomes() {
        return incomes;
    }

    public String getLastDeleteTime() {
        return lastDeleteTime;
    }
}
