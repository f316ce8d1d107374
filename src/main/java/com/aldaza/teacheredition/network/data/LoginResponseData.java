/*
 * Binds a login reply whose "data" object carries the user's profile fields along with an access
 * token and a refresh token. The outer getter hands back the LoginData unchanged, so a missing
 * "data" object yields null.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;

public class LoginResponseData extends ResponseData {
    @SerializedName("data")
    private LoginData user;

    public LoginData getUser() {
        return user;
    }

    /**
     * Declared static, so Gson and callers can create it without an enclosing LoginResponseData
     * instance.
     */
    public static class LoginData {
        /**
         * Unannotated fields bind to JSON keys with the same spelling; the int fields source,
         * role, gender, certification and status read as 0 when their keys are absent.
         */
        private String mobile;
        private String name;
        private int source;
        private int role;
        private int gender;
        private String school;
        private String open_member_id;
        private String portrait;
        private int certification;
        private int status;
        /**
         * The JSON key access_token is renamed to token, so getToken returns it; refresh_token
         * keeps its JSON spelling.
         */
        @SerializedName("access_token")
        private String token;
        @SerializedName("refresh_token")
        private String refresh_token;

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public int getSource() {
            return source;
        }

        public int getRole() {
            return role;
        }

        public int getGender() {
            return gender;
        }

        public String getSchool() {
            return school;
        }

        public String getOpen_member_id() {
            return open_member_id;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getCertification() {
            return certification;
        }

        public int getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }
}
