/*
 * Holds the response "data" object as a NoticeDetail beside the inherited status and error fields.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.NoticeDetail;

public class NoticeDetailResponseData extends ResponseData {
    @SerializedName("data")
    private NoticeDetail data;

    public NoticeDetail getData() {
        return data;
    }
}
