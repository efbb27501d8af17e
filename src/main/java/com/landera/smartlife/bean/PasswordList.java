/*
 * Gson fills PasswordList from the lock/passwordList reply. Each PasswordListBean is one password
 * or card with its validity fields, and callers can only read them.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply listing a lock's numeric passwords (type 0) and cards (type 1).
 */
public class PasswordList {
    private int code;
    private String msg;
    private List<PasswordListBean> passwordList;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<PasswordListBean> getPasswordList() {
        return passwordList;
    }

    @Override
    public String toString() {
        return "PasswordList{code=" + code + ", msg='" + msg + "', passwordList=" + passwordList + '}';
    }

    public static class PasswordListBean {
        private String password;
        /**
         * The class comment names only the type values 0 and 1; any other number is kept
         * unchanged.
         */
        private int type;
        /**
         * forever, starttime, endtime and times are passed through as sent; this class neither
         * checks them nor converts them.
         */
        private int forever;
        private String starttime;
        private String endtime;
        private String times;

        public String getPassword() {
            return password;
        }

        public int getType() {
            return type;
        }

        public int getForever() {
            return forever;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getTimes() {
            return times;
        }
    }
}
