/*
 * Applies lock-record rules on top of DatabaseManager. An insert becomes an update when a row with
 * the same dev_id and phone_num already exists. Lookups and deletions filter by dev_id, phone_num
 * or lock_mac. Matches on two fields query one column in SQL and filter the other in Java.
 */
package com.landera.smartlife.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {

    private DeviceInfoDao(){}

    private static DeviceInfoDao deviceInfoDao;

    public static DeviceInfoDao getDeviceInfoDao() {

        if (deviceInfoDao == null){
            synchronized (DeviceInfoDao.class){
                if (deviceInfoDao == null){
                    deviceInfoDao = new DeviceInfoDao();
                }
            }
        }
        return deviceInfoDao;
    }

    /**
     * When rows with this dev_id and phone_num exist, info takes each row's id in turn and
     * overwrites that row. If two rows match, both end up holding the same data, and the method
     * returns the last update's result. When no row matches, it returns what insert returns.
     */
    public long insertOne(DeviceInfo info){
        long result;

        List<DeviceInfo> infoList = queryByDevIdAndPhone
                (info.getDev_id(), info.getPhone_num());
        if (infoList != null && infoList.size() > 0){
            // 已经存在，进行更新

            result = -1 ;
            for(DeviceInfo deviceInfoThat:infoList){
                info.setId(deviceInfoThat.getId());
                result = DatabaseManager.getInstance().update(info);
                Log.i("Device", "数据库更新操作: update：  " + result);
            }

        }else {
            result = DatabaseManager.getInstance().insert(info);
            Log.i("Device", "数据库新增操作: insert：  " + result);
        }
        return result;
    }

    /**
     * phone must not be null. Rows are first fetched by dev_id and then kept only when their
     * phone_num equals phone, so an empty list means no match.
     */
    private List<DeviceInfo> queryByDevIdAndPhone(String id, String phone){
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        List<DeviceInfo> infoList = queryByDev_id(id);
        for (DeviceInfo deviceInfo:infoList){
            if (phone.equals(deviceInfo.getPhone_num())){
                deviceInfoList.add(deviceInfo);
            }
        }
        return deviceInfoList;
    }

    /**
     * Each element goes through the upsert rule separately. A second element with the same dev_id
     * and phone as an earlier one updates the row that the earlier one created.
     */
    public void insertAll(List<DeviceInfo> list){
        for (DeviceInfo info:list){
            insertOne(info);
        }
    }


    public List<DeviceInfo> queryByDev_id(String id){
        return DatabaseManager.getInstance().getQueryByWhere(DeviceInfo.class , "dev_id", new String[]{id});
    }

    public void deleteByPhone(String phone){
        // Loads every row with this phone and then deletes those objects. When the query finds no
        // rows, nothing is deleted.
        List<DeviceInfo> infoList = DatabaseManager.getInstance().getQueryByWhere(DeviceInfo.class , "phone_num", new String[]{phone});
        if (infoList != null && infoList.size() > 0){
            DatabaseManager.getInstance().deleteList(infoList);
        }
    }

    public List<DeviceInfo> queryByPhone(String phone){
        return DatabaseManager.getInstance().getQueryByWhere(DeviceInfo.class , "phone_num", new String[]{phone});
    }

    public void deleteByDevId(String dev_id){
        List<DeviceInfo> infoList = DatabaseManager.getInstance().getQueryByWhere(DeviceInfo.class , "dev_id", new String[]{dev_id});
        if (infoList != null && infoList.size() > 0){
            DatabaseManager.getInstance().deleteList(infoList);
        }
    }

    public List<DeviceInfo> queryByMACAndPhone(String mac, String phoneNum) {
        List<DeviceInfo> infoList = DatabaseManager.getInstance().getQueryByWhere(DeviceInfo.class , "lock_mac", new String[]{mac});
        List<DeviceInfo> result = new ArrayList<>();
        if (infoList != null && infoList.size() > 0){
            for (int i = 0; i < infoList.size(); i++){
                if (infoList.get(i).getPhone_num().equals(phoneNum)){
                    result.add(infoList.get(i));
                }
            }
        }
        return result;
    }
}
