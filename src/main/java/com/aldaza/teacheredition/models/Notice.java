/*
 * Gson fills each notice-list entry from the server by field name or SerializedName key; every
 * field but showGroup is read-only here, and the list sets showGroup when it groups entries under
 * day headers.
 */
package com.aldaza.teacheredition.models;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the notice list; type 3 is a survey.
 */
public class Notice {
    private String open_message_id;
    private String open_class_id;
    private int type;
    /**
     * Server key of the survey kind, the same strings SceneType keeps as its keys, such as "vote".
     */
    private String scene_type;
    private String title;
    private String content;
    private String grade_name;
    private String teacher_name;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String updated;
    private boolean has_read;
    /**
     * Members who have read so far, out of total_count; e.g. 12 and 30 mean 12 of 30 have read.
     */
    private int has_read_count;
    private int total_count;
    private String survey_link;
    /**
     * Filled from the JSON key project_deleted rather than from the field name.
     */
    @SerializedName("project_deleted")
    private boolean projectDeleted;
    /**
     * Whether a day header goes above this entry; set by the list, not the server.
     */
    private boolean showGroup;

    public String getOpen_message_id() {
        return open_message_id;
    }

    public String getOpen_class_id() {
        return open_class_id;
    }

    public int getType() {
        return type;
    }

    public String getScene_type() {
        return scene_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getUpdated() {
        return updated;
    }

    public boolean isHas_read() {
        return has_read;
    }

    public int getHas_read_count() {
        return has_read_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public String getSurvey_link() {
        return survey_link;
    }

    public boolean isProjectDeleted() {
        return projectDeleted;
    }

    public boolean isShowGroup() {
        return showGroup;
    }

    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }
}
