/*
 * Collects the data for a registration request: a phone number, a community id, a target building
 * id, floor and room, and a nested UserInfoBean. The nested bean holds the person's names, ids,
 * sex, age, job and both password entries. Neither class implements Serializable, unlike the other
 * holders in this package. UserInfoBean can be built empty and filled by setters, or filled at
 * once through its nine-argument constructor. Nothing here compares password with
 * confirm_password.
 */
package com.landera.smartlife.bean;

public class UserRegistInfo {
    private String phone_num;
    private String community_id;
    private String target_building_id;
    /**
     * target_floor and target_room default to 0, so an unset floor or room looks the same as an
     * explicit 0.
     */
    private int target_floor;
    private int target_room;
    private UserInfoBean user_info;

    /**
     * Package-private, unlike every other getter here: only code in com.landera.smartlife.bean can
     * read community_id, while setCommunity_id is public.
     */
    String getCommunity_id() {
        return community_id;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getTarget_building_id() {
        return target_building_id;
    }

    public int getTarget_floor() {
        return target_floor;
    }

    public int getTarget_room() {
        return target_room;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setTarget_building_id(String target_building_id) {
        this.target_building_id = target_building_id;
    }

    public void setTarget_floor(int target_floor) {
        this.target_floor = target_floor;
    }

    public void setTarget_room(int target_room) {
        this.target_room = target_room;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    /**
     * Includes user_info through its own toString, which prints both password fields in plain
     * text.
     */
    @Override
    public String toString() {
        return "UserRegistInfo{" +
                "phone_num='" + phone_num + '\'' +
                ", community_id='" + community_id + '\'' +
                ", target_building_id='" + target_building_id + '\'' +
                ", target_floor=" + target_floor +
                ", target_room=" + target_room +
                ", user_info=" + user_info +
                '}';
    }


    public static class UserInfoBean {
        private String user_name;
        private String nick_name;
        /**
         * A separate field from the outer phone_num; setting one does not update the other.
         */
        private String phone_num;
        private String user_id;
        /**
         * sex is an int while age is a String; the code defines no mapping for sex values.
         */
        private int sex;
        private String age;
        private String job;
        private String password;
        private String confirm_password;

        /**
         * Needed for setter-based filling: once the nine-argument constructor is declared, Java no
         * longer supplies an implicit no-argument one. This leaves every reference null and sex at
         * 0.
         */
        public UserInfoBean() {
        }

        /**
         * Arguments are positional and eight of them are Strings, so swapping two, such as
         * password and confirm_password or user_name and nick_name, still compiles.
         */
        public UserInfoBean(String user_name, String nick_name, String phone_num, String user_id, int sex, String age, String job, String password, String confirm_password) {
            this.user_name = user_name;
            this.nick_name = nick_name;
            this.phone_num = phone_num;
            this.user_id = user_id;
            this.sex = sex;
            this.age = age;
            this.job = job;
            this.password = password;
            this.confirm_password = confirm_password;
        }

        public String getAge() {
            return age;
        }

        public String getConfirm_password() {
            return confirm_password;
        }

        public String getJob() {
            return job;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone_num() {
            return phone_num;
        }

        public int getSex() {
            return sex;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setConfirm_password(String confirm_password) {
            this.confirm_password = confirm_password;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        @Override
        public String toString() {
            return "UserInfoBean{" +
                    "user_name='" + user_name + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", phone_num='" + phone_num + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", sex=" + sex +
                    ", age='" + age + '\'' +
                    ", job='" + job + '\'' +
                    ", password='" + password + '\'' +
                    ", confirm_password='" + confirm_password + '\'' +
                    '}';
        }
    }
}
