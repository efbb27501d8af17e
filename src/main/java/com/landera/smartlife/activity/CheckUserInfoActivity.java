/*
 * Hosts a two-step check in one container: BindingRoomOwnerFragment first verifies an owner
 * account, then UserRegistInfoFragment collects the user's own details. The owner fragment reports
 * through OnStateListener: onSuccess keeps the returned building list and unlocks Next, while
 * onFailed locks it again. Next and Last swap the fragments with replace, passing the buildings
 * forward, and isCheckOwerPhoneOk restores Next when the user steps back. The same click handler
 * also serves the permission dialog's buttons, which the registration fragment keeps in static
 * fields.
 */
package com.landera.smartlife.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.bean.RoomOwerInfo;
import com.landera.smartlife.fragment.BindingRoomOwnerFragment;
import com.landera.smartlife.fragment.UserRegistInfoFragment;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用:验证用户信息 UserInfo---RoomOwner
 */

public class CheckUserInfoActivity extends AppCompatActivity implements BindingRoomOwnerFragment.OnStateListener, View.OnClickListener {


    private BindingRoomOwnerFragment bindingRoomOwnerFragment;
    private UserRegistInfoFragment userRegistInfoFragment;
    private FragmentManager fragmentManager;

    private Button btnLast;
    private Button btnNext;
    private TextView tvCheckTitle;
    /**
     * Next is hidden on the second step; stepping back re-shows it only when this is true.
     */
    private boolean isCheckOwerPhoneOk = false;

    /**
     * Buildings from the latest successful owner check; onSuccess clears before refilling so
     * repeated successes do not pile up entries, and Next hands the list to the registration
     * fragment.
     */
    private List<RoomOwerInfo.OwerInfoBean.BuildingsBean> buildingsBeans = new ArrayList<>();
    /**
     * Read from the "isAddAccount" extra, false when absent, and exposed through the public getter
     * below.
     */
    private boolean isAddAccount;

    public boolean isAddAccount() {
        return isAddAccount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps' fragments are made anew in initView, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_check);
        initView();

        Intent intent = getIntent();
        if(intent != null){
            isAddAccount = intent.getBooleanExtra("isAddAccount",false);
        }
    }

    private void initView() {
        tvCheckTitle = findViewById(R.id.tv_check_title);
        btnLast = findViewById(R.id.btn_last);
        btnNext = findViewById(R.id.btn_next);
        // Both fragments are created once and reused on every step switch; the listener is
        // attached before the fragment is added so its callbacks reach this activity.
        bindingRoomOwnerFragment = new BindingRoomOwnerFragment();
        bindingRoomOwnerFragment.setOnStateListener(this);
        userRegistInfoFragment = new UserRegistInfoFragment();

        fragmentManager = getFragmentManager();
        tvCheckTitle.setText("验证管理者账号");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.check_container, bindingRoomOwnerFragment);
        fragmentTransaction.commit();
        // Start state: no Last button on the first step, and Next shown but greyed and unclickable
        // until onSuccess.
        btnLast.setVisibility(View.GONE);
        btnNext.setTextColor(getResources().getColor(R.color.gray));
        btnNext.setClickable(false);
    }

    //管理者账号验证成功
    @Override
    public void onSuccess(List<RoomOwerInfo.OwerInfoBean.BuildingsBean> bean) {
        // Made visible again because the second step may have hidden it.
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setTextColor(getResources().getColor(R.color.dark));
        btnNext.setClickable(true);

        isCheckOwerPhoneOk = true;
        buildingsBeans.clear();
        buildingsBeans.addAll(bean);
    }

    //管理者账号验证失败
    @Override
    public void onFailed() {
        btnNext.setTextColor(getResources().getColor(R.color.gray));
        btnNext.setClickable(false);
        isCheckOwerPhoneOk = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_last: //上一步
                tvCheckTitle.setText("验证管理者账号");
                // replace removes the registration fragment and shows the same owner fragment
                // instance again.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.check_container, bindingRoomOwnerFragment);
                fragmentTransaction.commit();
                btnLast.setVisibility(View.GONE);

                if(isCheckOwerPhoneOk) {
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setTextColor(getResources().getColor(R.color.dark));
                    btnNext.setClickable(true);
                }
                break;
            case R.id.btn_next: //下一步
                tvCheckTitle.setText("验证个人信息");
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                // The building list is set before the replace, so the fragment has it when it is
                // attached.
                userRegistInfoFragment.setBeans(buildingsBeans);
                fragmentTransaction1.replace(R.id.check_container,userRegistInfoFragment);
                fragmentTransaction1.commit();
                btnNext.setVisibility(View.GONE);
                btnLast.setVisibility(View.VISIBLE);

                break;

            // Dismisses the fragment's static dialog if one exists, and creates the static
            // ShowPermissionDialogUtils if it is still null before calling toSetPermission.
            case R.id.tv_sure://去设置权限
                if( UserRegistInfoFragment.showPermissionDialog!=null){
                    UserRegistInfoFragment.showPermissionDialog.dismiss();
                }
                if( UserRegistInfoFragment.showPermissionDialogUtils==null){
                    UserRegistInfoFragment.showPermissionDialogUtils = new ShowPermissionDialogUtils(this);
                }
                ShowPermissionDialogUtils.toSetPermission();
                break;
            case R.id.tv_canner://取消
                if( UserRegistInfoFragment.showPermissionDialog!=null){
                    UserRegistInfoFragment.showPermissionDialog.dismiss();
                }
                break;
            default:
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the registration fragment's popup is showing, every touch returns false without
        // being dispatched, so no view in the activity reacts until the popup closes.
        if(userRegistInfoFragment!=null&&userRegistInfoFragment.getPopupWindow()!=null&&userRegistInfoFragment.getPopupWindow().isShowing()){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){

        Log.i("User", "onActivityResult: ");
    }
}
