package com.aldaza.teacheredition.models;

/**
 * A school found by name search.
 */
public class School {
    private String name;
    private String open_school_id;

    public String getName() {
        return name;
    }

    public String getOpen_school_id() {
        return open_school_id;
    }
}
