/*
 * Binds a "data" object with three strings, rspd_detail_url, project_id and report_url, each kept
 * as the raw string from the JSON.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

/** 获取报告链接 */

public class ReportLinkResponseData extends ResponseData {


    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static, so it can be created without an outer ReportLinkResponseData instance.
     */
    public static class Data {

        /**
         * The annotations repeat the field names, so a Java field can be renamed later without
         * changing the JSON key it reads.
         */
        @SerializedName("rspd_detail_url")
        private String rspd_detail_url;

        @SerializedName("project_id")
        private String project_id;

        @SerializedName("report_url")
        private String report_url;


        public String getRspd_detail_url() {
            return rspd_detail_url;
        }

        public String getProject_id() {
            return project_id;
        }

        public String getReport_url() {
            return report_url;
        }
    }
}
