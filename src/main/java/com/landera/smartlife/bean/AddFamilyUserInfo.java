/*
 * Describes a family member to add under an owner. The caller sets the owner's id and fills a
 * nested UserInfoBean with the person's name, passport, job, level, sex, reg_type and time window.
 * Both classes have setters only, so any field left unset keeps its default: 0 for numbers and
 * null for text.
 */
package com.landera.smartlife.bean;

/**
 * Request sent to add a family member to the owner's account.
 */
public class AddFamilyUserInfo {
    private String owner_id;
    private UserInfoBean user_info;

    /**
     * owner_id is a String here, while the ids in AccountBean are ints.
     */
    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    /**
     * For a visitor, the caller sets level along with the time window, since a resident's window
     * stays 0.
     */
    public static class UserInfoBean {
        private String truename;
        private String passport;
        private String job;
        /**
         * 102 resident, 104 visitor.
         */
        private int level;
        private int sex;
        private int reg_type;
        /**
         * Epoch seconds; both 0 for a resident.
         */
        private long time_start;
        private long time_out;

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public void setPassport(String passport) {
            this.passport = passport;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setReg_type(int reg_type) {
            this.reg_type = reg_type;
        }

        public void setTime_start(long time_start) {
            this.time_start = time_start;
        }

        public void setTime_out(long time_out) {
            this.time_out = time_out;
        }
    }
}
