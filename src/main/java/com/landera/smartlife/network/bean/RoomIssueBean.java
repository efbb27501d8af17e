/*
 * Holds a list of issues: an int code, a message, and a list of IssueBean. Each entry gives a
 * person in charge, an int date_time, a description, a string id and an int state. Both classes
 * are mutable, not Serializable, and have no toString.
 */
package com.landera.smartlife.network.bean;

import java.util.List;

public class RoomIssueBean {

    private int code;
    /**
     * Null until setIssue runs, and returned by reference, so callers must null-check before
     * iterating and should expect edits to the list to reach this bean.
     */
    private List<IssueBean> issue;

    private String msg;

    public int getCode() {
        return code;
    }

    public List<IssueBean> getIssue() {
        return issue;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIssue(List<IssueBean> issue) {
        this.issue = issue;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class IssueBean {

        private String charge_person;
        /**
         * Same 32-bit int form as NoticeBean.Notice.date_time, with no conversion to a date here.
         */
        private int date_time;
        private String issue_desc;
        private String issue_id;
        /**
         * state is an int with no named values defined here; 0 is both its default and whatever
         * value 0 may mean.
         */
        private int state;

        public String getCharge_person() {
            return charge_person;
        }

        public int getDate_time() {
            return date_time;
        }

        public String getIssue_desc() {
            return issue_desc;
        }

        public String getIssue_id() {
            return issue_id;
        }

        public int getState() {
            return state;
        }

        public void setCharge_person(String charge_person) {
            this.charge_person = charge_person;
        }

        public void setDate_time(int date_time) {
            this.date_time = date_time;
        }

        public void setIssue_desc(String issue_desc) {
            this.issue_desc = issue_desc;
        }

        public void setIssue_id(String issue_id) {
            this.issue_id = issue_id;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
