/*
 * Lists the door locks cached on the device for the current user's phone number and opens the lock
 * detail screen for the one tapped. The list is read once from DeviceInfoDao in onCreate and
 * served to an inline RecyclerView adapter. Each row shows the lock's remark and MAC address. Its
 * click handler hands the whole DeviceInfo to DeviceDetailActivity as the "deviceInfo" extra.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.database.DeviceInfoDao;

import java.util.List;

/**
 * 智能门锁列表：本机缓存的当前用户的门锁，点一把进入门锁详情
 */
public class DevicesListActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and not reloaded here, so locks cached while the screen is open
     * appear only after it is reopened.
     */
    private List<DeviceInfo> deviceInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_list);
        deviceInfoList = DeviceInfoDao.getDeviceInfoDao().queryByPhone(MyApplication.getmInstance().getPublicBean().getPhone_num());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder is an empty anonymous subclass because each bind looks up its views
                // by id instead of caching them.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final DeviceInfo deviceInfo = deviceInfoList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_device_name)).setText(deviceInfo.getKey_remark());
                ((TextView) holder.itemView.findViewById(R.id.tv_lock_mac)).setText(deviceInfo.getLock_mac());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DevicesListActivity.this, DeviceDetailActivity.class);
                        // The record goes in the Intent under the "deviceInfo" key, and
                        // DeviceDetailActivity must read it by that same key.
                        intent.putExtra("deviceInfo", deviceInfo);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return deviceInfoList.size();
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
