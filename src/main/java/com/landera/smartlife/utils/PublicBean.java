/*
 * Keeps a user's profile and community details, backing each value with Android SharedPreferences
 * so it outlives the object. Most setters store the value in its field and pass it to saveInfo.
 * saveInfo commits it synchronously into a private preferences file named after the key. Getters
 * return the field when it is non-null and otherwise read the stored value through getInfo, which
 * yields "0" for a missing key. A fresh instance therefore sees what an earlier instance saved.
 * Only getPhone_num keeps the loaded value in its field.
 */
package com.landera.smartlife.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.landera.smartlife.app.MyApplication;

import java.io.Serializable;

/*
 * 基础信息
 * */
@Keep
public class PublicBean implements Serializable {
    private static final String TAG = "PublicBean";

    /**
     * Like the fields below, a non-null value here takes precedence over the stored copy; while it
     * is null, the getter reads storage.
     */
    private String phone_num;//电话号


    public static  final String aesKey = "YOUR_AES_KEY_16B";
    public static  final String appkey = "YOUR_APP_KEY";//appkey
    public static  final String secrekey = "YOUR_SECRET_KEY";//secrekey
    private String org_id;//组织id
    private String community_id;//小区id
    private String community_name;//小区名称
    private String room_id;//房间id
    private String nickName;//用户昵称
    private String address;//用户地址
    private String password;//密码
    private String user_role;//用户权限
    private String user_id;//用户id
    private String building_name;//楼栋
    private String room_num;//房间号
    private String user_state;//用户状态
    private String owner_phone_num;//服务热线
    private String token;//接口token
    private String floor_num;//楼号
    private String  loginYZXState;//登录状态

    private String doorInfoBeanJson;
    /**
     * The field is checked first, but setDoorInfoBeanJson writes only to storage, so the value
     * normally comes from getInfo.
     */
    public String getDoorInfoBeanJson() {
        if(doorInfoBeanJson==null){
            return getInfo("doorInfoBeanJson");
        }else{
            return doorInfoBeanJson;
        }
    }

    /**
     * Persists under key "doorInfoBeanJson" without assigning the field, so the next
     * getDoorInfoBeanJson call reads it back from storage.
     */
    public void setDoorInfoBeanJson(String doorInfoBeanJson) {
        saveInfo("doorInfoBeanJson", doorInfoBeanJson);
    }
    public String getLoginYZXState() {
        if(loginYZXState==null){
            return getInfo("loginYZXState");
        }else{
            return loginYZXState;
        }
    }

    /**
     * The field is set before saving, so this instance returns the new value even if it is later
     * read without storage.
     */
    public void setLoginYZXState(String loginYZXState) {
        this.loginYZXState = loginYZXState;
        saveInfo("loginYZXState", loginYZXState);
    }

    public String getFloor_num() {
        if(floor_num==null){
            return getInfo("floor_num");
        }else{
            return floor_num;
        }
    }

    public void setFloor_num(String floor_num) {
        this.floor_num=floor_num;
        saveInfo("floor_num", floor_num);
    }

    /**
     * Example: with no token ever saved and the field null, this returns "0" rather than null.
     */
    public String getToken() {
        if(token==null){
            return getInfo("token");
        }else{
            return token;
        }
    }

    public void setToken(String token) {
        this.token=token;
        saveInfo("token", token);
    }

    public String getCommunity_name() {
        if(community_name==null){
            return getInfo("community_name");
        }else{
            return community_name;
        }
    }

    public void setCommunity_name(String community_name) {
        this.community_name=community_name;
        saveInfo("community_name", community_name);
    }

    public String getBuilding_name() {
        if(building_name==null){
            return getInfo("building_name");
        }else{
            return building_name;
        }
    }

    public void setBuilding_name(String building_name) {
        this.building_name=building_name;
        saveInfo("building_name", building_name);
    }

    public String getRoom_num() {
        if(room_num==null){
            return getInfo("room_num");
        }else{
            return room_num;
        }
    }

    public void setRoom_num(String room_num) {
        this.room_num=room_num;
        saveInfo("room_num", room_num);
    }

    public String getUser_id() {
        if(user_id==null){
            return getInfo("user_id");
        }else{
            return user_id;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id=user_id;
        saveInfo("user_id", user_id);
    }

    public String getNickName() {
        if(nickName==null){
            return getInfo("nickName");
        }else{
            return nickName;
        }
    }

    public void setNickName(String nickName) {
        this.nickName=nickName;
        saveInfo("nickName", nickName);
    }

    public String getAddress() {
        if(address==null){
            return getInfo("address");
        }else{
            return address;
        }
    }

    public void setAddress(String address) {
        this.address=address;
        saveInfo("address", address);
    }
    // 保存数据的方法，每个键单独存放在同名的SharedPreferences文件中
    private void saveInfo(String title, String content) {

        // Each key gets its own preferences file with the same name as the key, so a value is only
        // readable by passing the identical string to getInfo.
        SharedPreferences sp = MyApplication.getmInstance().getSharedPreferences(title, Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = sp.edit();
        // Passing null to putString removes the key, so setting a value to null makes a later
        // getInfo return "0".
        editor.putString(title,content);
        // 提交修改
        editor.commit();
    }

    // 读取数据的方法，未保存时返回"0"
    private String getInfo(String title) {
        // Opens the same per-key file that saveInfo wrote, so the key string must match exactly
        // between the setter and the getter.
        SharedPreferences sp = MyApplication.getmInstance().getSharedPreferences(title, Context.MODE_PRIVATE);
        // 读取数据
        String content = sp.getString(title, "0");
        return content;
    }


    public  String getPassword() {
        if(password==null){
            return getInfo("password");
        }else{
            return password;
        }
    }

    public  void setPassword(String password) {
        this.password= password;
        saveInfo("password", password);
    }

    public String getUser_role() {
        if(user_role==null){
            return getInfo("user_role");
        }else{
            return user_role;
        }
    }

    public void setUser_role(String user_role) {
        this.user_role=user_role;
        saveInfo("user_role", user_role);
    }

    public String getOwner_phone_num() {

        if(owner_phone_num==null){
            return getInfo("owner_phone_num");
        }else{
            return owner_phone_num;
        }
    }

    public void setOwner_phone_num(String owner_phone_num) {
        this.owner_phone_num=owner_phone_num;
        saveInfo("owner_phone_num", owner_phone_num);
    }

    public void setUser_state(String user_state) {
        this.user_state = user_state;
        saveInfo("user_state", user_state);
    }

    public String getUser_state() {
        if(user_state==null){
            return getInfo("user_state");
        }else{
            return user_state;
        }
    }

    /**
     * Unlike the other getters, the value read from storage is kept in the field, so later calls
     * skip SharedPreferences even if another instance saves a new number.
     */
    public String getPhone_num() {
        if(phone_num==null){
            phone_num=getInfo("phone_num");
        }
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
        saveInfo("phone_num", phone_num);
    }

    public String getOrg_id() {
        if(org_id==null){
            return getInfo("org_id");
        }else{
            return org_id;
        }
    }

    public void setOrg_id(String org_id) {
        // Null or empty ids become "0", the same value getInfo returns for a missing key, so "no
        // organisation" reads the same either way.
        if(org_id==null||org_id.equals("")){
            org_id="0";
        }
        this.org_id = org_id;
        saveInfo("org_id", org_id);
    }

    public String getCommunity_id() {
        if(community_id==null){
            return getInfo("community_id");
        }else{
            return community_id;
        }
    }

    public void setCommunity_id(String community_id) {
        // Same normalisation as setOrg_id: after setCommunity_id("") both the field and the stored
        // value are "0".
        if(community_id==null||community_id.equals("")){
            community_id="0";
        }
        this.community_id = community_id;
        saveInfo("community_id", community_id);
    }

    public String getRoom_id() {

        if(room_id==null){
            return getInfo("room_id");
        }else{
            return room_id;
        }
    }

    public void setRoom_id(String room_id) {
        // Comparing via "".equals avoids calling a method on a null room_id; null was already
        // handled by the first check.
        if(room_id==null||"".equals(room_id)){
            room_id="0";
        }
        this.room_id = room_id;
        saveInfo("room_id", room_id);
    }
    @Override
    public String toString() {
        // Reads the raw fields, not the getters, so values that exist only in storage appear as
        // null here. Example: a new instance whose token and room_id were saved earlier prints
        // room_id='null'. The text does not include the token or password.
        return "PublicBean{" +
                "user_info='" + ", phone_num='" + phone_num + '\''+
                ", org_id='" + org_id + '\'' +
                ", community_id='" + community_id + '\'' +
                ", room_id='" + room_id + '\'' +
                ", nickName='" + nickName + '\'' +
                ", address='" + address + '\'' +
                ", user_role='" + user_role + '\'' +
                ", user_state='" + user_state + '\'' +
                ", owner_phone_num='" + owner_phone_num + '\'' +
                '}';
    }
}
