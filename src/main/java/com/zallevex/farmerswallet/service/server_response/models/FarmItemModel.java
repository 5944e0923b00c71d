/*
 * Farm item as sent by the server: uid, name, an item type id and an integer active marker. Its
 * toString output shows only the name.
 */
package com.zallevex.farmerswallet.service.server_response.models;

import com.google.gson.annotations.SerializedName;

public class FarmItemModel {

    /**
     * The active marker is an int, so the JSON must hold a number. A JSON true or false makes Gson
     * throw during parsing, and a missing key gives 0.
     */
    @SerializedName("active")
    private int active;

    @SerializedName("uid")
    private String uid;

    @SerializedName("item_type_id")
    private String itemTypeId;

    @SerializedName("name")
    private String name;

    public int getActive() {
        return active;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints only the name. For example, a name of "Tractor" gives FarmItem{name='Tractor'}, and a
     * null name prints as FarmItem{name='null'}.
     */
    @Override
    public String toString() {
        return "FarmItem{" + "name='" + name + '\'' + '}';
    }
}
