/*
 * Reads a School list from "data" and then "schools" and exposes it through one getter on the
 * outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.School;

import java.util.List;

public class SchoolResponseData extends ResponseData {
    @SerializedName("data")
    private SchoolData schoolData;

    /**
     * Returns null when "data" is absent; otherwise returns the "schools" list, which may itself
     * be null.
     */
    public List<School> getSchoolList() {
        return schoolData == null ? null : schoolData.getSchoolList();
    }

    class SchoolData {

        @SerializedName("schools")
        private List<School> schoolList;

        public List<School> getSchoolList() {
            return schoolList;
        }
    }
}
