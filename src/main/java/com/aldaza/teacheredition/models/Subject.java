/*
 * Holds one subject's two ids and its name as filled by Gson; it is Serializable so it can travel
 * inside a User, which keeps a list of them.
 */
package com.aldaza.teacheredition.models;

import java.io.Serializable;

/**
 * A school subject a teacher can choose.
 */
public class Subject implements Serializable {
    private String open_subject_id;
    private String subject_id;
    private String subject_name;

    public String getOpen_subject_id() {
        return open_subject_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }
}
