/*
 * Holds a reply made of an int code, a msg text and a nested CommunityInfo with a community's
 * name, property management, contact address and phone. Each value is reached through a plain
 * getter and setter. Both classes override toString to print every field for logging.
 */
package com.landera.smartlife.bean;

public class CommunityInfoBean {
    private int code;
    private String msg;
    /**
     * Stays null until setCommunity_info is called, and toString then prints null.
     */
    private CommunityInfo community_info;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and the nested object is printed through its
        // own toString.
        return "CommunityInfoBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", community_info=" + community_info +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CommunityInfo getCommunity_info() {
        return community_info;
    }

    public void setCommunity_info(CommunityInfo community_info) {
        this.community_info = community_info;
    }

    /**
     * Static, so its instances hold no reference to an outer CommunityInfoBean and can be created
     * on their own.
     */
    public static class CommunityInfo {
        private String community_name;
        private String property_manage;
        private String contact_addr;
        private String contact_tel;

        @Override
        public String toString() {
            // Prints all four fields in single quotes, so a null field appears as 'null'.
            return "CommunityInfo{" +
                    "community_name='" + community_name + '\'' +
                    ", property_manage='" + property_manage + '\'' +
                    ", contact_addr='" + contact_addr + '\'' +
                    ", contact_tel='" + contact_tel + '\'' +
                    '}';
        }

        public String getCommunity_name() {
            return community_name;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public String getProperty_manage() {
            return property_manage;
        }

        public void setProperty_manage(String property_manage) {
            this.property_manage = property_manage;
        }

        public String getContact_addr() {
            return contact_addr;
        }

        public void setContact_addr(String contact_addr) {
            this.contact_addr = contact_addr;
        }

        public String getContact_tel() {
            return contact_tel;
        }

        public void setContact_tel(String contact_tel) {
            this.contact_tel = contact_tel;
        }
    }
}
