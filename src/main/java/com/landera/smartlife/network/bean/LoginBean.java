/*
 * Carries the result of a login: code, message, user role and user state as ints, and a
 * UserInfoBean. That bean holds building, nickname, organisation, community and room fields plus a
 * list of DevicesBean, each naming a door id, device id and door name. All three levels implement
 * Serializable, so a filled LoginBean can be serialized whole if the device list's own
 * implementation is serializable too. The classes are mutable holders with no checks; ints default
 * to 0 and references to null.
 */
package com.landera.smartlife.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field makes older serialized LoginBean data fail to deserialize.
 */
public class LoginBean implements Serializable{

    private int code;
    private String msg;
    /**
     * Role and state are plain ints with no constants defined here, so 0 also stands for never
     * set.
     */
    private int user_role;
    private int user_state;
    /**
     * This nested UserInfoBean is a different class from UserRegistInfo.UserInfoBean in the bean
     * package; an import must pick the right one.
     */
    private UserInfoBean user_info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public int getUser_role() {
        return user_role;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", user_role=" + user_role +
                ", user_state=" + user_state +
                ", user_info=" + user_info +
                '}';
    }


    /**
     * Static nested, so it can be serialized on its own; a non-static inner class would carry a
     * hidden reference to the enclosing LoginBean.
     */
    public  static class UserInfoBean implements Serializable{

        private String building_name;
        private String nick_name;
        private String org_id;
        private String org_name;
        private String community_id;
        private String community_name;
        /**
         * room_num is a String, so a value such as "0801" keeps its leading zero, which an int
         * field would drop.
         */
        private String room_num;

        /**
         * Stored and returned by reference; it is null until setDevices runs.
         */
        private List<DevicesBean> devices;

        public String getBuilding_name() {
            return building_name;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public List<DevicesBean> getDevices() {
            return devices;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getOrg_id() {
            return org_id;
        }

        public String getOrg_name() {
            return org_name;
        }

        public String getRoom_num() {
            return room_num;
        }

        public void setBuilding_name(String building_name) {
            this.building_name = building_name;
        }

        public void setCommunity_id(String community_id) {
            this.community_id = community_id;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public void setDevices(List<DevicesBean> devices) {
            this.devices = devices;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setOrg_id(String org_id) {
            this.org_id = org_id;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public void setRoom_num(String room_num) {
            this.room_num = room_num;
        }

        /**
         * Prints devices through List.toString, e.g. devices=[DevicesBean{door_id='1',
         * door_name='A', dev_id='x'}], or devices=null when unset.
         */
        @Override
        public String toString() {
            return "UserInfoBean{" +
                    "building_name='" + building_name + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", org_id='" + org_id + '\'' +
                    ", org_name='" + org_name + '\'' +
                    ", community_id='" + community_id + '\'' +
                    ", community_name='" + community_name + '\'' +
                    ", room_num='" + room_num + '\'' +
                    ", devices=" + devices +
                    '}';
        }

        public static class DevicesBean implements Serializable{
            private String door_id;
            private String dev_id;
            private String door_name;

            public String getDev_id() {
                return dev_id;
            }

            public String getDoor_id() {
                return door_id;
            }

            public String getDoor_name() {
                return door_name;
            }

            public void setDev_id(String dev_id) {
                this.dev_id = dev_id;
            }

            public void setDoor_id(String door_id) {
                this.door_id = door_id;
            }

            public void setDoor_name(String door_name) {
                this.door_name = door_name;
            }

            /**
             * Output order differs from declaration order: door_name is printed before dev_id.
             */
            @Override
            public String toString() {
                return "DevicesBean{" +
                        "door_id='" + door_id + '\'' +
                        ", door_name='" + door_name + '\'' +
                        ", dev_id='" + dev_id + '\'' +
                        '}';
            }
        }
    }
}
