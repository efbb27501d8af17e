/*
 * Gson fills DoorInfoBean from the getDeviceStatus reply, with one DoorsBean per door holding its
 * device id, its name and the two integer states documented on its fields.
 */
package com.landera.smartlife.bean;

import java.util.List;

/**
 * Server reply listing the doors the user may open, with their online and face states.
 */
public class DoorInfoBean {
    private int code;
    private String msg;
    /**
     * Null when the reply carries no doors key, so callers see a missing door list differently
     * from an empty one.
     */
    private List<DoorsBean> doors;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DoorsBean> getDoors() {
        return doors;
    }

    @Override
    public String toString() {
        return "DoorInfoBean{code=" + code + ", msg='" + msg + "', doors=" + doors + '}';
    }

    public static class DoorsBean {
        /**
         * Kept as the server's text and never parsed here.
         */
        private String dev_id;
        private String door_name;
        /**
         * 0 offline, 1 online.
         */
        private int online;
        /**
         * -1 extracting, 0 extracted, 1 to 4 failed.
         */
        private int face_state;

        public String getDev_id() {
            return dev_id;
        }

        public String getDoor_name() {
            return door_name;
        }

        public int getOnline() {
            return online;
        }

        public int getFace_state() {
            return face_state;
        }
    }
}
