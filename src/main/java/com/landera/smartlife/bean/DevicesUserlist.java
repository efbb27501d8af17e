/*
 * Holds a reply with an int code, a msg text and a list of UsersBean entries, each describing one
 * device authorisation: the operation, the device, the acting and authorised phone numbers, a
 * forever flag, a validity window and a remark. A UsersBean can be built empty and filled through
 * setters, or filled in one step through its eight-argument constructor. toString on both classes
 * prints every field for logging.
 */
package com.landera.smartlife.bean;

import java.util.List;

public class DevicesUserlist {
    private int code;
    private String msg;
    /**
     * Null until setUsers is called, and toString then prints users=null.
     */
    private List<UsersBean> users;

    @Override
    public String toString() {
        return "DevicesUserlist{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", users=" + users +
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

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * Static nested class, so it can be created without a DevicesUserlist instance.
     */
    public static class UsersBean {
        private int op;//操作类型
        private String dev_id;//设备编号
        private String user_mobile;//执行操作用户的手机号码
        private String phone_num;//授权的手机号码
        private int forever;//是否为永久授权
        private String starttime;//有效期开始时间
        private String endtime;//有效期结束时间
        private String user_remark; //授权名称

        @Override
        public String toString() {
            return "UsersBean{" +
                    "op=" + op +
                    ", dev_id='" + dev_id + '\'' +
                    ", user_mobile='" + user_mobile + '\'' +
                    ", phone_num='" + phone_num + '\'' +
                    ", forever=" + forever +
                    ", starttime='" + starttime + '\'' +
                    ", endtime='" + endtime + '\'' +
                    ", user_remark='" + user_remark + '\'' +
                    '}';
        }

        /**
         * Leaves the ints at 0 and the strings null, ready to be filled through setters.
         */
        public UsersBean() {
        }

        /**
         * Arguments follow the field declaration order. The two ints come first (op) and fifth
         * (forever), so swapping them still compiles.
         */
        public UsersBean(int op, String dev_id, String user_mobile, String phone_num, int forever, String starttime, String endtime, String user_remark) {
            this.op = op;
            this.dev_id = dev_id;
            this.user_mobile = user_mobile;
            this.phone_num = phone_num;
            this.forever = forever;
            this.starttime = starttime;
            this.endtime = endtime;
            this.user_remark = user_remark;
        }

        public int getOp() {
            return op;
        }

        public void setOp(int op) {
            this.op = op;
        }

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public String getUser_remark() {
            return user_remark;
        }

        public void setUser_remark(String user_remark) {
            this.user_remark = user_remark;
        }

        public String getPhone_num() {
            return phone_num;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public int getForever() {
            return forever;
        }

        public void setForever(int forever) {
            this.forever = forever;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
