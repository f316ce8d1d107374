/*
 * Binds a response whose "data" object is read straight into a ClassData, next to the status and
 * error fields inherited from ResponseData.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.ClassData;

public class ClassInfoResponseData extends ResponseData {
    @SerializedName("data")
    private ClassData data;

    public ClassData getData() {
        return data;
    }
}
