/*
 * Drives the phone-number step shared by registration and password reset: the user enters a
 * number, asks for an SMS code, then submits the code to the server for checking. A main-thread
 * Handler runs a 60-second countdown on the request button by re-posting CHANGE_TIME each second
 * until recover() restores the button, and onDestroy clears any pending tick. Both network calls
 * post a JSON body through RetrofitNetwork on an IO thread. Their URL-decoded JSON replies are
 * handled on the main thread by reading the code and msg fields. The "from_forgetPassword" extra
 * read in onCreate decides whether a successful check opens ModifyPasswordActivity or
 * CheckUserInfoActivity.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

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
 * 作用:验证注册手机号码页面 /忘记密码页面
 */

public class CheckPhoneVerifyCodeActivity extends AppCompatActivity {

    private static final String TAG = "CheckUserInfoActivity";
    private EditText edInputPhoneNumber;
    private EditText edVerifyCode;
    private Button btnGetVerifyCode;

    private RetrofitNetwork retrofitNetwork;

    /**
     * Last number read from the input box; getPhoneNum overwrites it on every call, even when the
     * input is then rejected.
     */
    private String phoneNum = "";
    private boolean isFromForgetPassword = false;


    /**
     * Seconds left on the countdown; handleMessage decrements before displaying, so the first tick
     * shows 59s, and recover puts it back to 60.
     */
    int time = 60;//验证码时间
    public static final int CHANGE_TIME = 100;


    /**
     * Each CHANGE_TIME message is one tick that schedules the next one a second later, so a single
     * sendEmptyMessage starts a chain that runs until time reaches 0 or the messages are removed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CHANGE_TIME) {
                time--;
                // At 0 no further tick is posted and recover re-enables the button, so a full run
                // takes about 60 ticks of one second.
                if (time == 0) {
                    recover();
                } else {
                    btnGetVerifyCode.setText(time + "s重新发送");
                    handler.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.check);
        edInputPhoneNumber = findViewById(R.id.ed_input_phoneNum);
        edVerifyCode = findViewById(R.id.ed_input_verify_code);
        btnGetVerifyCode = findViewById(R.id.btn_get_verify_code);
        retrofitNetwork  = RetrofitApi.getRetrofitNetwork();


        // Absent extra means the registration flow; in the reset flow the confirm button is
        // relabelled as a next-step button.
        isFromForgetPassword = getIntent().getBooleanExtra("from_forgetPassword",false);
        if(isFromForgetPassword){
            TextView btnEnterCheck = findViewById(R.id.btn_enter_check);
            btnEnterCheck.setText("下 一 步");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so the handler does not update the button after the activity is gone.
        handler.removeMessages(CHANGE_TIME);
    }

    /**
     * Puts the request button back to idle: counter reset to 60, pending tick cancelled, clickable
     * again with the primary colour and the original label. Used when the countdown ends and when
     * the server refuses the SMS request.
     */
    private void recover(){
        time = 60;
        handler.removeMessages(CHANGE_TIME);
        btnGetVerifyCode.setClickable(true);
        btnGetVerifyCode.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnGetVerifyCode.setText("获取验证码");
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two buttons do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_enter_check://下一步
                // This local shadows the field, though getPhoneNum still updates the field; an
                // empty string means the input was rejected and a toast was already shown.
                String phoneNum = getPhoneNum();
                if("".equals(phoneNum)){
                    return;
                }
                // The validated number goes into the application-wide public bean before the code
                // is checked, so it is stored even if verification later fails.
                MyApplication.getmInstance().getPublicBean().setPhone_num(phoneNum);

                String code = edVerifyCode.getText().toString();
                if(StringUtils.isEmpty(code)){
                    Toast.makeText(this, R.string.empty_verify_code, Toast.LENGTH_SHORT).show();
                    return;
                }
                //忘记密码流程 / 注册流程
                verifyCode(phoneNum,code);
                break;
            case R.id.btn_get_verify_code://获取验证码
                // The network check comes before any button change, so an offline tap leaves the
                // button clickable with no countdown.
                if(!NetworkUtil.isConnected(MyApplication.getmInstance())){
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                phoneNum = getPhoneNum();
                if("".equals(phoneNum)){
                    return;
                }

                getSMS();
                break;
        }
    }

    /**
     * Reads the input box and checks first for emptiness, then StringUtils.isPhoneNumber, showing
     * the matching toast; callers treat the returned "" as failure.
     */
    private String getPhoneNum() {
        phoneNum = edInputPhoneNumber.getText().toString();
        if(StringUtils.isEmpty(phoneNum)){
            Toast.makeText(CheckPhoneVerifyCodeActivity.this, R.string.empty_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        if(!StringUtils.isPhoneNumber(phoneNum)){
            Toast.makeText(CheckPhoneVerifyCodeActivity.this, R.string.input_right_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        return phoneNum;
    }

    private void getSMS() {
        // The button is greyed, disabled and the countdown started before the request goes out, so
        // taps during the 60 seconds cannot send another request.
        btnGetVerifyCode.setTextColor(getResources().getColor(R.color.deepgray));
        btnGetVerifyCode.setClickable(false);
        handler.sendEmptyMessage(CHANGE_TIME);

        String phoneNum = getPhoneNum();
        if("".equals(phoneNum)){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone_num",phoneNum);
            String json = jsonObject.toString();
            // Body is a one-field JSON object, e.g. {"phone_num":"<number>"}, sent as UTF-8 JSON.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Log.e(TAG, "getSMS phoneNum json: "+json);
            Observable<ResponseBody> observable = retrofitNetwork.getSMS(requestBody);

            // subscribeOn puts the request on an IO thread while observeOn delivers the callbacks
            // on the main thread, where the toasts and button updates must run.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "onCompleted: " );
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(CheckPhoneVerifyCodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "getSMS onError: "+e.getMessage() );
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // The reply is URL-decoded before parsing; getInt and getString
                                // throw JSONException when code or msg is missing, which is caught
                                // below and only logged.
                                String json = URLDecoder.decode(responseBody.string(), "utf-8");
                                JSONObject jsonObject = new JSONObject(json);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                Log.e(TAG, "getSMS onNext code:"+code+",msg:"+msg );
                                // The server's literal "success" is replaced by a local message;
                                // any other msg is shown as sent.
                                if(msg.equals("success")){
                                    msg = "获取短信验证码成功";
                                }
                                Toast.makeText(CheckPhoneVerifyCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                                // A non-zero code means the server refused, so recover lets the
                                // user ask again at once instead of waiting out the countdown.
                                if(code !=0 ){
                                    recover();
                                    handler.removeMessages(CHANGE_TIME);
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

    /**
     * Checks connectivity, then posts {"phone_num","sms_code"} and moves on to the next screen
     * only when the reply's code is 0.
     */
    private void verifyCode(String phoneNum, String verifyCode){
        if(!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone_num",phoneNum);
            jsonObject.put("sms_code",verifyCode);
            String json = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            retrofitNetwork.verifySMS(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: "+e.getMessage() );
                            Toast.makeText(CheckPhoneVerifyCodeActivity.this, "短信验证失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String json = URLDecoder.decode(responseBody.string(), "utf-8");
                                JSONObject jsonObject = new JSONObject(json);
                                String msg = jsonObject.getString("msg");
                                int code = jsonObject.getInt("code");
                                // msg is shown whatever the code is, so a failure reply's text
                                // reaches the user as the server wrote it.
                                if("success".equals(msg)){
                                    msg = "验证成功";
                                }
                                Toast.makeText(CheckPhoneVerifyCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "verifyCode onNext code: "+code+",msg:"+msg );

                                // Only code 0 advances, and both branches call finish so Back does
                                // not return to this screen; the reset flow passes
                                // SetNewPassword=true, while the registration flow passes no
                                // extras.
                                if(code == 0){
                                    if(isFromForgetPassword){//忘记密码流程
                                        Intent intent = new Intent(CheckPhoneVerifyCodeActivity.this,ModifyPasswordActivity.class);
                                        //下一步
                                        intent.putExtra("SetNewPassword",true);
                                        startActivity(intent);
                                        finish();
                                    }else {//注册流程
                                        Intent intent = new Intent(CheckPhoneVerifyCodeActivity.this,CheckUserInfoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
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

}
