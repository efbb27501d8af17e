/*
 * Lists the accounts tied to the current phone number and lets the user switch into one of them or
 * go add another. On create it wires up the list and the pull-to-refresh header, then fetches the
 * accounts. A pull-down sets a flag so the fetch result can confirm the refresh and close the
 * header. Tapping a different account posts the phone number with that account's id and role. On
 * success the returned user info overwrites the shared application profile, the messaging
 * connection is reopened with the new token, and its login result is written back into the same
 * profile. Both requests run on an IO thread and deliver results on the main thread so the
 * callbacks can touch views.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.AccountAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.AccountBean;
import com.landera.smartlife.bean.LoginBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.HeaderView;
import com.landera.smartlife.view.MyDialog;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangeAccoutActivity extends AppCompatActivity implements AccountAdapter.OnAccountItemClickListener, ILoginListener {
    private static final String TAG = "ChangeAccoutActivity";
    private RecyclerView recyclerView;
    private List<AccountBean.AccountsBean> accountsBeanList;
    private AccountAdapter adapter;
    private XRefreshView xRefreshView;
    /**
     * True from a pull-down gesture until the fetch it triggers ends, so the "refresh complete"
     * toast and header stop happen for manual refreshes and not for the first load in onCreate.
     */
    private boolean isFresh = false;
    /**
     * One loading dialog shared by the account fetch and the account switch.
     */
    private MyDialog myDialog;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_accout);
        // Views must be found before the list and refresh setup use them, and the fetch comes last
        // because its callbacks use the refresh view, dialog and adapter.
        initView();
        initRecyclerView();
        initXRefreshView();
        getAccounts();
    }

    private void initView() {
        recyclerView = findViewById(R.id.account_recyclerview);
        xRefreshView = findViewById(R.id.account_xrefreshview);
        myDialog = MyDialog.newInstance("正在加载中...");
    }

    private void initRecyclerView() {
        accountsBeanList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with no data; a successful fetch hands it the whole response through
        // setAccountsBean.
        adapter = new AccountAdapter(null);
        adapter.setOnAccountItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initXRefreshView() {
        HeaderView headerView = new HeaderView(this);
        xRefreshView.setPinnedTime(1000);
        //添加Header
        xRefreshView.setCustomHeaderView(headerView);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Only marks the refresh as user-triggered; the request itself is started from the
                // no-argument onRefresh below.
                super.onRefresh(isPullDown);
                isFresh = true;
                Log.e(TAG, "onRefresh: isPullDown:" + isPullDown);
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                getAccounts();
            }
        });
    }

    private void getAccounts() {
        // Offline: closes any open refresh header so it does not stay pulled, and returns without
        // sending a request or showing the dialog.
        if (!(NetworkUtil.isConnected(MyApplication.getmInstance()))) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            xRefreshView.stopRefresh();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        try {
            // The phone number comes from the shared profile, which saveData overwrites after a
            // switch, so later fetches use the switched account's mobile number.
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());

            String postJson = jsonObject.toString();
            Log.e(TAG, "getAccounts: postJson" + postJson);

            // If the dialog is already attached from an earlier request it is dismissed here
            // instead of being shown a second time.
            if (myDialog.isAdded()) {
                myDialog.dismiss();
            } else {
                myDialog.show(getFragmentManager(), "loading");
            }

            retrofitNetwork.getAccounts(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AccountBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            myDialog.dismiss();
                            Log.e(TAG, "onError " + e.getMessage());

                            // A failed fetch closes the header and clears the flag whether or not
                            // the user pulled, then reports the failure.
                            if (xRefreshView != null) {
                                xRefreshView.stopRefresh();
                                isFresh = false;
                            }
                            Toast.makeText(ChangeAccoutActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(AccountBean accountBean) {
                            myDialog.dismiss();
                            Log.e(TAG, "onNext: getAccounts: " + accountBean);
                            // Code 0 fills the list. Code 103 resets the application state, shows
                            // the not-registered message and replaces this screen with the login
                            // screen. Any other code leaves the list as it was.
                            if (accountBean.getCode() == 0) {
                                adapter.setAccountsBean(accountBean);
                            } else if (accountBean.getCode() == 103) {
                                MyApplication.getmInstance().reset();
                                Toast.makeText(ChangeAccoutActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ChangeAccoutActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            // Runs after any response code, so a manual refresh is always closed,
                            // even when the list was not updated.
                            if (isFresh && xRefreshView != null) {
                                Toast.makeText(MyApplication.getmInstance(), "刷新完成", Toast.LENGTH_SHORT).show();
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
     * Only the back image is handled; any other view id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * The account picked last in the list, kept for changeAccount to read when it builds the
     * request.
     */
    private String user_id;
    private String user_role;

    @Override
    public void onAccountItemClickListener(String user_id, String user_role) {
        this.user_id = user_id;
        this.user_role = user_role;
        // Concatenating with "" turns a null id into the text "null", so the comparison never
        // calls a method on null. Tapping the account that is already active sends nothing.
        if (("" + user_id).equals(MyApplication.getmInstance().getPublicBean().getUser_id())) {
            return;
        }


        changeAccount();
    }

    private void changeAccount() {
        JSONObject jsonObject = new JSONObject();
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        try {
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("user_id", user_id);
            jsonObject.put("user_role", user_role);

            String postJson = jsonObject.toString();
            Log.e(TAG, "changeAccount postJson: " + postJson);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson);

            if (myDialog.isAdded()) {
                myDialog.dismiss();
            } else {
                myDialog.show(getFragmentManager(), "loading");
            }

            // observeOn is placed before subscribeOn here, but the effect matches getAccounts: the
            // call still runs on the IO scheduler and results arrive on the main thread.
            retrofitNetwork.changeAccount(requestBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<LoginBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            myDialog.dismiss();
                            Log.e(TAG, "onError changeAccount: " + e.getMessage());
                            Toast.makeText(ChangeAccoutActivity.this, R.string.change_account_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(LoginBean loginBean) {
                            Log.e(TAG, "onNext changeAccount: " + loginBean);
                            myDialog.dismiss();
                            // On success the profile is saved first, so the token and user id used
                            // afterwards belong to the new account. The messaging connection is
                            // then dropped and reopened with that token, with this activity as the
                            // listener that receives onLogin. Finally the list is redrawn.
                            if (loginBean.getCode() == 0) {
                                Toast.makeText(ChangeAccoutActivity.this, R.string.change_account_success, Toast.LENGTH_SHORT).show();
                                saveData(loginBean);
                                UCSManager.disconnect();
                                UCSManager.connect(loginBean.getUser_info().getToken(), ChangeAccoutActivity.this);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The server's message is appended to the failure text so the user
                                // sees why the switch was refused.
                                String msg = "切换账号失败," + loginBean.getMsg();
                                Toast.makeText(ChangeAccoutActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
            myDialog.dismiss();
        }

    }

    /**
     * Opens the user-info screen with isAddAccount set to true, marking this as adding an account
     * rather than a first login.
     */
    public void addAccount(View view) {
        Intent intent = new Intent(this, CheckUserInfoActivity.class);
        intent.putExtra("isAddAccount", true);
        startActivity(intent);
    }

    /**
     * Copies the returned user info into the shared profile. Numeric fields become strings by
     * concatenating "", so an org id of 12 is stored as "12". The user's mobile becomes the phone
     * number that getAccounts sends next time.
     */
    private void saveData(LoginBean loginBean) {
        MyApplication.getmInstance().getPublicBean().setToken(loginBean.getUser_info().getToken());
        MyApplication.getmInstance().getPublicBean().setOrg_id(loginBean.getUser_info().getOrg_id() + "");
        MyApplication.getmInstance().getPublicBean().setNickName(loginBean.getUser_info().getNick_name());
        MyApplication.getmInstance().getPublicBean().setCommunity_id(loginBean.getUser_info().getCommunity_id() + "");
        MyApplication.getmInstance().getPublicBean().setUser_id(loginBean.getUser_info().getUser_id() + "");
        MyApplication.getmInstance().getPublicBean().setUser_role(loginBean.getUser_info().getUser_role() + "");
        MyApplication.getmInstance().getPublicBean().setUser_state(loginBean.getUser_info().getUser_states() + "");
        MyApplication.getmInstance().getPublicBean().setCommunity_name(loginBean.getUser_info().getCommunity_name());
        MyApplication.getmInstance().getPublicBean().setBuilding_name(loginBean.getUser_info().getBuilding_name());
        MyApplication.getmInstance().getPublicBean().setRoom_num(loginBean.getUser_info().getRoom_num());
        MyApplication.getmInstance().getPublicBean().setFloor_num(loginBean.getUser_info().getFloor_num() + "");
        MyApplication.getmInstance().getPublicBean().setPhone_num(loginBean.getUser_info().getUser_mobile());
    }

    @Override
    public void onLogin(UcsReason ucsReason) {
        // Reason 300107 is stored as "success". Any other reason is stored as "failed," followed
        // by the SDK message, so the profile always holds the latest connection outcome.
        if (ucsReason.getReason() == 300107) {
            MyApplication.getmInstance().getPublicBean().setLoginYZXState("success");
        } else {
            MyApplication.getmInstance().getPublicBean().setLoginYZXState("failed," + ucsReason.getMsg());
        }
        Log.i(TAG, "onLogin " + ucsReason.getMsg() + "," + ucsReason.getReason());
    }
}
