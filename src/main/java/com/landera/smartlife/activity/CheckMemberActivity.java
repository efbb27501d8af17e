/*
 * Shows the family members under the current user, with swipe-to-delete on each row and a
 * select-all control feeding a batch delete button. Members are fetched using the profile's user
 * id and role and copied into a list the adapter holds by reference. A successful delete triggers
 * a fresh fetch, which also resets the selection state. The delete button is red and clickable
 * while something is selected and grey and inert otherwise; it is also greyed out while a delete
 * request is in flight.
 */
package com.landera.smartlife.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.CheckMemberAdaper;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.MemberBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.MyDialog;
import com.landera.smartlife.view.SwipeItemLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckMemberActivity extends AppCompatActivity implements CheckMemberAdaper.OnItemClickListener, CheckMemberAdaper.OnDeleteItemClickListener {
    private static final String TAG = "CheckMemberActivity";
    private RecyclerView recyclerView;
    private CheckMemberAdaper adaper;
    private List<MemberBean.ResBean> resBeanList;
    private XRefreshView xRefreshView;
    /**
     * Select-all state. It is flipped by the select-all control and reset to false by each row
     * click and each successful load.
     */
    boolean isCheckedAll = false;
    private ImageView imgCheckAll;
    private MyDialog myDialog;
    private Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_member);
        initView();
        initRecyclerView();
        initXRefreshView();
        getMembersData();
    }

    private void initView() {
        myDialog = MyDialog.newInstance("正在加载中...");
        btnDelete = findViewById(R.id.btn_delete);
        imgCheckAll = findViewById(R.id.img_check_all);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.member_recyclerView);
        resBeanList = new ArrayList<>();
        // The adapter receives this same list instance; getMembersData refills it in place with
        // clear and addAll instead of replacing it.
        adaper = new CheckMemberAdaper(resBeanList,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adaper.setOnItemClickListener(this);
        adaper.setOnDeleteItemClickListener(this);
        recyclerView.setAdapter(adaper);
        // Lets rows slide sideways to reveal their per-row delete action.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
    }

    private void initXRefreshView() {
        xRefreshView = findViewById(R.id.member_xrefreshView);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onRefresh() {
                super.onRefresh();
                getMembersData();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // Whenever the header's move percentage is below 0.55 the refresh is stopped; for
                // example, a pull reported at 0.4 closes the header.
                if (headerMovePercent < 0.55 ) {
                    xRefreshView.stopRefresh();
                }
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.ll_check_all: //点击选择全部
                // With nothing loaded there is nothing to select, so only a hint is shown and the
                // toggle state stays unchanged.
                if (resBeanList == null || resBeanList.size() == 0) {
                    Toast.makeText(this, "当前无数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every row follows the new state and the button is enabled exactly when all rows
                // are selected. With four rows unchecked, one tap checks all four and turns the
                // button red; a second tap clears them and greys it out.
                isCheckedAll = !isCheckedAll;
                for (MemberBean.ResBean resBean : resBeanList
                        ) {
                    resBean.setClicked(isCheckedAll);
                }
                adaper.setResBeanList(resBeanList);
                imgCheckAll.setImageResource(isCheckedAll ? R.mipmap.round_check_active : R.mipmap.round_check_selected);
                btnDelete.setTextColor(isCheckedAll ? getResources().getColor(R.color.red) : getResources().getColor(R.color.deepgray));
                btnDelete.setClickable(isCheckedAll);
                Log.e(TAG, "onClick: isChechedAll: " + isCheckedAll);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick() {
        // The field is cleared on every row click, so the icon below depends only on whether the
        // number of selected ids equals the number of rows. Three of three shows the active icon;
        // two of three shows the plain one.
        isCheckedAll = false;
        boolean isEnableDelete = adaper.getDeleteIdList().size() > 0 ? true : false;
        btnDelete.setTextColor(isEnableDelete ? getResources().getColor(R.color.red) : getResources().getColor(R.color.deepgray));
        btnDelete.setClickable(isEnableDelete);
        Log.e(TAG, "onItemClick: deleteList.size: " + adaper.getDeleteIdList().size() + ",resBeanListSize: " + resBeanList.size());
        // This local variable hides the field of the same name and is used only to pick the icon.
        boolean isCheckedAll = (adaper.getDeleteIdList().size() == resBeanList.size()) || this.isCheckedAll;
        imgCheckAll.setImageResource(isCheckedAll ? R.mipmap.round_check_active : R.mipmap.round_check_selected);
    }

    @Override
    public void onDeleteItemClick(int id) {
        // The id is removed from the batch selection before the single-row delete, so it is not
        // left selected if the user later presses the batch button.
        adaper.deleteItemDeleteList(id);
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        delUser(ids);
    }

    /**
     * Sends every id currently selected in the adapter as one request.
     */
    public void delete(View view) {
        Log.e(TAG, "delete: ");
        delUser(adaper.getDeleteIdList());
    }

    private void getMembersData() {
        if (!(NetworkUtil.isConnected(MyApplication.getmInstance()))) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request; both onError and onNext dismiss it.
        myDialog.show(getFragmentManager(), "loading");
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", MyApplication.getmInstance().getPublicBean().getUser_id());
            jsonObject.put("user_role", MyApplication.getmInstance().getPublicBean().getUser_role());
            String postJson = jsonObject.toString();
            Log.e(TAG, "getMembersData json: " + postJson);

            retrofitNetwork.getFamilyUser(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MemberBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(CheckMemberActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                            btnDelete.setClickable(false);
                            btnDelete.setTextColor(getResources().getColor(R.color.deepgray));
                            myDialog.dismiss();
                            xRefreshView.stopRefresh();
                            Log.e(TAG, "getMembersData onError e: " + e.getMessage());
                        }

                        @Override
                        public void onNext(MemberBean memberBean) {
                            myDialog.dismiss();
                            xRefreshView.stopRefresh();
                            // An empty member list adds a "no data" note to the success toast.
                            String msg = memberBean.getRes().size() == 0 ? ",暂无数据" : "";
                            Toast.makeText(CheckMemberActivity.this, "刷新成功" + msg, Toast.LENGTH_SHORT).show();

                            // After each load the selection controls return to their unselected
                            // look: button grey and inert, select-all off.
                            btnDelete.setClickable(false);
                            btnDelete.setTextColor(getResources().getColor(R.color.deepgray));

                            resBeanList.clear();
                            resBeanList.addAll(memberBean.getRes());
                            adaper.setResBeanList(resBeanList);
                            isCheckedAll = false;
                            imgCheckAll.setImageResource(R.mipmap.round_check_selected);
                            Log.e(TAG, "getMembersData onNext: " + memberBean);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Offline returns before the button is touched. Otherwise the button stays grey and inert
     * until the request ends; every failure path turns it red and clickable again.
     */
    private void delUser(List<Integer> list) {
        if (!(NetworkUtil.isConnected(MyApplication.getmInstance()))) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();

        btnDelete.setClickable(false);
        btnDelete.setTextColor(getResources().getColor(R.color.deepgray));
        myDialog.show(getFragmentManager(), "loading");

        // The ids are serialised by Gson and placed inside quotes, so ids 3 and 5 produce
        // {"user_id":"[3,5]"}.
        String json = "{\"user_id\":\"" + (new Gson().toJson(list)) + "\"}";
        Log.e(TAG, "delUser json: " + json);


        retrofitNetwork.delUser(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        myDialog.dismiss();
                        Log.e(TAG, "delUser onError: " + e.getMessage());
                        Toast.makeText(CheckMemberActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        btnDelete.setClickable(true);
                        btnDelete.setTextColor(getResources().getColor(R.color.red));
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            myDialog.dismiss();
                            // The raw body is read and parsed here. A code of 0 reloads the
                            // members, and that reload resets both the list and the selection
                            // controls.
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("code") == 0){
                                getMembersData();
                                Toast.makeText(CheckMemberActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            }else{
                                btnDelete.setClickable(true);
                                btnDelete.setTextColor(getResources().getColor(R.color.red));
                                Toast.makeText(CheckMemberActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                            Log.e(TAG, " delUser onNext: " + result);
                        } catch (IOException e) {
                            btnDelete.setClickable(true);
                            btnDelete.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(CheckMemberActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            btnDelete.setClickable(true);
                            btnDelete.setTextColor(getResources().getColor(R.color.red));
                            e.printStackTrace();
                        }

                    }
                });
    }
}
