/*
 * Gson fills UserAllInfoBean from the getUserAllinfo reply and puts the profile fields under
 * user_info. A reply without a user_info key leaves that field null, so check both code and null
 * before reading the profile.
 */
package com.landera.smartlife.bean;

/**
 * Server reply holding the whole profile of the logged-in user; code 101 means the server no
 * longer knows the user.
 */
public class UserAllInfoBean {
    private int code;
    private String msg;
    private UserInfo user_info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    @Override
    public String toString() {
        // Leaves out user_info, so logging this object shows only the code and the message.
        return "UserAllInfoBean{code=" + code + ", msg='" + msg + "'}";
    }

    public static class UserInfo {
        /**
         * The ids, role and status arrive as JSON numbers. The names, room and floor are kept as
         * text, so a value such as a floor with a leading zero survives unchanged.
         */
        private int user_status;
        private int org_id;
        private int community_id;
        private int user_id;
        private int user_role;
        private String user_name;
        private String community_name;
        private String building_name;
        private String user_room;
        private String user_floor;

        public int getUser_status() {
            return user_status;
        }

        public int getOrg_id() {
            return org_id;
        }

        public int getCommunity_id() {
            return community_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getUser_role() {
            return user_role;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public String getUser_room() {
            return user_room;
        }

        public String getUser_floor() {
            return user_floor;
        }
    }
}
