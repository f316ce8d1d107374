/*
 * Gson fills a join request with its message id, status, asking user, creation time and target
 * class; the JSON key "class" needs the annotation because class is a Java keyword.
 */
package com.aldaza.teacheredition.models;

import com.google.gson.annotations.SerializedName;

/**
 * A request to join a class; status 1 pending, 2 passed, otherwise ignored.
 */
public class JoinNotice {
    private String open_message_id;
    private int status;
    private User creator;
    private String created;
    @SerializedName("class")
    private ClassData classData;

    public String getOpen_message_id() {
        return open_message_id;
    }

    public int getStatus() {
        return status;
    }

    public User getCreator() {
        return creator;
    }

    public String getCreated() {
        return created;
    }

    public ClassData getClassData() {
        return classData;
    }
}
