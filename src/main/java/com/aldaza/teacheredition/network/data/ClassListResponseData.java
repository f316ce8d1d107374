/*
 * Reads a class list that sits two levels deep, under "data" and then "classes", and flattens it
 * behind one getter on the outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.ClassData;

import java.util.List;

public class ClassListResponseData extends ResponseData {
    @SerializedName("data")
    private ClassListData data;

    /**
     * Returns null when the "data" object is absent; otherwise returns the "classes" list, which
     * can itself be null, so callers check before iterating.
     */
    public List<ClassData> getClassDataList() {
        return data == null ? null : data.getClassDataList();
    }

    class ClassListData {
        @SerializedName("classes")
        private List<ClassData> classDataList;

        public List<ClassData> getClassDataList() {
            return classDataList;
        }
    }
}
