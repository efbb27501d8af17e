/*
 * Holds a list of door-password records. The outer bean carries an int code, a message string and
 * a list of RecordBean entries. Each entry gives a door name, an unlock password, an expiry time
 * and a device id, all as strings. Both classes are plain mutable holders with no validation, so
 * every field stays null (or 0 for code) until a setter runs. Both implement Serializable, so
 * RecordBean must stay Serializable for a filled list to serialize.
 */
package com.landera.smartlife.bean;

import java.io.Serializable;
import java.util.List;

public class GuestPasswordListBean implements Serializable {

    private int code;
    private String msg;
    /**
     * The list reference is stored and returned as is, with no copy, so changes made through
     * getRecord() show up in this bean.
     */
    private List<RecordBean> record;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return "GuestPasswordListBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", record=" + record +
                '}';
    }

    public static class RecordBean implements Serializable {

        private String door_name;
        private String unlock_password;
        /**
         * Kept as a raw string; nothing here parses or compares it against a clock.
         */
        private String expired_time;
        private String dev_id;

        public String getDev_id() {
            return dev_id;
        }

        public String getDoor_name() {
            return door_name;
        }

        public String getExpired_time() {
            return expired_time;
        }

        public String getUnlock_password() {
            return unlock_password;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public void setDoor_name(String door_name) {
            this.door_name = door_name;
        }

        public void setExpired_time(String expired_time) {
            this.expired_time = expired_time;
        }

        public void setUnlock_password(String unlock_password) {
            this.unlock_password = unlock_password;
        }

        /**
         * Writes unlock_password in plain text alongside the other fields, and prints any unset
         * field as null inside its quotes, e.g. door_name='null'.
         */
        @Override
        public String toString() {
            return "RecordBean{" +
                    "door_name='" + door_name + '\'' +
                    ", unlock_password='" + unlock_password + '\'' +
                    ", expired_time='" + expired_time + '\'' +
                    ", dev_id='" + dev_id + '\'' +
                    '}';
        }
    }
}
