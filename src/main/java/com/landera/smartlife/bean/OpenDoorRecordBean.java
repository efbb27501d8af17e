/*
 * Gson fills OpenDoorRecordBean from the getUnlockLogs reply. Each UnlockLogBean is one unlock,
 * with its door name, time and type all kept as the server's text.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply holding one page of the user's unlock log.
 */
public class OpenDoorRecordBean {
    private int code;
    private String msg;
    /**
     * Null when the reply has no unlock_log key; callers get an empty list only if the server
     * sends one.
     */
    private List<UnlockLogBean> unlock_log;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<UnlockLogBean> getUnlock_log() {
        return unlock_log;
    }

    @Override
    public String toString() {
        return "OpenDoorRecordBean{code=" + code + ", msg='" + msg + "', unlock_log=" + unlock_log + '}';
    }

    public static class UnlockLogBean {
        private String door_name;
        private String unlock_time;
        private String unlock_type;

        public String getDoor_name() {
            return door_name;
        }

        public String getUnlock_time() {
            return unlock_time;
        }

        public String getUnlock_type() {
            return unlock_type;
        }
    }
}
