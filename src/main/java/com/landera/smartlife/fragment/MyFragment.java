/*
 * Builds the "me" screen: the user's nickname and status from the application-wide bean, a
 * three-column grid of menu entries, and pull-to-refresh that fetches the user record again.
 * onCreateView builds the entry lists, shows the stored user info, sets up the grid and refresh
 * view, then requests fresh info. getUserInfo posts role and id as JSON through Retrofit with
 * RxJava. onNext either resets and goes to login on code 101, or copies the record into the bean
 * with saveData and redraws. onResume rebuilds the lists and adapter, so a changed role shows up.
 * Grid clicks are routed by entry title in onItemOnClick.
 */
package com.landera.smartlife.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.activity.AddMemberActivity;
import com.landera.smartlife.activity.AppDetailActivity;
import com.landera.smartlife.activity.GetFeedbackActivity;
import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.ResidentManagementActivity;
import com.landera.smartlife.activity.SettingActivity;
import com.landera.smartlife.activity.UserInforActivity;
import com.landera.smartlife.adapter.RecyclerAdapterGrid;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.UserAllInfoBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.GridDividerItemDecoration;
import com.landera.smartlife.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description : 我 界面
 */

public class MyFragment extends Fragment implements RecyclerAdapterGrid.OnItemOnClickListener, View.OnClickListener {

    private static final String TAG = "MyFragment";
    private RecyclerView recyclerView;

    /**
     * Parallel to imgIds: index i is an entry's title and imgIds[i] its icon; initData fills both
     * to the same length.
     */
    private List<String> strInfors;
    private List<Integer> imgIds;
    private RecyclerAdapterGrid recyclerAdapterGrid;
    private TextView tvNickName;
    private TextView tvUserSate;
    private XRefreshView xRefreshView;
    private View view;
    /**
     * Holds the latest user-info request so onDestroy can unsubscribe it.
     */
    private Subscription userInfoSubscription;

    /**
     * Marked for API M because it calls initXRefreshView, which carries the same mark.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);

        tvNickName = view.findViewById(R.id.tv_nickName);
        tvUserSate = view.findViewById(R.id.tv_user_state);

        // initData must come before initRecyclerView, because the adapter is built from the lists
        // it fills.
        initData();
        initUserInfo();
        initRecyclerView(view);
        initXRefreshView(view);
        //每次都从网络获取数据
        getUserInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after the first onCreateView, so the lists and adapter are built
        // twice on the first show; rebuilding picks up any change to user_role.
        initData();
        initRecyclerView(view);
        initUserInfo();
        recyclerAdapterGrid.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery to a destroyed fragment, since the callbacks use getActivity() and the
        // views.
        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
        }
    }

    /**
     * Maps the stored state to a label: "1" authorized, "2" disabled, "3" pending review, "0" no
     * such user. Any other value, null included, leaves the label unchanged, and the
     * constant-first equals does not throw on null.
     */
    private void initUserInfo() {

        tvNickName.setText(MyApplication.getmInstance().getPublicBean().getNickName());
        String user_state = MyApplication.getmInstance().getPublicBean().getUser_state();
        Log.e(TAG, "onCreateView: user_state: " + user_state);
        if ("1".equals(user_state)) {
            tvUserSate.setText("授权通过");
        } else if ("2".equals(user_state)) {
            tvUserSate.setText("已禁用");
        } else if ("3".equals(user_state)) {
            tvUserSate.setText("待审核");
        } else if ("0".equals(user_state)){
            tvUserSate.setText("无此用户");
        }
    }

    /**
     * 获取用户信息
     * */
    private void getUserInfo() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            if (getActivity() != null) {
                // The toast is shown only while the fragment is attached to an activity.
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();
        try {
            // Body is {"user_role": …, "user_id": …} from the bean, sent as UTF-8 JSON.
            jsonObject.put("user_role", MyApplication.getmInstance().getPublicBean().getUser_role());
            jsonObject.put("user_id", MyApplication.getmInstance().getPublicBean().getUser_id());
            String json = jsonObject.toString();
            Log.e(TAG, "getUserInfo json: " + json);
            // Network work runs on the io scheduler, and results come back on the main thread so
            // the callbacks can touch views.
            userInfoSubscription = retrofitNetwork.getUserAllinfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserAllInfoBean>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError  e: " + e.getMessage());
                            // initXRefreshView runs before the first getUserInfo, so xRefreshView
                            // is set and the toast also shows on the initial load.
                            if (xRefreshView != null) {
                                xRefreshView.stopRefresh();
                                Toast.makeText(MyApplication.getmInstance(), "刷新失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(UserAllInfoBean userAllInfoBean) {
                            Log.e(TAG, "onNext userAllInfoBean " + userAllInfoBean);

                            if (xRefreshView != null) {
                                xRefreshView.stopRefresh();
                                Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                            }

                            // Code 101 clears application state, says the user is not registered,
                            // opens login and finishes the host activity; the return skips
                            // saveData.
                            if (userAllInfoBean.getCode() == 101){
                                MyApplication.getmInstance().reset();
                                Toast.makeText(getActivity(),R.string.no_register,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(),LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }

                            // A disabled account (status 2) is only warned about; its data is
                            // still saved and shown.
                            if (userAllInfoBean.getUser_info().getUser_status() == 2) {
                                Toast.makeText(getActivity(), R.string.user_disable, Toast.LENGTH_SHORT).show();
                            }
                            saveData(userAllInfoBean);
                            // Runs after saveData so the labels reflect the fresh bean.
                            initUserInfo();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储用户信息
     * */
    private void saveData(UserAllInfoBean userAllInfoBean) {
        // Numbers are stored as strings via ""+ concatenation. user_status goes into user_state,
        // so a status of 2 becomes "2" and initUserInfo shows it as disabled.
        MyApplication.getmInstance().getPublicBean().setOrg_id(""+userAllInfoBean.getUser_info().getOrg_id());
        MyApplication.getmInstance().getPublicBean().setNickName(userAllInfoBean.getUser_info().getUser_name());
        MyApplication.getmInstance().getPublicBean().setCommunity_id(""+userAllInfoBean.getUser_info().getCommunity_id());
        MyApplication.getmInstance().getPublicBean().setUser_id(""+userAllInfoBean.getUser_info().getUser_id());
        MyApplication.getmInstance().getPublicBean().setUser_role(""+userAllInfoBean.getUser_info().getUser_role());
        MyApplication.getmInstance().getPublicBean().setUser_state(""+userAllInfoBean.getUser_info().getUser_status());
        MyApplication.getmInstance().getPublicBean().setCommunity_name(userAllInfoBean.getUser_info().getCommunity_name());
        MyApplication.getmInstance().getPublicBean().setBuilding_name(userAllInfoBean.getUser_info().getBuilding_name());
        MyApplication.getmInstance().getPublicBean().setRoom_num(userAllInfoBean.getUser_info().getUser_room());
        MyApplication.getmInstance().getPublicBean().setFloor_num(""+userAllInfoBean.getUser_info().getUser_floor());

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initXRefreshView(View view) {

        xRefreshView = view.findViewById(R.id.xRefreshView);
        HeaderView headerView = new HeaderView(getActivity());
        //设置自定义头部
        xRefreshView.setCustomHeaderView(headerView);
        xRefreshView.setPinnedTime(1000);
        //设置刷新监听
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                Log.e(TAG, "onRefresh: isPullDown:" + isPullDown);
            }

            @Override
            public void onRefresh() {
                //执行刷新
                super.onRefresh();
                getUserInfo();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // While the header is dragged, any refresh is stopped whenever the reported move
                // percentage is below 0.55, e.g. at 0.4.
                if (headerMovePercent < 0.55) {
                    xRefreshView.stopRefresh();
                }
            }
        });
    }

    /**
     * The first entry depends on the role: "0" gets resident management, and any other role, null
     * included, gets add member. The five fixed entries follow (repair, feedback, check update,
     * about, settings), so the grid always has six items, two rows of three.
     */
    private void initData() {
        int[] imgResIds = new int[]{R.mipmap.issus, R.mipmap.personal_opinion_icon, R.mipmap.personal_up_icon, R.mipmap.personal_about_icon, R.mipmap.personal_site_icon};
        String[] titles = new String[]{"房屋报修", "意见反馈", "检查新版本", "关于App", "设置"};

        strInfors = new ArrayList<>();
        imgIds = new ArrayList<>();

        Log.e(TAG, "initData getUser_role: " + MyApplication.getmInstance().getPublicBean().getUser_role());

        if ("0".equals(MyApplication.getmInstance().getPublicBean().getUser_role())) {
            strInfors.add("住户管理");
            imgIds.add(R.mipmap.manage);
        } else {
            strInfors.add("添加成员");
            imgIds.add(R.mipmap.member);
        }

        // imgResIds and titles must keep the same length and order, because index i pairs an icon
        // with its title.
        for (int i = 0; i < imgResIds.length; i++) {
            imgIds.add(imgResIds[i]);
            strInfors.add(titles[i]);
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.me_recyclerview);

        view.findViewById(R.id.ll_user_info).setOnClickListener(this);
        // A new adapter over the current lists is made on each call.
        recyclerAdapterGrid = new RecyclerAdapterGrid(getActivity(), strInfors, imgIds);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recyclerAdapterGrid);
        recyclerAdapterGrid.setOnItemOnClickListener(this);
        // Guarded because initRecyclerView runs on every onResume against the same RecyclerView;
        // without the check, dividers would stack up.
        if (recyclerView.getItemDecorationCount() == 0) {
            GridDividerItemDecoration itemDecoration = new GridDividerItemDecoration(1, getActivity().getResources().getColor(R.color.gray));
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onItemOnClick(RecyclerView parent, String position, int item) {
        //检查权限
        if (!position.equals("设置") && !MyApplication.getmInstance().canUseApp(getActivity())) {
            return;
        }

        // Routing is by title text, so these cases must match the strings in initData exactly; an
        // unmatched title does nothing.
        switch (position) {
            case "添加成员":
                Intent intent = new Intent(getActivity(), AddMemberActivity.class);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;
            case "房屋报修":
                intent = new Intent(getActivity(), GetFeedbackActivity.class);
                // Repair and feedback open the same screen, told apart by event_type 0 or 1.
                intent.putExtra("event_type", 0);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;
            case "住户管理":
                intent = new Intent(getActivity(), ResidentManagementActivity.class);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;

            case "意见反馈":
                intent = new Intent(getActivity(), GetFeedbackActivity.class);
                intent.putExtra("event_type", 1);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;
            case "关于App":
                intent = new Intent(getActivity(), AppDetailActivity.class);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;
            case "检查新版本":
                ((MainActivity) getActivity()).checkUpdate();
                break;
            case "设置":
                intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("title", strInfors.get(item));
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Only the user-info header registers this listener, in initRecyclerView.
        switch (view.getId()) {
            case R.id.ll_user_info:
                startActivity(new Intent(getActivity(), UserInforActivity.class));
                break;
            default:
                break;
        }

    }

}
