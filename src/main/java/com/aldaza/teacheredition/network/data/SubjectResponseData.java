/*
 * Reads a Subject list from "data" and then "subjects" and exposes it through one getter on the
 * outer response.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.Subject;

import java.util.List;

public class SubjectResponseData extends ResponseData {
    @SerializedName("data")
    private SubjectData subjectData;

    /**
     * Returns null when "data" is absent; otherwise returns the "subjects" list, which may itself
     * be null, so callers check before use.
     */
    public List<Subject> getSubjectList() {
        return subjectData == null ? null : subjectData.getSubjectList();
    }

    class SubjectData {

        @SerializedName("subjects")
        private List<Subject> subjectList;

        public List<Subject> getSubjectList() {
            return subjectList;
        }
    }
}
