/*
 * One expense record as the server sends it: uid, date, name, type, receipt number, amount and
 * notes, plus string ids for an expense category, a sub-category and a farm item. Gson fills each
 * field from its snake_case key, and the getters and setters only read and store values.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class ExpenseModel {

    /**
     * The uid is held as a string, and no check for uniqueness or non-null happens here.
     */
    @SerializedName("uid")
    private String uid;

    /**
     * The date is kept exactly as it arrives, as a string. It is not parsed, and an absent key
     * leaves it null.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("receipt_no")
    private String receiptNo;

    /**
     * A double deserializes from any JSON number. A missing key yields 0.0, which looks the same
     * as a real zero expense. Summing doubles can drift, for example 0.1 + 0.2 gives
     * 0.30000000000000004, so totals may need rounding.
     */
    @SerializedName("amount")
    private double amount;

    /**
     * These references are plain strings, and nothing here checks that they match an existing
     * record. A missing key leaves the field null.
     */
    @SerializedName("expense_category_id")
    private String expenseCategoryId;

    @SerializedName("expense_sub_category_id")
    private String expenseSubCategoryId;

    @SerializedName("farm_item_id")
    private String farmItemId;

    @SerializedName("notes")
    private String notes;

    public double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getExpenseCategoryId() {
        return expenseCategoryId;
    }

    public String getExpenseSubCategoryId() {
        return expenseSubCategoryId;
    }

    public String getFarmItemId() {
        return farmItemId;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExpenseCategoryId(String expenseCategoryId) {
        this.expenseCategoryId = expenseCategoryId;
    }

    public void setExpenseSubCategoryId(String expenseSubCategoryId) {
        this.expenseSubCategoryId = expenseSubCategoryId;
    }

    public void setFarmItemId(String farmItemId) {
        this.farmItemId = farmItemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
