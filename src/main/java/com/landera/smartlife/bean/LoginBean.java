/*
 * Holds a login reply: an int code, a msg text and a nested UserInfoBean with the user's token,
 * organisation, community, building, floor and room, nickname, role, state, id and mobile number.
 * Both classes are plain getter and setter holders that print every field in toString.
 */
package com.landera.smartlife.bean;

import java.io.Serializable;

/**
 * Serializable so the login result can be passed between components, with its nested UserInfoBean.
 */
public class LoginBean implements Serializable{

    /**
     * Declares no serialVersionUID, so Java derives one from the class shape. Adding, removing or
     * retyping fields changes it, and data serialized before the change can no longer be read
     * back.
     */
    private int code;
    private String msg;
    /**
     * Null until setUser_info is called. Its type must stay Serializable, because serializing a
     * LoginBean with a non-serializable object here throws NotSerializableException.
     */
    private UserInfoBean user_info;

    @Override
    public String toString() {
        return "LoginBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", user_info=" + user_info +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    /**
     * Static nested class, so it carries no hidden reference to an outer LoginBean and serializes
     * on its own. It also lacks a serialVersionUID, so the same rule about changing fields
     * applies.
     */
    public static class UserInfoBean implements Serializable {

        private String floor_num;
        private String token;
        /**
         * The int fields read 0 when they were never set, which cannot be told apart from a real
         * 0.
         */
        private int org_id;
        private String org_name;
        private int community_id;
        private String community_name;
        private String room_num;
        private String nick_name;
        private String building_name;
        private int user_role;
        private int user_states;
        private int user_id;
        private String user_mobile;

        @Override
        public String toString() {
            // Lists all 13 fields, including token, with the string ones in single quotes.
            return "UserInfoBean{" +
                    "floor_num='" + floor_num + '\'' +
                    ", token='" + token + '\'' +
                    ", org_id=" + org_id +
                    ", org_name='" + org_name + '\'' +
                    ", community_id=" + community_id +
                    ", community_name='" + community_name + '\'' +
                    ", room_num='" + room_num + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", building_name='" + building_name + '\'' +
                    ", user_role=" + user_role +
                    ", user_states=" + user_states +
                    ", user_id=" + user_id +
                    ", user_mobile='" + user_mobile + '\'' +
                    '}';
        }

        public String getFloor_num() {
            return floor_num;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public void setFloor_num(String floor_num) {
            this.floor_num = floor_num;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getOrg_id() {
            return org_id;
        }

        public void setOrg_id(int org_id) {
            this.org_id = org_id;
        }

        public String getOrg_name() {
            return org_name;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public int getCommunity_id() {
            return community_id;
        }

        public void setCommunity_id(int community_id) {
            this.community_id = community_id;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public String getRoom_num() {
            return room_num;
        }

        public void setRoom_num(String room_num) {
            this.room_num = room_num;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public void setBuilding_name(String building_name) {
            this.building_name = building_name;
        }

        public int getUser_role() {
            return user_role;
        }

        public void setUser_role(int user_role) {
            this.user_role = user_role;
        }

        public int getUser_states() {
            return user_states;
        }

        public void setUser_states(int user_states) {
            this.user_states = user_states;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

    }
}
