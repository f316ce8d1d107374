/*
 * Reads a single count from "data" and then "count" and exposes it directly on the outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class JoinNoticeNumberResponseData extends ResponseData {
    @SerializedName("data")
    private JoinNoticeNumberData data;

    /**
     * Falls back to 0 when "data" is absent, so a missing object and a zero count look the same to
     * callers.
     */
    public int getCount() {
        return data == null ? 0 : data.getCount();
    }

    class JoinNoticeNumberData {

        @SerializedName("count")
        private int count;

        public int getCount() {
            return count;
        }

    }
}
