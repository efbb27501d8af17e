/*
 * Drives the login screen: it restores the last used phone number, requests runtime permissions,
 * reads a last known location, validates the form and posts a JSON login request through Retrofit.
 * The location permission callback fills the latitude and longitude fields, which doLogin later
 * sends as an address string. The media permission result is kept in isAgree and decides whether a
 * successful login also connects UCSManager. On a zero response code, saveData copies the user
 * info into the application's shared PublicBean and the activity opens MainActivity and finishes.
 * UCSManager reports its result back through onLogin, which records a state string on the same
 * bean.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.LoginBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.server.AgoraService;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity implements ILoginListener, View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Matched in onActivityResult, where a return under this code re-checks the GPS provider and
     * re-reads the location.
     */
    private static final int GPS_REQUEST_CODE = 300;
    private EditText edInputPassword;
    private EditText edInputPhoneNumber;
    /**
     * Holds the text last read by getPhoneNum; onCreate declares a local of the same name, so the
     * prefill there does not touch this field.
     */
    private String phoneNum = "";
    private RetrofitNetwork retrofitNetwork;
    private MyDialog myDialog;
    LocationManager locManager;
    /**
     * Stay 0.0 unless openGps finds a last known fix, so a login without a fix sends the address
     * "0.0,0.0".
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private AlertDialog showPermissionDialog;
    private ShowPermissionDialogUtils showPermissionDialogUtils;
    /**
     * Written asynchronously by the media permission callback; doLogin reads it later to decide
     * whether to connect UCSManager.
     */
    private boolean isAgree = false;
    private String appId;
    ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);
        appId = getString(R.string.agora_app_id);
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        edInputPassword = findViewById(R.id.ed_input_password);
        edInputPhoneNumber = findViewById(R.id.ed_input_phoneNum);
        retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        myDialog = MyDialog.newInstance("正在登陆...");

        // A stored phone number of "0" is treated as no number, so the field stays empty;
        // otherwise the text is filled and the cursor placed at its end.
        String phoneNum = MyApplication.getmInstance().getPublicBean().getPhone_num();
        if ("0".equals(phoneNum)) {
            phoneNum = "";
        }
        if (phoneNum != null && !"".equals(phoneNum)) {
            edInputPhoneNumber.setText(phoneNum);
            edInputPhoneNumber.setSelection(edInputPhoneNumber.getText().toString().length());
        }

        permissions = new ArrayList<>();
        // Both permission requests run at creation, so location and media permissions are asked
        // before any login attempt.
        init();
        initPhonePermission();
    }


    private void initPhonePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one combined Boolean here, true only when every listed permission is
        // granted; a single refusal opens the explanation dialog.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        isAgree = aBoolean;
                        if (!aBoolean) {//不同意相关权限
                            ShowPermissionDialog();
                        }
                    }
                });
    }


    private void init() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The location is read once, only when this permission is granted; if it is refused,
        // latitude and longitude keep their 0.0 defaults.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {//同意GPS权限
                            openGps();
                        }
                    }
                });
    }

    private void openGps() {
        // With GPS off, or with neither fine nor coarse location granted, the coordinates are
        // reset to 0.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            latitude = 0;
            longitude = 0;
        } else {
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                latitude = 0;
                longitude = 0;
            } else {
                Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // If both the GPS and network providers return null, the coordinates keep whatever
                // values they already held.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else { //当GPS没获取到位置的时候又尝试网络获取
                    Location locationNet = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (locationNet != null) {
                        latitude = locationNet.getLatitude();
                        longitude = locationNet.getLongitude();
                    }
                }
            }
        }

    }

    /**
     * 权限不足，弹出dialog
     */
    private void ShowPermissionDialog() {
        // A new helper and dialog are built on every call, and the field then points at the latest
        // dialog, which the tv_canner and tv_sure clicks dismiss.
        showPermissionDialogUtils = new ShowPermissionDialogUtils(this);
        String msg = "电话、相机、通讯录、麦克风、读写文件权限拒绝将无法开启云之讯音视频服务\n如需开启云之讯功能,请在权限设置页面开启相关权限";
        showPermissionDialog = showPermissionDialogUtils.initDialog(msg);
        showPermissionDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://点击登录
                // Checks run in order: network, then phone number, then password; the first
                // failure shows its toast and stops before any request.
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                String phoneNum = getPhoneNum();
                // getPhoneNum has already shown the matching toast when it returns the empty
                // string.
                if ("".equals(phoneNum)) {
                    return;
                }
                String password = edInputPassword.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.empty_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                doLogin(phoneNum, password);
                break;
            case R.id.tv_forget_password://点击忘记密码
                forgetPassword();
                break;
            case R.id.tv_regist://点击注册
                startActivity(new Intent(LoginActivity.this, CheckPhoneVerifyCodeActivity.class));
                break;
            case R.id.tv_canner:
                // These two ids belong to the permission dialog, so showPermissionDialog must have
                // been created by ShowPermissionDialog before either is clicked.
                showPermissionDialog.dismiss();
                break;
            case R.id.tv_sure:
                showPermissionDialog.dismiss();
                if (showPermissionDialogUtils == null)
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(LoginActivity.this);
                // toSetPermission is called statically, so the helper instance created just above
                // is not used by this call.
                ShowPermissionDialogUtils.toSetPermission();
                break;
        }
    }

    /**
     * 判断手机号是否为空及是否合格
     *
     * @return 正确手机号
     */
    private String getPhoneNum() {
        // Returns the empty string as the failure signal, for both empty and malformed input,
        // after showing its toast; on success it also updates the phoneNum field.
        phoneNum = edInputPhoneNumber.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.empty_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        if (!StringUtils.isPhoneNumber(phoneNum)) {
            Toast.makeText(this, R.string.input_right_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        Log.e(TAG, "getPhoneNum: " + MyApplication.getmInstance().getPublicBean().getPhone_num());
        return phoneNum;
    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        Intent intent = new Intent(this, CheckPhoneVerifyCodeActivity.class);
        intent.putExtra("from_forgetPassword", true);
        startActivity(intent);
    }

    private void doLogin(final String phoneNum, final String password) {
        JSONObject jsonObject = new JSONObject();
        // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
        String address = longitude + "," + latitude;
        try {
            jsonObject.put("phone_num", phoneNum);
            jsonObject.put("password", password);
            // The address is saved on the shared bean before the request is sent, so it is kept
            // even when the login fails.
            MyApplication.getmInstance().getPublicBean().setAddress(address);
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        Log.e(TAG, "doLogin: phone_num=" + phoneNum + ", address=" + address);
        // The JSON body is sent as an application/json request body with UTF-8 charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        myDialog.show(getFragmentManager(), "loading");
        // subscribeOn runs the request on the io scheduler, while observeOn delivers onNext and
        // onError on the main thread, where the dialog and toasts can be touched.
        retrofitNetwork.postLoginInfor(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<LoginBean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError e " + e.getMessage());
                        // A network or parsing failure dismisses the loading dialog and shows a
                        // generic failure toast; the activity stays open for another attempt.
                        myDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(LoginBean logineBean) {
                        Log.e(TAG, "onNext: logineBean: " + logineBean);
                        myDialog.dismiss();
                        // A code of 0 counts as success; any other code only shows the server's
                        // msg text, and the screen stays open.
                        if (logineBean.getCode() == 0) {//登录成功
                            // The bean is saved in both branches before MainActivity starts, so
                            // the next screen reads the fresh user info.
                            if (MyApplication.getmInstance().videoMode == 0) {//UCS视频模式
                                // The token connection is attempted only when every media
                                // permission was granted; the user data is saved either way.
                                if (isAgree) {
                                    UCSManager.connect(logineBean.getUser_info()
                                            .getToken(), LoginActivity.this);
                                }
                                saveData(logineBean, phoneNum, password);
                            } else {//声网视频模式
                                // AgoraService logs in with the app id read from resources in
                                // onCreate and the phone number as the account name.
                                AgoraService.getAppService().getmAgoraAPI().login2(appId, phoneNum, "_no_need_token", 0, "", 5, 1);
                                saveData(logineBean, phoneNum, password);
                            }
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {//登录失败
                            Toast.makeText(LoginActivity.this, logineBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void saveData(LoginBean logineBean, String phoneNum, String password) {
        // Two separate preference files are written: isFirstUse is set to false and login_state to
        // true; apply writes them asynchronously.
        SharedPreferences.Editor editor_username = getSharedPreferences("isFirstUse", MODE_PRIVATE).edit();
        editor_username.putBoolean("isFirstUse", false);
        editor_username.apply();
        SharedPreferences.Editor editor_password = getSharedPreferences("login_state", MODE_PRIVATE).edit();
        editor_password.putBoolean("login_state", true);
        editor_password.apply();

        // Numeric user info fields are turned into strings by concatenating them with "" before
        // being stored on the shared bean.
        MyApplication.getmInstance().getPublicBean().setUser_role("" + logineBean.getUser_info().getUser_role());
        MyApplication.getmInstance().getPublicBean().setUser_state("" + logineBean.getUser_info().getUser_states());
        MyApplication.getmInstance().getPublicBean().setToken(logineBean.getUser_info().getToken());
        MyApplication.getmInstance().getPublicBean().setUser_id("" + logineBean.getUser_info().getUser_id());
        MyApplication.getmInstance().getPublicBean().setOrg_id("" + logineBean.getUser_info().getOrg_id());
        MyApplication.getmInstance().getPublicBean().setNickName(logineBean.getUser_info().getNick_name());
        MyApplication.getmInstance().getPublicBean().setCommunity_id("" + logineBean.getUser_info().getCommunity_id());
        // The stored phone number comes from the server's user_mobile, not from the typed text,
        // and is the value the next launch prefills.
        MyApplication.getmInstance().getPublicBean().setPhone_num(logineBean.getUser_info().getUser_mobile());
        MyApplication.getmInstance().getPublicBean().setPassword(password);

        MyApplication.getmInstance().getPublicBean().setCommunity_name(logineBean.getUser_info().getCommunity_name());
        MyApplication.getmInstance().getPublicBean().setBuilding_name(logineBean.getUser_info().getBuilding_name());
        MyApplication.getmInstance().getPublicBean().setRoom_num(logineBean.getUser_info().getRoom_num());
        MyApplication.getmInstance().getPublicBean().setFloor_num("" + logineBean.getUser_info().getFloor_num());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult resultCode:  " + resultCode);
        switch (requestCode) {
            // Any other request code is ignored; with GPS now enabled, openGps is run again to
            // refresh the coordinates.
            case GPS_REQUEST_CODE:
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (ok) {
                    Toast.makeText(LoginActivity.this, "开启GPS成功", Toast.LENGTH_SHORT).show();
                    openGps();
                } else
                    Toast.makeText(LoginActivity.this, "开启GPS失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onLogin(UcsReason ucsReason) {

        // Only reason 300107 is stored as "success"; any other reason is stored as "failed,"
        // followed by the listener's message.
        if (ucsReason.getReason() == 300107) {
            MyApplication.getmInstance().getPublicBean().setLoginYZXState("success");
        } else {
            MyApplication.getmInstance().getPublicBean().setLoginYZXState("failed," + ucsReason.getMsg());
        }
        Log.i(TAG, "onLogin " + ucsReason.getMsg() + "," + ucsReason.getReason());
    }
}
