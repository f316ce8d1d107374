/*
 * Holds the response "data" object as a CreateBlankData beside the inherited status and error
 * fields.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class CreateBlankResponseData extends ResponseData {
    @SerializedName("data")
    private CreateBlankData data;

    public CreateBlankData getData() {
        return data;
    }
}
