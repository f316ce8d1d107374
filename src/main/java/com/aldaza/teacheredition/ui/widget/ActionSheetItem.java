package com.aldaza.teacheredition.ui.widget;

/**
 * One row of an ActionSheetDialog: a title and an optional description line.
 */
public class ActionSheetItem {

    private String title;
    private String description;

    public ActionSheetItem(String title) {
        this(title, null);
    }

    public ActionSheetItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
