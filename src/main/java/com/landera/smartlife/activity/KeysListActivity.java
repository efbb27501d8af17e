/*
 * Lists the user's door-access devices and lets a tap on one either open a temporary-password
 * screen or send a remote unlock, depending on the "info" extra the screen was started with.
 * onCreate wires the views, builds the adapter over devicesBeanList, then requests device status,
 * and a pull refresh repeats that request. Both network calls build a JSON body from the
 * application's public bean, run the request on the io scheduler, deliver on the main thread and
 * dismiss the shared loading dialog in their callbacks. devicesBeanList is shared by the adapter
 * and the click handler, so a tap indexes the last fetched data. Server codes 103 (status) and 104
 * (unlock) reset the application and send the user to LoginActivity.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.KeyRecycleViewAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.DoorInfoBean;
import com.landera.smartlife.bean.GuestPasswordListBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.GridDividerItemDecoration;
import com.landera.smartlife.view.HeaderView;
import com.landera.smartlife.view.MyDialog;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KeysListActivity extends AppCompatActivity implements KeyRecycleViewAdapter.OnRoomItemClickListener {
    private static final String TAG = "KeysListActivity";
    private TextView tvKeyInfo;
    private RecyclerView frequently_use_recyclerView;
    private KeyRecycleViewAdapter adapter;
    private MyDialog myDialog;
    private Subscription deviceStatusSubscription;
    private Subscription unLockSubscription;
    private LinearLayout llUploadFace;
    private List<DoorInfoBean.DoorsBean> devicesBeanList;
    /**
     * Screen mode from the "info" extra, never null; it picks both the prompt text in showInfo and
     * what a tap does in onRoomItemClickListener.
     */
    private String info = "";
    private XRefreshView xRefreshView;
    /**
     * Set only by the pull-refresh listener; the reply handlers stop the refresh animation and
     * clear it only when it is true, so the first automatic fetch leaves the refresh view alone.
     */
    private boolean isFresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keys_list);
        // initView must run first: it creates devicesBeanList and finds the recycler view, both of
        // which initRecycler hands on.
        initView();
        initRecycler();
        // The first fetch starts before the refresh view is set up; its callbacks touch
        // xRefreshView only when isFresh is true, which nothing sets until the listener below
        // exists.
        getDeviceStatus();
        initXRefreshView();
    }

    private void initXRefreshView() {
        xRefreshView = findViewById(R.id.freshview);

        HeaderView headerView = new HeaderView(this);
        xRefreshView.setCustomHeaderView(headerView);
        // 设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // This overload only marks that a refresh is in progress; the fetch itself is
                // started from the no-argument onRefresh.
                isFresh = true;
                Log.e(TAG, "onRefresh: isPullDown:" + isPullDown);
            }

            @Override
            public void onRefresh() {//上拉或者下拉刷新
                super.onRefresh();
                getDeviceStatus();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // A reported move percent below 0.55, such as 0.3, stops the refresh, so a short
                // pull is treated as a cancel.
                if (headerMovePercent < 0.55) {
                    xRefreshView.stopRefresh();
                }

            }
        });
    }

    private void initView() {
        tvKeyInfo = findViewById(R.id.tv_key_info);
        frequently_use_recyclerView = findViewById(R.id.frequently_use_recyclerView);
        myDialog = MyDialog.newInstance("正在加载中...");
        llUploadFace = findViewById(R.id.ll_upload_face);
        devicesBeanList = new ArrayList<>();
        Intent intent = getIntent();
        // With no intent, info stays "" and showInfo is skipped, so the text view keeps its layout
        // text and taps on doors do nothing beyond the offline check.
        if (intent == null) {
            return;
        }
        // A missing extra becomes "" because switching on a null String throws
        // NullPointerException in showInfo and onRoomItemClickListener.
        info = intent.getStringExtra("info") == null ? "" : intent.getStringExtra("info");
        Log.i(TAG, "initView info: " + info);
        showInfo(info);

    }

    /**
     * Maps the two known modes to a prompt; any other value, including "", sets empty text.
     */
    private void showInfo(String info) {
        String str = "";
        switch (info) {
            case "reduce_resident_password": {
                str = "请点击门禁生成临时开门密码";
                break;
            }
            case "open_door": {
                str = "请点击门禁实现远程开门";
                break;
            }
            default:
                break;
        }
        tvKeyInfo.setText(str);
    }

    private void getDeviceStatus() {
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries phone_num and user_role from the application's public bean, for
            // example {"phone_num":…,"user_role":"0"}.
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("user_role", MyApplication.getmInstance().getPublicBean().getUser_role());
            String json = jsonObject.toString();
            Log.e(TAG, "getDeviceStatus: json: " + json);
            // Shown before subscribing; each of onError and onNext dismisses it.
            myDialog.show(getFragmentManager(), "loading");
            // The request runs on the io scheduler and callbacks arrive on the main thread, which
            // is required because they change views and the adapter.
            deviceStatusSubscription = retrofitNetwork.getDeviceStatus(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DoorInfoBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: " + e.getMessage());
                            myDialog.dismiss();
                            if (isFresh) {
                                xRefreshView.stopRefresh();
                                isFresh = false;
                            }
                            Toast.makeText(KeysListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(DoorInfoBean doorInfoBean) {
                            myDialog.dismiss();
                            // The list is cleared before the code is checked, so a reply with a
                            // nonzero code also empties the shown list, and the adapter is told.
                            devicesBeanList.clear();
                            adapter.notifyDataSetChanged();
                            Log.e(TAG, "onNext: doorInfoBean: " + doorInfoBean);
                            // The server message is shown first; for code 0 the branches below
                            // replace it, and for any nonzero code other than 103 it stays as the
                            // only feedback.
                            tvKeyInfo.setText(doorInfoBean.getMsg());
                            if (doorInfoBean.getCode() == 0) {
                                devicesBeanList.addAll(doorInfoBean.getDoors());
                                adapter.notifyDataSetChanged();
                                // An empty door list hides the upload-face panel and shows the
                                // no-keys text instead.
                                if (doorInfoBean.getDoors().size() == 0) {
                                    llUploadFace.setVisibility(View.GONE);
                                    tvKeyInfo.setVisibility(View.VISIBLE);
                                    tvKeyInfo.setText(R.string.current_no_keys);
                                    Toast.makeText(KeysListActivity.this, R.string.current_no_keys, Toast.LENGTH_SHORT).show();
                                } else {
                                    // i counts doors scanned. For a role other than "0", the first
                                    // door whose face_state is neither -1 nor 0 shows the
                                    // upload-face panel and breaks, leaving i below the door
                                    // count; e.g. with 3 doors and the second at state 1, i is 1
                                    // at the break. For role "0" no door breaks, so i reaches the
                                    // count.
                                    int i = 0;
                                    for (DoorInfoBean.DoorsBean bean : doorInfoBean.getDoors()) {
                                        int faceState = bean.getFace_state();
                                        if (!"0".equals(MyApplication.getmInstance().getPublicBean().getUser_role())) {//根据用户角色判断
                                            //根据服务器记录来判断是否已登记过人脸
                                            if (-1 != faceState && 0 != faceState) {
                                                llUploadFace.setVisibility(View.VISIBLE);
                                                tvKeyInfo.setVisibility(View.GONE);
                                                break;
                                            }
                                        }
                                        i++;
                                    }
                                    // True only when the loop ran to the end without breaking; the
                                    // prompt for the current mode then replaces the server
                                    // message.
                                    if (i >= doorInfoBean.getDoors().size()) {
                                        llUploadFace.setVisibility(View.GONE);
                                        tvKeyInfo.setVisibility(View.VISIBLE);
                                        showInfo(info);
                                    }
                                }
                            } else if (doorInfoBean.getCode() == 103) {
                                // Code 103 clears the application state and leaves for login; the
                                // return skips stopping the refresh since the screen is finishing.
                                MyApplication.getmInstance().reset();
                                Toast.makeText(KeysListActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(KeysListActivity.this, LoginActivity.class));
                                finish();
                                return;
                            }

                            // Reached for code 0 and for every nonzero code except 103.
                            if (isFresh) {
                                xRefreshView.stopRefresh();
                                isFresh = false;
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter receives devicesBeanList; getDeviceStatus changes that list in place and then
     * calls notifyDataSetChanged to update the display.
     */
    private void initRecycler() {
        adapter = new KeyRecycleViewAdapter(devicesBeanList);
        adapter.setOnRoomItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds a gray divider between rows of the vertical list.
        frequently_use_recyclerView.addItemDecoration(new GridDividerItemDecoration(LinearLayoutManager.VERTICAL, getResources().getColor(R.color.gray)));
        frequently_use_recyclerView.setLayoutManager(layoutManager);
        frequently_use_recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No reply reaches a destroyed screen
        if (deviceStatusSubscription != null) {
            deviceStatusSubscription.unsubscribe();
        }
        if (unLockSubscription != null) {
            unLockSubscription.unsubscribe();
        }
    }

    /**
     * Handles the back and upload-face buttons by view id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_upload_face:
                startActivity(new Intent(this, CollectFaceActivity.class));
                break;
        }
    }

    @Override
    public void onRoomItemClickListener(int position) {
        // position indexes devicesBeanList, so it must match the adapter's current rows.
        DoorInfoBean.DoorsBean devicesBean = devicesBeanList.get(position);
        Log.e(TAG, "onRoomItemClickListener: 点击开门: devicesBean: " + devicesBean);
        //设备离线
        if (devicesBean.getOnline() == 0) {
            Toast.makeText(this, "设备离线，不支持该功能", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (info) {
            case "reduce_resident_password": {
                // The record passed on carries only dev_id and door_name; this screen finishes
                // after starting TempPasswordActivity, so back does not return here.
                GuestPasswordListBean.RecordBean face = new GuestPasswordListBean.RecordBean();
                face.setDev_id(devicesBean.getDev_id());
                face.setDoor_name(devicesBean.getDoor_name());
                Intent intent = new Intent(KeysListActivity.this, TempPasswordActivity.class);
                intent.putExtra("bean", face);
                startActivity(intent);
                finish();
                break;
            }
            case "open_door": {
                // Checked before postUnLock so no loading dialog is shown when offline.
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                postUnLock(devicesBean);
                break;
            }
            // For "" or any unknown mode a tap on an online door has no effect.
            default:
                break;
        }
    }

    /**
     * Sends phone_num and dev_id to the unlock endpoint and parses the raw reply body by hand
     * rather than into a bean.
     */
    private void postUnLock(DoorInfoBean.DoorsBean devicesBean) {
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("dev_id", devicesBean.getDev_id());
            String json = jsonObject.toString();
            Log.e(TAG, "onRoomItemClickListener: json " + json);
            myDialog.show(getFragmentManager(), "loading");
            // observeOn comes before subscribeOn here, but in RxJava subscribeOn affects the
            // source wherever it is placed, so the request still runs on io and the callbacks on
            // the main thread.
            unLockSubscription = retrofitNetwork.postUnLock(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            myDialog.dismiss();
                            Log.e(TAG, "onError: " + e.getMessage());
                            Toast.makeText(KeysListActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // Dismissed first inside the try so the dialog closes even if
                                // reading or parsing the body throws below.
                                myDialog.dismiss();
                                // The body can be read only once, so the result string is kept and
                                // parsed from it.
                                String result = responseBody.string();
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                String msg = json.getString("msg");
                                // msg arrives URL-encoded and is decoded as UTF-8 before it is
                                // logged or shown.
                                msg = URLDecoder.decode(msg, "utf-8");
                                Log.e(TAG, "onNext postUnLock code: " + code + ",msg: " + msg);
                                if (code == 0) {
                                    Toast.makeText(KeysListActivity.this, "开门成功", Toast.LENGTH_SHORT).show();
                                } else if (code == 104) {
                                    MyApplication.getmInstance().reset();
                                    Toast.makeText(KeysListActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(KeysListActivity.this, LoginActivity.class));
                                    finish();
                                    return;
                                } else {
                                    Toast.makeText(KeysListActivity.this, "开门失败," + msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
