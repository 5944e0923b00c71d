/*
 * Expense sub-category as sent by the server: its uid, its name and the id of the expense category
 * it belongs to, each with a plain getter and setter.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class ExpenseSubCategoryModel {
    @SerializedName("uid")
    private String uid;

    /**
     * The parent link is a string id, and no check is made here that the id resolves.
     */
    @SerializedName("expense_category_id")
    private String expenseCategoryId;

    @SerializedName("name")
    private String name;

    public String getExpenseCategoryId() {
        return expenseCategoryId;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setExpenseCategoryId(String expenseCategoryId) {
        this.expenseCategoryId = expenseCategoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
