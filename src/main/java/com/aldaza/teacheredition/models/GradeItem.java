/*
 * Pairs a grade's index and display name with the class chips under it and an expanded flag that
 * starts false, backing one expandable row.
 */
package com.aldaza.teacheredition.models;

import java.util.List;

/**
 * A grade with its class chips, expandable in the create-class list.
 */
public class GradeItem {
    private int index;
    private String name;
    /**
     * Null until setClassList is called, so callers must check it before iterating.
     */
    private List<ClassItem> classList;
    private boolean expand;

    public GradeItem(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List<ClassItem> getClassList() {
        return classList;
    }

    public void setClassList(List<ClassItem> classList) {
        this.classList = classList;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
