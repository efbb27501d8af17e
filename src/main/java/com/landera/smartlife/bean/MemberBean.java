/*
 * Gson fills MemberBean from the getFamilyUser reply, with one ResBean per member. The only
 * writable state is the clicked flag kept for the screen, which lists use to mark rows.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply listing the family members an account has added.
 */
public class MemberBean {
    private int code;
    private String msg;
    /**
     * Null when the reply has no res key.
     */
    private List<ResBean> res;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResBean> getRes() {
        return res;
    }

    @Override
    public String toString() {
        return "MemberBean{code=" + code + ", msg='" + msg + "', res=" + res + '}';
    }

    public static class ResBean {
        private int user_id;
        private String user_truename;
        /**
         * 0 disabled, 1 normal, 2 refused, 3 not yet checked.
         */
        private int user_status;
        private String user_face_img;
        /**
         * The start and end of the member's access, kept as the server's raw numbers; nothing here
         * converts their unit.
         */
        private long user_time_start;
        private long user_time_out;
        /**
         * Whether the row is ticked on the screen; the server never sends it.
         */
        private boolean clicked;

        public int getUser_id() {
            return user_id;
        }

        public String getUser_truename() {
            return user_truename;
        }

        public int getUser_status() {
            return user_status;
        }

        public String getUser_face_img() {
            return user_face_img;
        }

        public long getUser_time_start() {
            return user_time_start;
        }

        public long getUser_time_out() {
            return user_time_out;
        }

        public boolean isClicked() {
            return clicked;
        }

        /**
         * Callers flip this for each row. Gson leaves it false, so every freshly loaded member
         * starts unticked.
         */
        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }
}
