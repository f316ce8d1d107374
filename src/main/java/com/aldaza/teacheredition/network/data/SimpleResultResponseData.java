/*
 * Reads a boolean "result" from "data" and reduces it to one success check on the outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class SimpleResultResponseData extends ResponseData {

    @SerializedName("data")
    private SimpleResult resultData;

    /**
     * False when "data" is missing or "result" is false or absent, so this cannot tell a refusal
     * from a missing payload.
     */
    public boolean isSuccessful() {
        return resultData != null && resultData.isSucceed();
    }

    class SimpleResult {
        @SerializedName("result")
        private boolean succeed;

        public boolean isSucceed() {
            return succeed;
        }
    }
}
