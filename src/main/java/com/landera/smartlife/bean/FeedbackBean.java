/*
 * Gson fills FeedbackBean from the getFeedback reply. Each ResBean is one request with its title,
 * text, time, reply and image list, and callers can only read them.
 */
package com.landera.smartlife.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Server reply listing the user's repair requests (event_type 0) or feedback (event_type 1).
 */
public class FeedbackBean {
    private int code;
    private String msg;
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
        return "FeedbackBean{code=" + code + ", msg='" + msg + "', res=" + res + '}';
    }

    public static class ResBean {
        private String event_title;
        private String event_content;
        private String event_time;
        private String event_reply;
        /**
         * Gson builds this as an ArrayList of picture strings, and it stays null when an entry has
         * no event_img key. getEvent_img hands out this same list, so a caller's changes to it
         * show in the bean.
         */
        private ArrayList<String> event_img;

        public String getEvent_title() {
            return event_title;
        }

        public String getEvent_content() {
            return event_content;
        }

        public String getEvent_time() {
            return event_time;
        }

        public String getEvent_reply() {
            return event_reply;
        }

        public ArrayList<String> getEvent_img() {
            return event_img;
        }
    }
}
