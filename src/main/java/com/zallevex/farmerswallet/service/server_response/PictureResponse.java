/*
 * Gson-mapped reply of the picture upload, holding an image string and an id.
 */
package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

public class PictureResponse {
    @SerializedName("image")
    private String image;

    /**
     * The Java field cattleId is bound to the JSON key pig_id.
     */
    @SerializedName("pig_id")
    private String cattleId;

    public String getCattleId() {
        return cattleId;
    }

    public String getImage() {
        return image;
    }

    public void setCattleId(String cattleId) {
        this.cattleId = cattleId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
