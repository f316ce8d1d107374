/*
 * Binds an upload reply whose "data" object carries a remote key and a complete URL; two null-safe
 * getters lift both strings onto the outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class UploadResponseData extends ResponseData {
    /**
     * Public, unlike the other fields, yet the getters below still guard against it being null.
     */
    @SerializedName("data")
    public UploadResult data;

    /**
     * Returns null both when "data" is missing and when remote_key is absent.
     */
    public String getRemoteKey() {
        return data == null ? null : data.getRemote_key();
    }

    public String getCompleteUrl() {
        return data == null ? null : data.getComplete_url();
    }

    class UploadResult {
        @SerializedName("complete_url")
        private String complete_url;
        @SerializedName("remote_key")
        private String remote_key;

        public String getRemote_key() {
            return remote_key;
        }

        public String getComplete_url() {
            return complete_url;
        }
    }
}
