/*
 * Holds one notice: an int code, a message, and a Notice with content text, an int date_time and
 * an owner string. Neither class is Serializable or overrides toString.
 */
package com.landera.smartlife.network.bean;

public class NoticeBean{

    private int code;
    private String msg;
    private Notice notice;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public static class Notice {

        private String content;
        /**
         * date_time is a 32-bit int; nothing here converts it to a date, and values above
         * 2147483647 cannot be stored.
         */
        private int date_time;
        private String owner;

        public String getContent() {
            return content;
        }

        public int getDate_time() {
            return date_time;
        }

        public String getOwner() {
            return owner;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDate_time(int date_time) {
            this.date_time = date_time;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }
    }
}
