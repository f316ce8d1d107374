/*
 * Holds one notice as the server sends it, with its author, its class and two member lists split
 * by read state; it is Serializable so the notice screens can pass it whole as the "notice_detail"
 * intent extra.
 */
package com.aldaza.teacheredition.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One notice with its class, author and readers; type 3 is a survey.
 */
public class NoticeDetail implements Serializable {
    private String open_message_id;
    private int type;
    private String title;
    private String content;
    /**
     * Time text that the detail screen turns into a relative time through
     * DateUtil.getRelativeTime.
     */
    private String updated;
    private String survey_link;
    private User creator;
    @SerializedName("class")
    private ClassData classData;
    /**
     * May be absent from the response; the detail screen keeps an empty list when this is null, as
     * it does for notReadUserList.
     */
    @SerializedName("has_read_list")
    private List<User> hasReadUserList;
    @SerializedName("not_read_list")
    private List<User> notReadUserList;

    public String getOpen_message_id() {
        return open_message_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUpdated() {
        return updated;
    }

    public String getSurvey_link() {
        return survey_link;
    }

    public User getCreator() {
        return creator;
    }

    public ClassData getClassData() {
        return classData;
    }

    public List<User> getHasReadUserList() {
        return hasReadUserList;
    }

    public List<User> getNotReadUserList() {
        return notReadUserList;
    }
}
