/*
 * Describes an owner's community and its buildings in three nested levels. RoomOwerInfo carries a
 * code, a message and one OwerInfoBean. That bean holds organisation and community ids and a name,
 * plus a list of BuildingsBean. Each building holds an id, a name, a floor count and a room count.
 * All levels are mutable holders, and nothing checks that the counts are non-negative or that the
 * ids are set. Every level implements Serializable, which Java serialization needs for the whole
 * tree, including the List implementation stored in buildings.
 */
package com.landera.smartlife.bean;

import java.io.Serializable;
import java.util.List;

public class RoomOwerInfo implements Serializable{

    private int code;
    private String msg;
    /**
     * May be null when unset; toString then prints ower_info=null rather than failing.
     */
    private OwerInfoBean ower_info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public OwerInfoBean getOwer_info() {
        return ower_info;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOwer_info(OwerInfoBean ower_info) {
        this.ower_info = ower_info;
    }

    /**
     * Calls nest: this calls OwerInfoBean.toString, which calls List.toString, which calls
     * BuildingsBean.toString for each entry, so one call prints the whole tree; a fresh instance
     * gives RoomOwerInfo{code=0, msg='null', ower_info=null}.
     */
    @Override
    public String toString() {
        return "RoomOwerInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ower_info=" + ower_info +
                '}';
    }

    public static class OwerInfoBean implements Serializable {

        private String org_id;
        private String community_id;
        private String community_name;
        /**
         * Holds the same reference passed to setBuildings and hands it back from getBuildings, so
         * an edit to the list through either side changes this bean.
         */
        private List<BuildingsBean> buildings;

        public List<BuildingsBean> getBuildings() {
            return buildings;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public String getOrg_id() {
            return org_id;
        }

        public void setBuildings(List<BuildingsBean> buildings) {
            this.buildings = buildings;
        }

        public void setCommunity_id(String community_id) {
            this.community_id = community_id;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public void setOrg_id(String org_id) {
            this.org_id = org_id;
        }

        @Override
        public String toString() {
            return "OwerInfoBean{" +
                    "org_id='" + org_id + '\'' +
                    ", community_id='" + community_id + '\'' +
                    ", community_name='" + community_name + '\'' +
                    ", buildings=" + buildings +
                    '}';
        }

        public static class BuildingsBean implements Serializable {

            private String building_id;
            private String building_name;
            /**
             * Both counts are ints that default to 0, so a zero here cannot be told apart from a
             * count that was never set.
             */
            private int floor_count;
            private int room_count;

            public String getBuilding_id() {
                return building_id;
            }

            public String getBuilding_name() {
                return building_name;
            }

            public int getFloor_count() {
                return floor_count;
            }

            public int getRoom_count() {
                return room_count;
            }

            public void setBuilding_id(String building_id) {
                this.building_id = building_id;
            }

            public void setBuilding_name(String building_name) {
                this.building_name = building_name;
            }

            public void setFloor_count(int floor_count) {
                this.floor_count = floor_count;
            }

            public void setRoom_count(int room_count) {
                this.room_count = room_count;
            }

            @Override
            public String toString() {
                return "BuildingsBean{" +
                        "building_id='" + building_id + '\'' +
                        ", building_name='" + building_name + '\'' +
                        ", floor_count=" + floor_count +
                        ", room_count=" + room_count +
                        '}';
            }
        }
    }
}
