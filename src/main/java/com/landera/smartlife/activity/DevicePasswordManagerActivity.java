/*
 * Lists the passwords stored for one device, with pull-to-refresh and a delete action on each row.
 * The dev_id extra and the account phone number from the shared bean go into both requests.
 * passwordList loads the list and keeps it in passwordListBeanList as well as handing it to the
 * adapter; delPassword posts the chosen entry's password to remove it. Delete clicks index into
 * that kept list, and after a failed load the no-data panel is chosen from it. A successful delete
 * reloads the list from the server instead of editing it locally.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.DevicePasswordManagerAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.PasswordList;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.MyDialog;
import com.landera.smartlife.view.SwipeItemLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类用途：设备密码管理
 */
public class DevicePasswordManagerActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,DevicePasswordManagerAdapter.OnItemDeleteClickListener {
    private static final String TAG = "DevicePasswordManagerAc";
    //无数据时显示的LinearLayout
    private LinearLayout llShowNoData;
    //设备id
    private String dev_id;
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //recyclerView
    private RecyclerView recyclerView;
    //adapter
    private DevicePasswordManagerAdapter adapter;
    //dialog
    private MyDialog myDialog;
    //passwordListBean
    private List<PasswordList.PasswordListBean> passwordListBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_password_manager);
        initView();
        // Must be read before the first passwordList call below, which puts dev_id in the request;
        // initView does not need it.
        dev_id = getIntent().getStringExtra("dev_id");
        //创建Dialog
        myDialog = MyDialog.newInstance("正在请求中...");
        passwordList();
    }

    private void initView() {
        llShowNoData = findViewById(R.id.ll_show);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter starts with a null list until the first reply arrives.
        adapter = new DevicePasswordManagerAdapter(null,this);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayout.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
    }

    /**
     * Only the back button is handled here; it closes the screen.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped here when offline, because passwordList's own offline branch only
        // shows a toast and would leave it spinning.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }else {
            passwordList();
        }
    }

    private void passwordList() {
        // The request is skipped when offline; a caller that shows a spinner has to stop it
        // itself.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }else {
            //创建json数据的object存放传递给后台的参数
            JSONObject json = new JSONObject();
            try {
                // The body is {"dev_id": ..., "phone_num": ...}, with the phone number taken from
                // the shared account bean.
                json.put("dev_id", dev_id);
                json.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
                String jsonStr = json.toString();
                Log.i(TAG, "passwordList json: "+jsonStr);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);
                RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
                retrofitNetwork.passwordList(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PasswordList>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the previous list is kept, so the no-data panel
                                // appears only if nothing loaded before, e.g. when the very first
                                // load fails.
                                Log.e(TAG, "onError passwordList e: " + e.getMessage());
                                Toast.makeText(DevicePasswordManagerActivity.this, "获取密码列表失败", Toast.LENGTH_SHORT).show();
                                // Stops the spinner whether this load came from a pull or from
                                // onCreate.
                                swipeRefreshLayout.setRefreshing(false);
                                if (passwordListBeanList == null || passwordListBeanList.size() == 0){
                                    llShowNoData.setVisibility(View.VISIBLE);
                                }else {
                                    llShowNoData.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNext(PasswordList passwordList) {
                                Log.i(TAG, "onNext: passwordList: "+passwordList);
                                // The reply's list replaces the kept list even when the code is
                                // not 0, so a failed reply can empty the screen.
                                passwordListBeanList = passwordList.getPasswordList();
                                adapter.setPasswordListBeanList(passwordListBeanList);
                                swipeRefreshLayout.setRefreshing(false);
                                if (passwordList.getCode() != 0){
                                    Toast.makeText(DevicePasswordManagerActivity.this, "获取密码列表失败", Toast.LENGTH_SHORT).show();
                                }
                                // Null and empty lists are treated alike: the panel is shown along
                                // with a "暂无数据" toast.
                                if (passwordListBeanList == null || passwordListBeanList.size() == 0){
                                    llShowNoData.setVisibility(View.VISIBLE);
                                    Toast.makeText(DevicePasswordManagerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }else {
                                    llShowNoData.setVisibility(View.GONE);
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * item 删除
     * @param position
     */
    @Override
    public void onItemDeleteClickListener(int position) {
        // position indexes the kept list, which is the list onNext last handed to the adapter, so
        // it matches the row the user saw until the next reply.
        PasswordList.PasswordListBean passwordListBean = passwordListBeanList.get(position);
        delPassword(passwordListBean);
    }

    /**
     * 删除密码
     * @param passwordListBean
     */
    private void delPassword(final PasswordList.PasswordListBean passwordListBean) {
        // The progress dialog is shown only after the network check, so an offline delete shows
        // just the toast.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }else {
            //显示进度dialog
            myDialog.show(getFragmentManager(), "delete");

            //创建json数据的object存放传递给后台的参数
            JSONObject json = new JSONObject();
            try {
                json.put("dev_id", dev_id);
                json.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
                // The password value itself identifies which entry to remove; no row id or
                // position is sent.
                json.put("password", passwordListBean.getPassword());
                String jsonStr = json.toString();
                // Only dev_id is logged here, not the body that contains the password.
                Log.i(TAG, "delPassword: dev_id: "+dev_id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);
                RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
                retrofitNetwork.delPassword(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                myDialog.dismiss();
                                Toast.makeText(DevicePasswordManagerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                // Redraws the rows after a failed delete; the kept list has not
                                // changed.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNext(ResponseBody body) {
                                try {
                                    myDialog.dismiss();
                                    String result = body.string();
                                    Log.i(TAG, "onNext: delPassword: "+result);
                                    // showResult shows the reply and returns its code; only code 0
                                    // reloads the list, so for any other code the rows stay as
                                    // they were.
                                    int code = MyApplication.getmInstance().showResult(DevicePasswordManagerActivity.this, result, "请求成功,请触摸门锁*号键等待门锁响应");
                                    if (code == 0) {
                                        passwordList();
                                    }
                                } catch (IOException e) {
                                    // A body that cannot be read only logs the stack trace; the
                                    // dialog has already been dismissed by this point.
                                    e.printStackTrace();
                                }

                            }

                        });
            } catch (JSONException e) {

            }
        }
    }
}
