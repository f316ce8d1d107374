package com.aldaza.teacheredition.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A class as sent by the server, plus a few client-side fields (item type, message id).
 */
public class ClassData implements Serializable {
    private String open_class_id;
    private String class_name;
    private String grade_name;
    private String portrait;
    private String school_name;
    private String open_admin_id;
    private String admin_name;
    /**
     * Name of the teacher who created the class.
     */
    private String creator;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("created")
    private String createdTime;
    private int teacher_count;
    private int student_count;
    /**
     * For a searched class: 2 joined, 3 may join, anything else requested.
     */
    private int join_status;
    @SerializedName("teachers")
    private List<User> teacherList;
    @SerializedName("students")
    private List<User> studentList;
    /**
     * The notice message sent to this class, set after publishing.
     */
    private String openMessageId;
    /**
     * 1 marks a list footer rather than a class.
     */
    private int itemType;

    public String getOpen_class_id() {
        return open_class_id;
    }

    /**
     * The class name, or the grade name when the class has none.
     */
    public String getClass_name() {
        return TextUtils.isEmpty(class_name) ? grade_name : class_name;
    }

    public String getRawClassName() {
        return class_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getOpen_admin_id() {
        return open_admin_id;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getTeacher_count() {
        return teacher_count;
    }

    public void setTeacher_count(int teacher_count) {
        this.teacher_count = teacher_count;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public int getJoin_status() {
        return join_status;
    }

    public List<User> getTeacherList() {
        return teacherList;
    }

    public List<User> getStudentList() {
        return studentList;
    }

    public String getOpenMessageId() {
        return openMessageId;
    }

    public void setOpenMessageId(String openMessageId) {
        this.openMessageId = openMessageId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
