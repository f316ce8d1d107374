package com.aldaza.teacheredition.models;

import java.io.Serializable;

/**
 * A checkable class chip: a numbered class of a grade when creating classes, or an existing class
 * when choosing where to publish.
 */
public class ClassItem implements Serializable {
    private int gradeIndex;
    private String gradeName;
    /**
     * -1 marks the "custom" entry.
     */
    private int classNumber;
    private String className;
    private String openClassId;
    private boolean checked;

    public ClassItem(int gradeIndex, String gradeName, int classNumber) {
        this.gradeIndex = gradeIndex;
        this.gradeName = gradeName;
        this.classNumber = classNumber;
        this.className = classNumber == -1 ? "自定义" : classNumber + "班";
    }

    public ClassItem(String gradeName, String openClassId) {
        this.gradeName = gradeName;
        this.openClassId = openClassId;
        this.className = gradeName;
    }

    public int getGradeIndex() {
        return gradeIndex;
    }

    public int getClassNumber() {
        return classNumber;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Grade and class together, e.g. "一年级3班".
     */
    public String getTotalName() {
        return gradeName + className;
    }

    public String getOpenClassId() {
        return openClassId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
