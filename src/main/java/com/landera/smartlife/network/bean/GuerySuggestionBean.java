/*
 * Holds a list of suggestion entries: an int code, a message, and a list of SuggestionBean, each
 * with message, response and title strings. Both classes are mutable and not Serializable. Neither
 * overrides toString, so printing one shows Object's default class name and hash code.
 */
package com.landera.smartlife.network.bean;

import java.util.List;

public class GuerySuggestionBean {

    private int code;
    private String msg;
    /**
     * Null until setSuggestion runs. Callers iterating the list must check for that, and the list
     * is returned by reference, not copied.
     */
    private List<SuggestionBean> suggestion;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SuggestionBean> getSuggestion() {
        return suggestion;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuggestion(List<SuggestionBean> suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Static, so entries can be created without an outer GuerySuggestionBean instance.
     */
    public static class SuggestionBean {
        private String suggestion_msg;
        private String suggestion_response;
        private String suggestion_title;

        public String getSuggestion_msg() {
            return suggestion_msg;
        }

        public String getSuggestion_response() {
            return suggestion_response;
        }

        public String getSuggestion_title() {
            return suggestion_title;
        }

        public void setSuggestion_msg(String suggestion_msg) {
            this.suggestion_msg = suggestion_msg;
        }

        public void setSuggestion_response(String suggestion_response) {
            this.suggestion_response = suggestion_response;
        }

        public void setSuggestion_title(String suggestion_title) {
            this.suggestion_title = suggestion_title;
        }
    }
}
