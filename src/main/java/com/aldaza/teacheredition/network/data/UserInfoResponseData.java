/*
 * Holds the response "data" object as a User beside the inherited status and error fields.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.User;

public class UserInfoResponseData extends ResponseData {
    @SerializedName("data")
    private User user;

    public User getUser() {
        return user;
    }
}
