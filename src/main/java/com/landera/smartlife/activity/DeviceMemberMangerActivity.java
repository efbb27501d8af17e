/*
 * Shows the users bound to one device in a pull-to-refresh list and lets a row be deleted. The
 * device arrives as a serialized DeviceInfo extra; userList posts its dev_id as JSON, hands the
 * reply's users to the adapter, and uses the result to choose between the no-data panel and the
 * alert text. A delete click looks up that row's UsersBean, and setUser posts it back with the
 * device's id and phone number. Any reply that can be read starts a fresh userList load, so the
 * screen is rebuilt from the server instead of the adapter being edited locally.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.DeviceMemberAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.DevicesUserlist;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.database.DeviceInfoDao;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.view.MyDialog;
import com.landera.smartlife.view.SwipeItemLayout;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类用途：设备用户管理Activity
 */

public class DeviceMemberMangerActivity extends AppCompatActivity implements DeviceMemberAdapter.OnItemDeleteClickListener
        , SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DeviceMemberMangerActiv";
    /**
     * Alert text shown above a non-empty list; it is hidden whenever the no-data panel is visible.
     */
    private TextView tvAlert;
    private LinearLayout llShowNoData;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    //设备对象
    private DeviceInfo deviceInfo;
    //适配器
    private DeviceMemberAdapter deviceMemberAdapter;
    //进度dialog
    private MyDialog myDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_member_manger);
        initView();
        // Must be read before userList runs below, because that request and any later delete take
        // dev_id and the phone number from this object.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        // Created once so that setUser shows and dismisses the same dialog for every delete.
        myDialog = MyDialog.newInstance("正在请求中...");
        userList();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up the list, its adapter and the refresh listener; the adapter starts with a null list
     * and gets data only when the first userList reply arrives.
     */
    private void initView() {
        tvAlert = findViewById(R.id.tv_alert);
        llShowNoData = findViewById(R.id.ll_show);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        //设置manager
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //设置适配器
        deviceMemberAdapter = new DeviceMemberAdapter(null);
        recyclerView.setAdapter(deviceMemberAdapter);
        //设置监听器
        deviceMemberAdapter.setOnItemDeleteClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Back closes the screen; the add button opens the invite screen and passes this device's
     * dev_id as the "dev_id" extra.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_member_add:
                Intent iAdd = new Intent(this, DeviceInvateUserActivity.class);
                iAdd.putExtra("dev_id", deviceInfo.getDev_id());
                startActivity(iAdd);
                break;
        }
    }

    /**
     * 设备用户列表 item 删除
     *
     * @param position
     */
    @Override
    public void onItemDeleteClickListener(int position) {
        // position indexes the adapter's current list, so it only matches the row the user saw
        // until the next userList reply replaces that list.
        DevicesUserlist.UsersBean usersBean = (DevicesUserlist.UsersBean) deviceMemberAdapter.getUsersBeanList().get(position);
        setUser(usersBean);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        userList();
    }

    /**
     * 设备用户列表
     */
    private void userList() {
        // Posts {"dev_id": <id>} and shows the reply; the request runs on the io scheduler and the
        // callbacks on the main thread, so the handlers below can touch views directly.
        final RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        //创建json数据的object存放传递给后台的参数
        JSONObject json = new JSONObject();
        try {
            //dev_id
            json.put("dev_id", deviceInfo.getDev_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = json.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);
        retrofitNetwork.userlist(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DevicesUserlist>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the adapter keeps its previous list, and the panel is chosen
                        // from that old list, so a failed refresh of a non-empty list still shows
                        // the rows.
                        Log.e(TAG, "onError userList e: " + e.getMessage());
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                        //显示控件
                        if (deviceMemberAdapter.getUsersBeanList() == null || deviceMemberAdapter.getUsersBeanList().size() == 0) {
                            llShowNoData.setVisibility(View.VISIBLE);
                            tvAlert.setVisibility(View.GONE);
                        } else {
                            llShowNoData.setVisibility(View.GONE);
                            tvAlert.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(DevicesUserlist devicesUserlist) {
                        Log.i(TAG, "onNext userList: " + devicesUserlist);
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // The users are shown even when the code is not 0; for a non-zero code the
                        // server message is only added as a toast.
                        deviceMemberAdapter.setUsersBeanList(devicesUserlist.getUsers());
                        if (devicesUserlist.getCode() != 0) {
                            Toast.makeText(DeviceMemberMangerActivity.this, devicesUserlist.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        //显示控件
                        if (devicesUserlist.getUsers() == null || devicesUserlist.getUsers().size() == 0) {
                            // A null or empty users list, e.g. a device with no members, brings up
                            // the no-data panel and a "暂无数据" toast.
                            Toast.makeText(DeviceMemberMangerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            llShowNoData.setVisibility(View.VISIBLE);
                            tvAlert.setVisibility(View.GONE);
                        } else {
                            llShowNoData.setVisibility(View.GONE);
                            tvAlert.setVisibility(View.VISIBLE);
                        }
                    }
                });
        try {
            json.put("dev_id", deviceInfo.getDev_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户
     *
     * @param usersBean
     */
    private void setUser(final DevicesUserlist.UsersBean usersBean) {
        //显示进度dialog
        myDialog.show(getFragmentManager(), "delete");
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        // msgbody is the same object the adapter's list holds, so the fields set below also change
        // that row's bean before it is sent.
        final DevicesUserlist.UsersBean msgbody = usersBean;
        msgbody.setDev_id(deviceInfo.getDev_id());
        // The op value 3 is sent as-is in the request body.
        msgbody.setOp(3);
        // The phone number sent is the device's phone number, not the row's; a successful delete
        // removes the local records of the removed user's phone (user_mobile).
        msgbody.setPhone_num(deviceInfo.getPhone_num());
        // Gson serialises every field of the bean, including the overrides above, as the JSON
        // request body.
        Gson gson = new Gson();
        String json = gson.toJson(msgbody, DevicesUserlist.UsersBean.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        Log.i(TAG, "deleteUser json: " + json);
        retrofitNetwork.setUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed first on both paths so it never stays up after a
                        // reply; notifyDataSetChanged then redraws the unchanged rows.
                        myDialog.dismiss();
                        Log.e(TAG, "onError deleteUser e: " + e.getMessage());
                        deviceMemberAdapter.notifyDataSetChanged();
                        Toast.makeText(DeviceMemberMangerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            myDialog.dismiss();
                            String result = responseBody.string();
                            Log.i(TAG, "onNext addUser: " + result);
                            // showResult receives the raw reply and a success text and returns the
                            // reply's code, which decides the local cleanup below.
                            int code = MyApplication.getmInstance().showResult(DeviceMemberMangerActivity.this, result, "请求成功,请触摸门锁*号键等待门锁响应");
                            if (code == 0) {
                                // Runs only for code 0, so a rejected delete leaves the local
                                // DeviceInfo table untouched.
                                DeviceInfoDao.getDeviceInfoDao().deleteByPhone(msgbody.getUser_mobile());
                            }
                            // The list is reloaded whatever the code, so after any readable reply
                            // the rows come from the server again.
                            userList();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Reading the body failed, so the list is not reloaded here.
                            Toast.makeText(DeviceMemberMangerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
