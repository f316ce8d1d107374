package com.aldaza.teacheredition.models;

/**
 * A row of an info list; type is its place in a card: 1 top, 2 middle, 3 bottom, 4 a card of its own.
 */
public class UserInfoItem {
    private String key;
    private String name;
    private String value;
    private int type;
    private boolean canModify = true;

    public UserInfoItem(String key, String name, String value, int type) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public UserInfoItem(String key, String name, String value) {
        this(key, name, value, 4);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }
}
