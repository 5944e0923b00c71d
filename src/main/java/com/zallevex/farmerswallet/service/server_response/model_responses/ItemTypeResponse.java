/*
 * Reply wrapper for item types under "item_types" with a first-sync flag. It has no sync-time
 * field, so any "last_sync_time" key in the JSON is ignored during parsing.
 */
package com.zallevex.farmerswallet.service.server_response.model_responses;

import com.zallevex.farmerswallet.service.server_response.models.ItemTypeModel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ItemTypeResponse {

    @SerializedName("item_types")
    private List<ItemTypeModel> itemTypes;

    @SerializedName("first_sync_done")
    private boolean firstSyncDone;

    /**
     * Builds a reply directly from a flag and a list. Gson does not call this constructor when
     * parsing, because the class has no no-arg constructor.
     */
    public ItemTypeResponse(boolean firstSyncDone, List<ItemTypeModel> itemTypes){
        this.firstSyncDone = firstSyncDone;
        this.itemTypes = itemTypes;
    }
    public List<ItemTypeModel> getItemTypes() {
        return itemTypes;
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public void setFirstSyncDone(boolean firstSyncDone) {
        this.firstSyncDone = firstSyncDone;
    }

    public void setItemTypes(List<ItemTypeModel> itemTypes) {
        this.itemTypes = itemTypes;
    }


}
