/*
 * Binds a list of User entries under "data" and then "data_list"; the wrapper is returned as is,
 * so a missing "data" object gives null.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.User;

import java.util.List;

public class UserListResponseData extends ResponseData {
    @SerializedName("data")
    private UserListData data;

    public UserListData getData() {
        return data;
    }

    /**
     * getUserList returns null when "data_list" is absent, so callers check both levels.
     */
    public class UserListData {

        @SerializedName("data_list")
        private List<User> userList;

        public List<User> getUserList() {
            return userList;
        }
    }
}
