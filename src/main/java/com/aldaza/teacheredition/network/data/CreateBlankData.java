package com.aldaza.teacheredition.network.data;

/**
 * The blank survey project just created.
 */
public class CreateBlankData {
    private String project_id;

    public String getProject_id() {
        return project_id;
    }
}
