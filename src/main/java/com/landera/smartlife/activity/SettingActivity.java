/*
 * Settings screen. On create it shows the resident's authorization state and shows or hides the
 * face upload entry, both read from the shared application bean. Clicks go through one handler
 * that opens other screens, the system app-details page or an exit confirmation. Confirming exit
 * goes to exit, which either sends the logout request to the server off the main thread or goes
 * straight to recoverData. recoverData clears the stored login flag, finishes every tracked
 * activity, stops the video service chosen by videoMode and opens the login screen.
 */
package com.landera.smartlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.server.AgoraService;
import com.landera.smartlife.server.ConnectionService;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.MyDialog;

import java.io.IOException;
import java.net.URLDecoder;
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
 * Function: setting界面，包括app权限设置，app退出，app人脸注册，app修改密码，
 * app申请授权
 */

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "SettingActivity";
    private MyDialog myDialog;
    private LinearLayout llUploadFace;//人脸注册入口，user_role为0时隐藏
    private TextView tvAuthenState;//显示该住户的授权状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tvAuthenState = findViewById(R.id.tv_authen_state);
        // Created once and reused by logout. It is shown under the tag "loading" and dismissed in
        // both subscriber callbacks.
        myDialog = MyDialog.newInstance("正在加载中...");
        getWindow().setBackgroundDrawable(null);

        String user_state = MyApplication.getmInstance().getPublicBean().getUser_state();
        // A state of "2" shows unauthorized, and "1" shows authorized and makes the apply entry
        // unclickable. Any other value, null included, leaves the label as the layout defines it.
        // The constant-first equals keeps a null state from throwing.
        if ("2".equals(user_state)) {
            tvAuthenState.setText("未授权");
            tvAuthenState.setBackgroundResource(R.drawable.user_state_bg);
        } else if ("1".equals(user_state)) {
            tvAuthenState.setText("已授权");
            tvAuthenState.setBackgroundResource(R.drawable.input_app_bg);
            findViewById(R.id.ll_apply_auth).setClickable(false);
        }

        llUploadFace = findViewById(R.id.ll_upload_face);
        // Only role "0" hides the face upload entry. Any other value, null included, shows it.
        if ("0".equals(MyApplication.getmInstance().getPublicBean().getUser_role())){
            llUploadFace.setVisibility(View.GONE);
        }else{
            llUploadFace.setVisibility(View.VISIBLE);
        }
    }


    public void onClick(View view) {
        // Dispatches on the clicked view's id, and ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_change_account:
                startActivity(new Intent(this, ChangeAccoutActivity.class));
                break;
            case R.id.ll_modify_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.ll_apply_auth:
                startActivity(new Intent(this, CheckUserInfoActivity.class));
                break;
            case R.id.ll_permission:
                // Opens the system page for this app, where its permissions can be changed.
                startActivity(getAppDetailSettingIntent());
                break;
            case R.id.ll_upload_face:
                startActivity(new Intent(this, CollectFaceActivity.class));
                break;
            case R.id.btn_editorOrSave:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 返回系统界面那里应用管理的Intent:判断版本号，不同的版本进入相应的应用设置页面
     */
    private Intent getAppDetailSettingIntent() {

        Intent localIntent = new Intent();
        // Starts the settings page in its own task rather than this app's.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up uses the app-details action with a package: URI built from this app's
        // package name. The else-if covers 8 and below, so every version sets exactly one branch.
        if (Build.VERSION.SDK_INT >= 9) {//9：android2.3系统
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {//8：android2.2系统
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    // 显示弹出框
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("是否退出app");
        // Both buttons dismiss the dialog, and only the positive one goes on to exit.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        exit();

                    }
                });
        builder.show();

    }

    /**
     * 退出app，先清除本地数据
     * 停止后台服务，再发送网络给服务器，若有网络，则继续，若没网，直接结束
     * 跳转到登录界面
     */
    private void exit() {
        // Local logout always happens, so the user is signed out locally even with no network
        // or a failed server call; with a network it follows the server's reply, so that the
        // loading dialog is dismissed before this screen finishes.
        // Without a connection the server logout request is skipped and only a toast is shown.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            recoverData();
        } else {
            logout();
        }
    }

    /**
     * 发送网络给服务器
     */
    private void logout() {
        // Shown before the request starts so the user sees progress while the call is in flight.
        myDialog.show(getFragmentManager(), "loading");

        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject params = new JSONObject();

        try {
            params.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            String s = params.toString();
            Log.e(TAG, "logout: "+s );
            // The body is the JSON object {"phone_num": ...} sent as UTF-8 JSON.
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);
            // subscribeOn(io) keeps the request off the main thread. observeOn(mainThread)
            // delivers the callbacks on the UI thread, where the dialog, the toasts and the
            // activity starts in recoverData must run.
            retrofitNetwork.logout(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: " + e);
                            myDialog.dismiss();
                            Toast.makeText(SettingActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                            // A network or HTTP error still signs the user out locally after the
                            // failure toast.
                            recoverData();
                        }

                        @Override
                        public void onNext(ResponseBody logoutBean) {

                            try {
                                myDialog.dismiss();
                                // Reads the whole body as text and throws IOException if the read
                                // fails, which is caught below.
                                String string = logoutBean.string();

                                JSONObject jsonObject = new JSONObject(string);
                                // The msg field is URL-decoded as UTF-8 before it is put into the
                                // failure toast and the log.
                                String msg = URLDecoder.decode(jsonObject.getString("msg"), "utf-8");
                                int code=jsonObject.getInt("code");
                                // Any non-zero code is treated as failure; local data is cleared
                                // either way.
                                if (0!=code){
                                    Toast.makeText(SettingActivity.this, "退出app失败，"+msg, Toast.LENGTH_SHORT).show();
                                }
                                Log.e(TAG, "onNext: logout code: " + code+",msg: " +msg);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try, so a JSON parse error or read error still
                            // reaches the local logout.
                            recoverData();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出app,清除本地数据
     */
    private void recoverData() {
        SharedPreferences sp = getSharedPreferences("login_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Sets the login_state flag to false in the private file of the same name. commit writes
        // synchronously and returns whether it succeeded, which is only logged.
        edit.putBoolean("login_state", false);
        boolean commit = edit.commit();
        // Marks the login state on the shared bean as "exit".
        MyApplication.getmInstance().getPublicBean().setLoginYZXState("exit");
        Log.e(TAG, "recoverData: commit " + commit);
        List<Activity> activityList = MyApplication.getmInstance().getActivityList();
        
        // Finishes each activity in the application's list. This activity may be among them, and
        // it is finished again explicitly below in any case.
        for (Activity activity : activityList) {
            activity.finish();
        }
        // A videoMode of 0 stops ConnectionService, and any other value stops AgoraService.
        if (MyApplication.getmInstance().videoMode == 0) {
            stopService(new Intent(SettingActivity.this, ConnectionService.class));

        } else {
            stopService(new Intent(SettingActivity.this, AgoraService.class));
        }

        // The login screen is started before this activity finishes, so the app does not close
        // with nothing left on screen.
        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
        finish();
    }

}
