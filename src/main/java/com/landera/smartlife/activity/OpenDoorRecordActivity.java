/*
 * Lists the user's door-unlock records page by page, with pull-down to reload from page 1 and
 * pull-up to fetch the next page. currentPager holds the page number: the XRefreshView listener
 * resets or increments it and then calls getUnlockLogs, which sends it with the phone number and
 * user role from the application's shared bean. Replies are merged into unlockLogBeanList, the
 * list the adapter was built with, and every reply or error dismisses the loading dialog and stops
 * both refresh indicators. A failed page rolls the counter back, an empty page marks loading
 * complete, and code 103 resets the app and opens login.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.OpenDoorRecordAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.OpenDoorRecordBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.view.HeaderView;
import com.landera.smartlife.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenDoorRecordActivity extends AppCompatActivity {

    private static final String TAG = "OpenDoorRecordActivity";
    private RecyclerView openDoorRecordRecyclerView;
    /**
     * Handed to the adapter at construction and afterwards only changed in place, by clear and
     * addAll, followed by notifyDataSetChanged.
     */
    private List<OpenDoorRecordBean.UnlockLogBean> unlockLogBeanList;
    private XRefreshView openDoorRecordRefresh;
    private ImageView imgNoData;
    private OpenDoorRecordAdapter adapter;
    /**
     * 1-based page number sent as page; reset to 1 by a pull-down, raised by each pull-up, and
     * lowered again when that page fails.
     */
    private int currentPager = 1;
    private MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_record);
        myDialog = MyDialog.newInstance("正在加载中...");
        // initView must come before getUnlockLogs, since the request callbacks use the list,
        // adapter and refresh view it creates.
        initView();
        getUnlockLogs();
        currentPager = 1;
    }

    /**
     * 获取开门记录
     */
    private void getUnlockLogs() {

        JSONObject jsonObject = new JSONObject();

        RetrofitNetwork retrofit = RetrofitApi.getRetrofitNetwork();

        try {
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("page", currentPager);/*页码-----用于上拉加载*/
            jsonObject.put("user_role", MyApplication.getmInstance().getPublicBean().getUser_role());
            String json = jsonObject.toString();

            Log.e(TAG, "getUnlockLogs json: " + json);
            // Shown for every page request, pull-ups included, and dismissed in both onNext and
            // onError.
            myDialog.show(getFragmentManager(), "loading");


            retrofit.getUnlockLogs(RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OpenDoorRecordBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // the failed page is asked for again by the next pull
                            if (currentPager > 1) {
                                currentPager--;
                            }
                            Toast.makeText(OpenDoorRecordActivity.this, "获取开门记录失败", Toast.LENGTH_SHORT).show();
                            myDialog.dismiss();
                            if (openDoorRecordRefresh != null) {
                                openDoorRecordRefresh.stopRefresh();
                                openDoorRecordRefresh.stopLoadMore(false);
                            }
                        }

                        @Override
                        public void onNext(OpenDoorRecordBean openDoorRecordBean) {
                            Log.e(TAG, "onNext openDoorRecordBean: " + openDoorRecordBean);

                            myDialog.dismiss();
                            if (openDoorRecordRefresh != null) {
                                openDoorRecordRefresh.stopRefresh();
                                openDoorRecordRefresh.stopLoadMore(false);
                            }
                            // A reply counts only when code is 0; a non-empty record list is
                            // added, while an empty one means there are no more pages.
                            if (openDoorRecordBean.getCode() == 0) {

                                if (openDoorRecordBean.getUnlock_log() != null && openDoorRecordBean.getUnlock_log().size() > 0) {

                                    imgNoData.setVisibility(View.GONE);
                                    if (currentPager == 1) {
                                        //只有第一页数据，可以刷新，因此需要清除数据源，重新添加数据
                                        unlockLogBeanList.clear();
                                    }
                                    // Later pages append to what is there; for example, 10 records
                                    // from page 1 and 10 from page 2 give 20 rows.
                                    unlockLogBeanList.addAll(openDoorRecordBean.getUnlock_log());
                                    adapter.notifyDataSetChanged();
                                    Log.i(TAG, "onNext: ---unlockLogBeanList.size: " + unlockLogBeanList.size());
                                } else {
                                    //没有更多数据
                                    openDoorRecordRefresh.setLoadComplete(true);
                                    // The empty-state image appears only when nothing is loaded at
                                    // all; an empty page 3 after two full pages keeps the rows and
                                    // just ends loading.
                                    if (unlockLogBeanList != null && unlockLogBeanList.size() == 0) {
                                        imgNoData.setVisibility(View.VISIBLE);
                                        Toast.makeText(OpenDoorRecordActivity.this, "当前无开门记录", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if (openDoorRecordBean.getCode() == 103) {
                                    MyApplication.getmInstance().reset();
                                    Toast.makeText(OpenDoorRecordActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(OpenDoorRecordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    return;
                                } else {
                                    // Any other nonzero code is handled like an error: a failing
                                    // pull-up from page 2 to 3 puts currentPager back to 2, so the
                                    // next pull-up asks for page 3 again.
                                    if (currentPager > 1) {
                                        currentPager--;
                                    }
                                    imgNoData.setVisibility(View.VISIBLE);
                                    Toast.makeText(OpenDoorRecordActivity.this, "获取记录失败," + openDoorRecordBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                    });
        } catch (JSONException e) {
            Log.e(TAG, "getUnlockLogs JSONException: e " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        openDoorRecordRecyclerView = findViewById(R.id.open_door_record_recyclerView);
        openDoorRecordRefresh = findViewById(R.id.open_door_record_refresh);
        openDoorRecordRefresh.setPullLoadEnable(true);
        imgNoData = findViewById(R.id.img_no_data);
        initRecyclerView();
        initXRefreshView();
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        unlockLogBeanList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        openDoorRecordRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new OpenDoorRecordAdapter(this, unlockLogBeanList);
        openDoorRecordRecyclerView.setAdapter(adapter);
        // Fixed size tells the RecyclerView that its own size does not change with the adapter's
        // content.
        openDoorRecordRecyclerView.setHasFixedSize(true);
    }


    /**
     * 初始化xRefreshView
     */
    private void initXRefreshView() {

        HeaderView headerView = new HeaderView(this);
        openDoorRecordRefresh.setCustomHeaderView(headerView);
        openDoorRecordRefresh.setPullLoadEnable(true);
        openDoorRecordRefresh.setMoveForHorizontal(true);
        openDoorRecordRefresh.setPinnedTime(1000);
        openDoorRecordRefresh.enableEmptyView(false);
        openDoorRecordRefresh.enableReleaseToLoadMore(true);
        openDoorRecordRefresh.enableRecyclerViewPullUp(true);
        openDoorRecordRefresh.enablePullUpWhenLoadCompleted(true);
        XRefreshViewFooter footer = new XRefreshViewFooter(this);
        // The load-more footer is attached through the adapter rather than through the refresh
        // view.
        adapter.setCustomLoadMoreView(footer);
        openDoorRecordRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                Log.e(TAG, "onRefresh: isPullDown:" + isPullDown);
                // A pull-down always restarts at page 1 and clears the load-complete mark left by
                // an earlier empty page, so pull-up can fetch pages again.
                currentPager = 1;
                openDoorRecordRefresh.setLoadComplete(false);
                getUnlockLogs();
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // Whenever the reported header movement falls below 0.55, for example 0.4, any
                // refresh in progress is stopped; 0.6 leaves it running.
                if (headerMovePercent < 0.55) {
                    openDoorRecordRefresh.stopRefresh();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                //上拉加载
                currentPager++;
                getUnlockLogs();
            }
        });

    }

    /**
     * @param view 控件的注册监听方法,在布局中设置的
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: //返回
                finish();
                break;
        }
    }
}
