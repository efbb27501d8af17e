/*
 * Holds a reply with an int code, a msg text and a list of OpenDoorInfo entries. Each entry is an
 * unlock record with a phone number, unlock time, access mode and key remark, all kept as strings.
 * Both classes expose plain getters and setters and print every field in toString.
 */
package com.landera.smartlife.bean;

import java.util.List;

public class LockLogs {
    private int code;
    private String msg;
    /**
     * Null until setLockLogs is called; getLockLogs returns the stored list itself, not a copy.
     */
    private List<OpenDoorInfo> lockLogs;

    @Override
    public String toString() {
        return "LockLogs{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", lockLogs=" + lockLogs +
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

    public List<OpenDoorInfo> getLockLogs() {
        return lockLogs;
    }

    public void setLockLogs(List<OpenDoorInfo> lockLogs) {
        this.lockLogs = lockLogs;
    }

    /**
     * Static nested class, so it can be created without a LockLogs instance. Every field is a
     * String, so times and modes are not parsed here.
     */
    public static class OpenDoorInfo {
        private String phone_num;
        private String unlock_time;
        private String access_model;
        private String key_remark;

        public String getKey_remark() {
            return key_remark;
        }

        public void setKey_remark(String key_remark) {
            this.key_remark = key_remark;
        }

        public String getPhone_num() {
            return phone_num;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public String getUnlock_time() {
            return unlock_time;
        }

        public void setUnlock_time(String unlock_time) {
            this.unlock_time = unlock_time;
        }

        public String getAccess_model() {
            return access_model;
        }

        public void setAccess_model(String access_model) {
            this.access_model = access_model;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null field prints as 'null'.
            return "OpenDoorInfo{" +
                    "phone_num='" + phone_num + '\'' +
                    ", unlock_time='" + unlock_time + '\'' +
                    ", access_model='" + access_model + '\'' +
                    ", key_remark='" + key_remark + '\'' +
                    '}';
        }
    }
}
