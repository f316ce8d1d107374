/*
 * Binds a list of JoinNotice entries found under "data" and then "data_list"; the wrapper is
 * returned as is, with no null fallback.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.JoinNotice;

import java.util.List;

public class JoinNoticeListResponseData extends ResponseData {

    @SerializedName("data")
    private JoinNoticeData data;

    public JoinNoticeData getData() {
        return data;
    }

    /**
     * getDataList returns null when "data_list" is missing from the JSON, so callers check both
     * levels.
     */
    public class JoinNoticeData {
        @SerializedName("data_list")
        private List<JoinNotice> dataList;

        public List<JoinNotice> getDataList() {
            return dataList;
        }
    }
}
