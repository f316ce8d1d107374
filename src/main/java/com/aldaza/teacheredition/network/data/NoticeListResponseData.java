/*
 * Binds one page of Notice entries under "data" and then "data_list", together with the current
 * page number and the total page count.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.Notice;

import java.util.List;

public class NoticeListResponseData extends ResponseData {

    @SerializedName("data")
    private NoticeListData noticeListData;

    public NoticeListData getNoticeListData() {
        return noticeListData;
    }

    /**
     * Returned as is by getNoticeListData, so a missing "data" object gives null and callers check
     * before reading the page fields.
     */
    public class NoticeListData {

        @SerializedName("data_list")
        private List<Notice> dataList;
        /**
         * The JSON key is total_page; page has no annotation and binds by its own name.
         */
        @SerializedName("total_page")
        private int totalPage;
        /**
         * Absent page numbers read as 0 because both are primitive ints.
         */
        private int page;

        public List<Notice> getDataList() {
            return dataList;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getPage() {
            return page;
        }
    }
}
