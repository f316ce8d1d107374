/*
 * Binds a response whose "data" object wraps a ClassData list under "data_list"; the outer getter
 * returns the wrapper, not the list.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.ClassData;

import java.util.List;

public class CreateClassResponseData extends ResponseData {
    @SerializedName("data")
    private CreateClassData data;

    public CreateClassData getData() {
        return data;
    }

    /**
     * Callers must null-check the result of getData before calling getClassDataList, since no
     * fallback is applied here.
     */
    public class CreateClassData {

        @SerializedName("data_list")
        private List<ClassData> classDataList;

        public List<ClassData> getClassDataList() {
            return classDataList;
        }
    }
}
