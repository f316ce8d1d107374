/*
 * Reads one integer "type" from the "data" object and exposes it on the outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class JoinResultResponseData extends ResponseData {
    @SerializedName("data")
    private JoinResultData data;

    /**
     * Returns 0 both when "data" is missing and when "type" is absent, since the int field
     * defaults to 0.
     */
    public int getType() {
        return data == null ? 0 : data.getType();
    }

    class JoinResultData {

        @SerializedName("type")
        private int type;

        public int getType() {
            return type;
        }
    }
}
