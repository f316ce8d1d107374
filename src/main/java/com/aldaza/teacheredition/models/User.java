package com.aldaza.teacheredition.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A member (teacher or student) as sent by the server; also the sign-up form filled in step by step.
 */
public class User implements Serializable {
    private String open_member_id;
    private String mobile;
    private String name;
    /**
     * 1 teacher, 2 student.
     */
    private int role;
    private int source;
    /**
     * 1 male, 2 female.
     */
    private int gender;
    private String portrait;
    private String school;
    private String open_school_id;
    private String open_subject_id;
    /**
     * Subject names joined by "、" for display.
     */
    private String subjects;
    @SerializedName("subject_list")
    private List<Subject> subjectList;
    private String name_in_class;
    private String note;
    private String grade_name;
    /**
     * Whether this member was reminded of the notice, in a notice's not-read list.
     */
    private boolean has_remind;

    public String getOpen_member_id() {
        return open_member_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getGender() {
        return gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSchool() {
        return school;
    }

    public String getOpen_school_id() {
        return open_school_id;
    }

    public void setOpen_school_id(String open_school_id) {
        this.open_school_id = open_school_id;
    }

    public String getOpen_subject_id() {
        return open_subject_id;
    }

    public void setOpen_subject_id(String open_subject_id) {
        this.open_subject_id = open_subject_id;
    }

    public String getSubjects() {
        return subjects;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    /**
     * The name used in the class, falling back to the member's own name when none is set.
     */
    public String getName_in_class() {
        return TextUtils.isEmpty(name_in_class) ? name : name_in_class;
    }

    public void setName_in_class(String name_in_class) {
        this.name_in_class = name_in_class;
    }

    /**
     * The in-class name exactly as stored, possibly null or empty.
     */
    public String getRawNameInClass() {
        return name_in_class;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGrade_name() {
        return grade_name;
    }

    /**
     * The in-class name followed by the note in full-width brackets when there is one, e.g. "A（B）".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(note)) {
            return getName_in_class();
        }
        return getName_in_class() + "（" + note + "）";
    }

    public boolean isHas_remind() {
        return has_remind;
    }

    public void setHas_remind(boolean has_remind) {
        this.has_remind = has_remind;
    }
}
