/*
 * Holds the parsed reply to an account lookup: a status code and message, an admin entry and a
 * list of residential accounts. Each account carries its role, building, floor, room and
 * community. All three types expose getters only, so their values come solely from the parsed
 * reply.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply listing every account of one phone number, with the admin account first when
 * the phone manages an area.
 */
public class AccountBean {
    private int code;
    private String msg;
    private AdminBean admin;
    private List<AccountsBean> accounts;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AdminBean getAdmin() {
        return admin;
    }

    public List<AccountsBean> getAccounts() {
        return accounts;
    }

    @Override
    public String toString() {
        // The nested admin and account types define no toString of their own, so they print in
        // Object's default class@hash form.
        return "AccountBean{code=" + code + ", msg='" + msg + "', admin=" + admin + ", accounts=" + accounts + '}';
    }

    public static class AdminBean {
        private int admins_id;
        private String area_name;
        private int user_role;

        public int getAdmins_id() {
            return admins_id;
        }

        public String getArea_name() {
            return area_name;
        }

        public int getUser_role() {
            return user_role;
        }
    }

    /**
     * One residence per entry; floor and room are text, so their values need not be numeric.
     */
    public static class AccountsBean {
        private int user_id;
        private int user_role;
        private String building_name;
        private String user_floor;
        private String user_room;
        private String community_name;

        public int getUser_id() {
            return user_id;
        }

        public int getUser_role() {
            return user_role;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public String getUser_floor() {
            return user_floor;
        }

        public String getUser_room() {
            return user_room;
        }

        public String getCommunity_name() {
            return community_name;
        }
    }
}
