package com.zallevex.farmerswallet.service.server_response;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of calls such as logout, holding only the server's message.
 */
public class ServerResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
