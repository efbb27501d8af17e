/*
 * Describes one stored lock record for one phone number. LiteOrm maps it to the device_info table,
 * and it is serializable so it can be passed whole. DeviceInfoDao reads and sets id to choose the
 * row to update, and it matches records by dev_id, phone_num and lock_mac. Equality and hashing
 * look only at the lock identity and the phone, never at the row id.
 */
package com.landera.smartlife.database;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.Objects;

@Table("device_info")
public class DeviceInfo implements Serializable{
    // 声明主键，自增长
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;

    @Column("dev_id")
    private String dev_id;
    @Column("lock_mac")
    private String lock_mac;
    private String key_remark;
    @Column("phone_num")
    private String phone_num;
    private String lock_imei;
    private String lock_power;
    @Column("createtime")
    private String createtime;
    private String permissions;
    @Column("connect_mode")
    private int connect_mode;
    /**
     * 用户角色
     */
    @Column("user_role")
    private int user_role;

    public int getUser_role() {
        return user_role;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    public int getConnect_mode() {
        return connect_mode;
    }

    public void setConnect_mode(int connect_mode) {
        this.connect_mode = connect_mode;
    }

    public DeviceInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Fills only the values the caller supplies. lock_imei, lock_power, permissions and user_role
     * stay null or 0, and id stays 0.
     */
    public DeviceInfo(String dev_id, String lock_mac, String key_remark, String phone_num, String createtime, int connect_mode){
        this.dev_id = dev_id;
        this.lock_mac = lock_mac;
        this.key_remark = key_remark;
        this.phone_num = phone_num;
        this.createtime = createtime;
        this.connect_mode = connect_mode;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", dev_id='" + dev_id + '\'' +
                ", lock_mac='" + lock_mac + '\'' +
                ", key_remark='" + key_remark + '\'' +
                ", phone_num='" + phone_num + '\'' +
                ", lock_imei='" + lock_imei + '\'' +
                ", lock_power='" + lock_power + '\'' +
                ", createtime='" + createtime + '\'' +
                ", permissions='" + permissions + '\'' +
                ", connect_mode=" + connect_mode +
                ", user_role=" + user_role +
                '}';
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public void setLock_mac(String lock_mac) {
        this.lock_mac = lock_mac;
    }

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

    public String getLock_imei() {
        return lock_imei;
    }

    public void setLock_imei(String lock_imei) {
        this.lock_imei = lock_imei;
    }

    public String getLock_power() {
        return lock_power;
    }

    public void setLock_power(String lock_power) {
        this.lock_power = lock_power;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return Objects.equals(dev_id, that.dev_id) && Objects.equals(lock_mac, that.lock_mac) && Objects.equals
                (phone_num, that.phone_num) &&
                Objects.equals(lock_imei, that.lock_imei);
    }

    /**
     * Hashes the same four fields that equals compares, so equal records get equal hashes.
     * Objects.hash, like Objects.equals, needs API 19, which is why both methods require KitKat.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public int hashCode() {
        return Objects.hash(dev_id, lock_mac, phone_num, lock_imei);
    }

    /**
     * Fixed serialization version. An object written by one build reads back in another only while
     * this value and the field layout stay compatible.
     */
    public static final long serialVersionUID = 1L;
}
