/*
 * One income record as the server sends it: uid, date, a specified name, type, receipt number,
 * amount and notes, plus string references to a farm item and a farm product. Gson maps each field
 * from its JSON key, and the accessors only store and return values.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class IncomeModel {

    @SerializedName("uid")
    private String uid;

    @SerializedName("date")
    private String date;

    /**
     * The key here is "specified_name", not "name" as in the expense record, so code shared
     * between the two models can't assume the same key.
     */
    @SerializedName("specified_name")
    private String specifiedName;

    @SerializedName("type")
    private String type;

    @SerializedName("receipt_no")
    private String receiptNo;

    /**
     * The amount is a double. A missing key gives 0.0, and summing doubles can drift, for example
     * 0.1 + 0.2 gives 0.30000000000000004.
     */
    @SerializedName("amount")
    private double amount;

    /**
     * This key is "farm_item_uid", while other models use "farm_item_id". Changing either spelling
     * leaves the field null after parsing.
     */
    @SerializedName("farm_item_uid")
    private String farmItemUid;

    /**
     * The product reference is a string id, and it is not checked against any product here.
     */
    @SerializedName("farm_product_id")
    private String farmProductId;

    @SerializedName("notes")
    private String notes;

    public double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getFarmItemUid() {
        return farmItemUid;
    }

    public String getFarmProductId() {
        return farmProductId;
    }

    public String getNotes() {
        return notes;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getSpecifiedName() {
        return specifiedName;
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

    public void setFarmItemUid(String farmItemUid) {
        this.farmItemUid = farmItemUid;
    }

    public void setFarmProductId(String farmProductId) {
        this.farmProductId = farmProductId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setSpecifiedName(String specifiedName) {
        this.specifiedName = specifiedName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
