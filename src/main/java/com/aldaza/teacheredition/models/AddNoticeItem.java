/*
 * Describes one tile of the add-notice grid, built either from a label and an icon resource or
 * from a view type alone; whichever fields the chosen constructor skips stay null or zero.
 */
package com.aldaza.teacheredition.models;

/**
 * A notice template tile; view type 1 is the footer below the tiles.
 */
public class AddNoticeItem {
    private int viewType;
    private String text;
    private String imageUrl;
    private int iconResId;

    public AddNoticeItem(String text, int iconResId) {
        this.text = text;
        this.iconResId = iconResId;
    }

    public AddNoticeItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconResId() {
        return iconResId;
    }
}
