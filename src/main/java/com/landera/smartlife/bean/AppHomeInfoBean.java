/*
 * Gson fills the private fields of AppHomeInfoBean and its nested Banner and Notice from the
 * getHomeInfo reply by matching JSON keys to field names. There are no setters, so callers only
 * read the result.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply for the home screen: the community's banners and notices.
 */
public class AppHomeInfoBean {
    private int code;
    private String msg;
    /**
     * Stays null, not empty, when the reply has no banner key, so callers must check for null
     * before looping.
     */
    private List<Banner> banner;
    private List<Notice> notice;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public List<Notice> getNotice() {
        return notice;
    }

    @Override
    public String toString() {
        return "AppHomeInfoBean{code=" + code + ", msg='" + msg + "', banner=" + banner + ", notice=" + notice + '}';
    }

    /**
     * One banner picture; link is "" or "http://" when the banner leads nowhere.
     */
    public static class Banner {
        private String pic;
        private String link;

        public String getPic() {
            return pic;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * date_time keeps the server's text exactly as sent; nothing here parses it into a date.
     */
    public static class Notice {
        private String title;
        private String content;
        private String date_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDate_time() {
            return date_time;
        }
    }
}
