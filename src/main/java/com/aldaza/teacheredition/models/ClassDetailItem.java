package com.aldaza.teacheredition.models;

import android.content.Context;

import com.aldaza.teacheredition.R;

import java.util.List;

/**
 * A row of the class member list: 1 search box, 2 group of members, 3 "no result".
 */
public class ClassDetailItem {
    private int itemType;
    private List<User> userList;
    /**
     * Role of the group's members: 1 teachers, 2 students.
     */
    private int role;

    public ClassDetailItem(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getGroupName(Context context) {
        return context.getString(role == 1 ? R.string.teacher : R.string.student);
    }
}
