/*
 * Shows a guest unlock password for one door and lets the user refresh it, cancel it or share it
 * by SMS. The door record arrives as the serializable "bean" extra. initView either shows the
 * stored password and expiry or, when the password is null or empty, asks the server for a new one
 * through getTempUnlockPassword. Both that fetch and cannerPassword post the user's phone number
 * and the door's dev_id as JSON, show a loading dialog, and handle the reply on the main thread,
 * where code 104 resets the app and opens LoginActivity. The replies update
 * isCreatePasswordSuccess, which decides whether the share actions may go ahead.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.GuestPasswordListBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.view.MyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * onClick dispatches by view id across the screen's own views, the popup's refresh and cancel
 * buttons and the permission dialog's buttons, while onDialogItemClickListener answers MyDialog
 * item ids.
 */
public class TempPasswordActivity extends AppCompatActivity implements View.OnClickListener, MyDialog.OnDialogItemClickListener{

    private static final String TAG = "TempPasswordActivity";
    private ImageView img_add;
    private PopupWindow window;
    private TextView tvPassword;
    private TextView tvDoorName;
    private MyDialog myDialog;
    /**
     * Gates both SMS share cases; set true when a non-empty stored password is shown or the server
     * returns code 0, and false after a failed fetch or any reply to a cancel.
     */
    private boolean isCreatePasswordSuccess = false;
    private TextView tvPasswordValidTime;
    private ShowPermissionDialogUtils showPermissionDialogUtils;
    private AlertDialog showPermissionDialog;
    /**
     * Read from the record in initView, where its emptiness decides whether a new password is
     * fetched.
     */
    private String password = "";
    /**
     * initBean replaces this default with the intent extra, which is null when the extra is
     * absent, so the network methods check for null before using it.
     */
    private GuestPasswordListBean.RecordBean recordBean = new GuestPasswordListBean.RecordBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_password);
        // Must run before initView, which reads the door name, password and expiry from
        // recordBean.
        initBean();
        initView();
        // The popup must exist before any click reaches onClick, whose refresh, cancel and add
        // cases use window.
        initPopup();
    }

    private void initView() {
        tvPasswordValidTime = findViewById(R.id.tv_password_valid_time);
        // The same instance is shown with the tag "loading" by both network calls and dismissed in
        // their callbacks.
        myDialog = MyDialog.newInstance("正在加载中...");//一个依赖于activity的自定义对话框
        img_add = findViewById(R.id.img_add_function);
        tvPassword = findViewById(R.id.tv_password);
        tvDoorName = findViewById(R.id.tv_door_name);
        tvDoorName.setText(recordBean.getDoor_name());
        password = recordBean.getUnlock_password();
        // With a stored password the server is not contacted and the stored values are shown as
        // they are.
        if (password == null || password.equals("")){//如果密码为空就重新生产密码

            getTempUnlockPassword();
        }else {

            if (!"".equals(password)) {
                isCreatePasswordSuccess = true;
            }
            tvPassword.setText(recordBean.getUnlock_password());
            try {
                // Expiry is kept as a string of epoch milliseconds, the form that onNext stores
                // back; a value that fails to parse is only logged and the expiry text keeps its
                // layout default.
                long expired_time = Long.valueOf(recordBean.getExpired_time());
                Log.e(TAG, "initView: expired_time " +expired_time );
                // SimpleDateFormat uses the device's default time zone, so the same millisecond
                // value can show a different clock time on another device.
                tvPasswordValidTime.setText("有效期至 " + new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒")
                        .format(new Date(expired_time)));
            } catch (Exception e) {
                Log.e(TAG, "initView Exception "+ e.getMessage());
            }
        }

    }

    private void initBean() {
        Intent intent = getIntent();
        if (intent != null) {
            recordBean = (GuestPasswordListBean.RecordBean) intent.getSerializableExtra("bean");
        }
    }

    /**
     * 生成临时开门密码（根据开门设备id和手机号）
     */
    private void getTempUnlockPassword() {

        // Checked before anything else so no loading dialog appears when offline.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(TempPasswordActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return ;
        }
        // recordBean is null when the intent carried no "bean" extra; without it there is no
        // dev_id to send.
        if (recordBean == null) {
            Toast.makeText(TempPasswordActivity.this, "获取门的信息为空", Toast.LENGTH_SHORT).show();
            return ;
        }
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();

        String json;
        try {
            // Body is {"phone_num": ..., "dev_id": ...}, with the phone number taken from the
            // app-wide public bean.
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("dev_id", recordBean.getDev_id());
            json = jsonObject.toString();
            Log.e(TAG, "getTempUnlockPassword: json " + json);
            // Shown before subscribing; onNext and onError each dismiss it, and onCompleted does
            // nothing.
            myDialog.show(getFragmentManager(), "loading");
            Observable<ResponseBody> observable = retrofitNetwork.getTempUnlockPassword(RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), json));
            // The call runs on the IO scheduler and the callbacks on the main thread, so they can
            // update views and show toasts directly.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag stops the share actions from sending the error
                            // text that replaces the password.
                            isCreatePasswordSuccess = false;
                            tvPassword.setText("获取密码失败");
                            Log.e(TAG, "onError: "+ e.getMessage());
                            myDialog.dismiss();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // Dismissed first so the dialog closes even when reading or
                                // parsing the body throws below.
                                myDialog.dismiss();
                                String result = responseBody.string();
                                Log.e(TAG, "onNext: "+ result);

                                JSONObject jsonObject = new JSONObject(result);
                                // A missing "code" or "msg" key throws JSONException, which is
                                // only logged, leaving the views and flag as they were.
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Any other non-zero code shows the server message in the password
                                // field, which then can't be shared.
                                if (code != 0 && code != 104) {
                                    Toast.makeText(TempPasswordActivity.this, msg, Toast
                                            .LENGTH_SHORT).show();
                                    tvPassword.setText(msg);
                                    isCreatePasswordSuccess = false;
                                }else {

                                    // Code 104 clears the app state through reset, opens the login
                                    // screen and finishes this one; returning skips the password
                                    // parsing.
                                    if (code == 104){//跳转到登录界面

                                        MyApplication.getmInstance().reset();
                                        Toast.makeText(TempPasswordActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(TempPasswordActivity.this,LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }

                                    // After the 104 return only code 0 reaches here; storing the
                                    // password in recordBean makes a later cancel send this
                                    // password rather than the one from the intent.
                                    String unlock_password = jsonObject.getString("unlock_password");
                                    long expired_time = jsonObject.getLong("expired_time");
                                    recordBean.setUnlock_password(unlock_password);
                                    // Stored back as a decimal string, the same form initView
                                    // parses with Long.valueOf.
                                    recordBean.setExpired_time(expired_time+"");
                                    if (code == 0) {
                                        isCreatePasswordSuccess = true;
                                        tvPassword.setText(unlock_password+"");
                                        Log.e(TAG, "onNext: expired_time"+expired_time );
                                        tvPasswordValidTime.setText("有效期至 " + new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒")
                                                .format(new Date(expired_time)));
                                    }
                                }
                            } catch (IOException e) {
                                // A failed body read is only logged, so the password field keeps
                                // its previous text.
                                Log.e(TAG, "onNext: IOException: "+ e.getMessage() );
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Log.e(TAG, "onNext: JSONException: "+ e.getMessage() );
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sms_share://短信分享

                // When the flag is false the password field may hold an error message, so nothing
                // is shared.
                if (!isCreatePasswordSuccess) {
                    Toast.makeText(TempPasswordActivity.this, "生成密码失败", Toast.LENGTH_SHORT).show();
                    return ;
                }
                // RxPermissions emits true once SEND_SMS is granted, either already or after the
                // system prompt.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.SEND_SMS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {//同意授权

                                    // Text is read from the views at send time, so a refreshed
                                    // password is the one shared; e.g. door "A" and password
                                    // "1234" give "A的开门密码为:1234".
                                    String pwd = tvPassword.getText().toString();
                                    String doorName = tvDoorName.getText().toString();

                                    sendSMS(doorName+"的开门密码为:"+pwd);

                                } else{//已拒绝授权

                                    // After a denial, true means the user did not choose never ask
                                    // again, so a toast is enough; false means the system won't
                                    // prompt again, so a dialog leading to the settings page is
                                    // shown.
                                    boolean b = ActivityCompat.shouldShowRequestPermissionRationale (TempPasswordActivity.this,
                                            Manifest.permission.SEND_SMS);
                                    if (b) {
                                        Toast.makeText(TempPasswordActivity.this, "此功能需要开启发送短信通讯录权限,否则无法进行该功能，请在权限设置页面打开", Toast.LENGTH_LONG).show();

                                    }else {

                                        // The helper and its dialog are built once and reused on
                                        // later denials; onDestroy drops both references.
                                        if (showPermissionDialog == null) {
                                            if (showPermissionDialogUtils == null) {
                                                showPermissionDialogUtils = new ShowPermissionDialogUtils(TempPasswordActivity.this);
                                            }
                                            showPermissionDialog = showPermissionDialogUtils.initDialog("此功能需要开启发送短信权限,否则无法进行该功能，请在权限设置页面打开");
                                        }
                                        showPermissionDialog.show();
                                    }
                                }
                            }
                        });
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_free_sms_share://免费短信分享
                // Same guard as the SMS case, applied before anything else runs.
                if (!isCreatePasswordSuccess) {
                    Toast.makeText(TempPasswordActivity.this, "生成密码失败", Toast.LENGTH_SHORT).show();
                    return ;
                }
                break;
            case R.id.btn_canner_password://取消密码
                // Only the cancel request is guarded here, because getTempUnlockPassword checks
                // the network itself.
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
                    Toast.makeText(TempPasswordActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return ;
                }
                cannerPassword();
                // The popup is dismissed right after the request starts, before any reply arrives.
                window.dismiss();
                break;
            case R.id.btn_fresh_password://刷新密码
                getTempUnlockPassword();
                window.dismiss();
                break;
            case R.id.img_add_function:
                // Opens the popup anchored below the add icon.
                window.showAsDropDown(img_add);
                break;
            case R.id.tv_canner_guestPassword:
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
                    Toast.makeText(TempPasswordActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return ;
                }
                cannerPassword();
                break;
            case R.id.tv_canner:
                // tv_canner and tv_sure are the permission dialog's buttons; tv_sure also opens
                // the system settings through toSetPermission.
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                break;
            case R.id.tv_sure:
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                if (showPermissionDialogUtils == null) {
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(TempPasswordActivity.this);
                }
                showPermissionDialogUtils.toSetPermission();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the focusable popup once; the refresh and cancel cases in onClick dismiss it after
     * they act.
     */
    private void initPopup() {

        View view = LayoutInflater.from(this).inflate(R.layout.add_password_function, null,false);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        // 设置此参数获得焦点，否则无法点击
        window.setBackgroundDrawable(new ColorDrawable(0)); //要为popWindow设置一个背景才有效
        //设置popupWindow外部可点击
        window.setOutsideTouchable(true);
        window.setTouchable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the contact picker started in onDialogItemClickListener.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // A second query fetches all phone rows whose CONTACT_ID equals the picked id; each
            // number is only logged together with the name.
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = " + contactId,
                    null,
                    null);

            while (phone.moveToNext()) {
                String usernumber = phone.getString(
                        phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                .NUMBER));

                Log.e(TAG, "onActivityResult: " + usernumber +",name: "+ username);
            }
            phone.close();
        }
    }

    /**
     * 调用系统发送短信界面
     * @param sms_body
     */
    private void sendSMS(String sms_body) {
        // "smsto:" with no number opens the messaging app with the body filled in and the
        // recipient left for the user to choose.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", sms_body);
        startActivity(mIntent);
    }

    @Override
    public void onDialogItemClickListener(int id) {
        switch (id) {
            case R.id.tv_send:
                myDialog.dismiss();
                break;
            case R.id.tv_canner:
                myDialog.dismiss();
                break;
            case R.id.img_phoneNumber:
                // Without READ_CONTACTS the permission is requested with code 1 and the picker
                // does not open; with it, the picker's result returns to onActivityResult with
                // code 0.
                if (ContextCompat.checkSelfPermission(TempPasswordActivity.this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(TempPasswordActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, 1);

                } else {

                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消访客密码
     */
    private void cannerPassword() {
        // Nothing is sent and no loading dialog appears when there is no record.
        if (recordBean == null) {
            return ;
        }
        JSONObject jsonObject = new JSONObject();
        String json;
        try {
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("dev_id", recordBean.getDev_id());
            // Sends the password now held in recordBean: the one from the intent, or the last one
            // fetched with code 0.
            jsonObject.put("unlock_password", recordBean.getUnlock_password());
            json = jsonObject.toString();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Log.e(TAG, "cannerPassword: json "+ json );
            myDialog.show(getFragmentManager(), "loading");
            RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
            Observable<ResponseBody> observable = retrofitNetwork.delUnlockPassword(body);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: e"+ e.getMessage());
                            myDialog.dismiss();
                            isCreatePasswordSuccess = false;
                            tvPassword.setText("取消访客密码失败");
                            tvPasswordValidTime.setText("当前无可用密码");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // Cleared before parsing, so after any reply, success or error
                                // code, the share actions refuse to send.
                                isCreatePasswordSuccess = false;
                                myDialog.dismiss();
                                String result = responseBody.string();
                                Log.e(TAG, "onNext: result "+ result );
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                // Code 0 replaces the password and expiry texts with status
                                // messages instead of clearing them.
                                if (code == 0) {
                                    tvPassword.setText("取消访客密码成功");
                                    tvPasswordValidTime.setText("当前无可用密码");
                                    isCreatePasswordSuccess = false;

                                }else {

                                    if (code == 104){//跳转到登录界面

                                        MyApplication.getmInstance().reset();
                                        Toast.makeText(TempPasswordActivity.this, R.string.no_register, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(TempPasswordActivity.this,LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                    // Unlike the fetch path, this msg is URL-decoded as UTF-8
                                    // before it is shown.
                                    String msg = URLDecoder.decode(jsonObject.getString("msg"), "utf-8");
                                    Toast.makeText(TempPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the lazily built helper and dialog so that they are not reused.
        showPermissionDialogUtils = null;
        showPermissionDialog = null;
    }
}
