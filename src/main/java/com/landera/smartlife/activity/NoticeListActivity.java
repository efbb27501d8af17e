/*
 * Shows the community's notices in a vertical list, loaded on creation and again on each
 * swipe-to-refresh. It requests the home-info data and uses only its notice part. getAppHomeInfo
 * is the single loader: it sends the community id from the application's shared bean, stops the
 * refresh spinner on each outcome, and hands a non-empty notice list to the adapter. A reply code
 * of 103 resets the application state and sends the user to the login screen.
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
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.NoticeListAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.AppHomeInfoBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoticeListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "NoticeListActivity";
    private RecyclerView noticeListRecycler;
    private NoticeListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        noticeListRecycler = findViewById(R.id.notice_list_recyclerview);
        // The adapter starts without a list; setNoticeBeanList fills it once a reply with notices
        // arrives.
        adapter = new NoticeListAdapter(null);
        noticeListRecycler.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        noticeListRecycler.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // The activity itself handles the pull, so a swipe calls onRefresh and reloads through the
        // same method onCreate uses.
        swipeRefreshLayout.setOnRefreshListener(this);
        getAppHomeInfo();
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getAppHomeInfo();
    }

    /**
     * 访问主界面首页数据，只获取公告数据
     */
    private void getAppHomeInfo() {

        // With no network this stops a spinner started by a pull and returns.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        RetrofitNetwork retrofit = RetrofitApi.getRetrofitNetwork();
        JSONObject object = new JSONObject();
        try {
            // The id is passed through Double.valueOf so the field is written as a JSON number;
            // Android's JSONObject prints an integral double without a fraction, so 12 goes out as
            // 12.
            object.put("community_id", Double.valueOf(MyApplication.getmInstance().getPublicBean().getCommunity_id()));
            String json = object.toString();
            Log.e(TAG, "getAppHomeInfo: json: " + json);
            // subscribeOn puts the request on an IO thread and observeOn delivers the callbacks on
            // the main thread, where the views and toasts are touched.
            retrofit.getHomeInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AppHomeInfoBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: " + e.getMessage());
                            // The spinner is stopped on failure too, otherwise it would keep
                            // turning after a failed pull.
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(NoticeListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(AppHomeInfoBean appHomeInfoBean) {
                            Log.e(TAG, "onNext: appHomeInfoBean " + appHomeInfoBean);
                            // The completion toast and spinner stop come before the reply code is
                            // checked, so they also appear for code 103 or an empty notice list.
                            Toast.makeText(MyApplication.getmInstance(), "刷新完成", Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                            if (appHomeInfoBean.getCode() == 103) {
                                MyApplication.getmInstance().reset();
                                Toast.makeText(NoticeListActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(NoticeListActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (appHomeInfoBean.getNotice() == null || appHomeInfoBean.getNotice().size() == 0) {
                                Toast.makeText(NoticeListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            adapter.setNoticeBeanList(appHomeInfoBean.getNotice());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
