/*
 * Lets the user either change a password by giving the old and new one, or set a new one after
 * forgetting it. The mode comes from a boolean intent extra read in initView. onCreate shows the
 * layout block and title for that mode, and the layout-wired onClick sends the confirm button to
 * forgetPassword or modifyPassword by the same flag. Both methods validate the fields, grey out
 * the button, and post a JSON body with the phone number from the application's shared bean
 * through the Retrofit service. A reply code of 0 closes the screen in the forgot mode and updates
 * the stored password in the change mode.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.MyDialog;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ModifyPasswordActivity";
    private EditText edOldPassword;
    private EditText edNewPassword;
    private Button btnSure; //确定保存按钮
    private MyDialog myDialog;

    /**
     * False unless the launching intent carried SetNewPassword=true; it is set in initView, so
     * nothing may read it before that call.
     */
    private boolean isSetNewPassword;
    /**
     * Confirmation field of the forgot-password form; forgetPassword requires it to equal
     * edInputPassword exactly.
     */
    private EditText edInputDefinePassword;
    private EditText edInputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // initView must run before the branch below because it is what reads the mode flag from
        // the intent; until then the flag is always false.
        initView();

        // The forgot mode shows the new-password pair and hides the old/new pair; the change mode
        // does the opposite, so only one form is visible at a time.
        if (isSetNewPassword) {
            findViewById(R.id.ll_forget_password).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_modify_password).setVisibility(View.GONE);
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("设置新密码");
        } else {
            findViewById(R.id.ll_forget_password).setVisibility(View.GONE);
            findViewById(R.id.ll_modify_password).setVisibility(View.VISIBLE);
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("修改密码");
        }
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        edOldPassword = findViewById(R.id.ed_input_initial_passsword);
        edNewPassword = findViewById(R.id.ed_input_new_password);
        btnSure = findViewById(R.id.btn_sure);
        edInputDefinePassword = findViewById(R.id.ed_input_define_password);
        edInputPassword = findViewById(R.id.ed_input_password);
        // One dialog instance is created here and reused by every modifyPassword call.
        myDialog = MyDialog.newInstance("正在加载中...");
        // getBooleanExtra returns false when the extra is absent, so a plain launch opens the
        // change-password mode.
        isSetNewPassword = getIntent().getBooleanExtra("SetNewPassword", false);
    }

    /**
     * @param view 控件的注册监听方法,在布局中设置的
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: //返回
                finish();
                break;
            case R.id.btn_sure://确定修改密码
                // The same confirm button serves both forms; the mode flag fixed at creation
                // decides which request it sends.
                if (isSetNewPassword) {
                    forgetPassword();
                } else {
                    modifyPassword();
                }
                break;
        }
    }

    /**
     * 忘记密码，设置新密码
     */
    private void forgetPassword() {
        // Checked first, so no field validation or button change happens while offline.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        final String password = edInputPassword.getText().toString();
        String definePassword = edInputDefinePassword.getText().toString();

        // Only empty text is rejected; a password made of spaces passes this check.
        if ("".equals(password) || "".equals(definePassword)) {
            Toast.makeText(this, "请完善上述密码信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // Exact, case-sensitive comparison, so "abc" and "Abc" are reported as different.
        if (!password.equals(definePassword)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // Text and background both turn gray so the button looks disabled while it cannot be
        // clicked.
        btnSure.setClickable(false);
        btnSure.setTextColor(getResources().getColor(R.color.gray));
        btnSure.setBackgroundColor(getResources().getColor(R.color.gray));

        RetrofitNetwork retrofit = RetrofitApi.getRetrofitNetwork();
        JSONObject object = new JSONObject();
        try {
            // The phone number comes from the application's shared bean; only the new password is
            // sent, never the old one.
            object.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            object.put("password", password);
            String json = object.toString();

            // The JSON text goes out as the raw request body with an application/json UTF-8 media
            // type.
            retrofit.forgetPassword(RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , json))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            /**
                             * RxJava操作符: 流式编程，子线程进行网络请求，主线程进行UI更新
                             * observeOn ：执行UI操作的线程（即：回调onNext方法所在的线程）
                             * subscribeOn：执行网络请求的线程
                             *
                             */
                            Log.e(TAG, "onError e: " + e.getMessage());
                            Toast.makeText(ModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody response) {
                            try {
                                //解析JSON数据
                                String returnValue = response.string();
                                Log.e(TAG, "onNext: " + returnValue);
                                JSONObject jsonObject = new JSONObject(returnValue);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // The server's msg is URL-decoded as UTF-8, so "a%20b" or "a+b"
                                // becomes "a b"; only the exact text success is then replaced with
                                // a local success message.
                                msg = URLDecoder.decode(msg, "utf-8");
                                if (msg.equals("success")) {
                                    msg = "设置密码成功";
                                }
                                // Only code 0 closes the screen; any other code leaves the form
                                // open, and the toast below shows for every code.
                                if (code == 0) {
                                    finish();
                                }
                                Log.e(TAG, "onNext: " + msg);
                                Toast.makeText(ModifyPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as subscribe returns or JSON building fails, restoring the clickable
            // state and the white-on-primary colours.
            btnSure.setClickable(true);
            btnSure.setTextColor(getResources().getColor(R.color.white));
            btnSure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        // Unlike forgetPassword there is no network check or confirmation field; only an empty old
        // or new password is rejected, checking the old one first.
        final String newPassword = edNewPassword.getText().toString();
        final String oldPassword = edOldPassword.getText().toString();
        if (oldPassword.equals("")) {
            Toast.makeText(MyApplication.getmInstance(), R.string.input_initial_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPassword.equals("")) {
            Toast.makeText(MyApplication.getmInstance(), R.string.input_new_password, Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog opens only after validation passes, so an empty field never shows it.
        myDialog.show(getFragmentManager(), "loading");

        btnSure.setClickable(false);
        btnSure.setTextColor(getResources().getColor(R.color.gray));
        btnSure.setBackgroundColor(getResources().getColor(R.color.gray));

        //获取服务器响应信息
        RetrofitNetwork retrofitNetWorkPath = RetrofitApi.getRetrofitNetwork();
        //组装JSON数据
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the old password under password and the new one under new_password, keyed to
            // the phone number in the shared bean.
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("password", oldPassword);
            jsonObject.put("new_password", newPassword);
            String json = jsonObject.toString();
            retrofitNetWorkPath.postModifyPassword(RequestBody
                            .create(MediaType.parse("application/json; charset=utf-8"), json))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            /**
                             * RxJava操作符: 流式编程，子线程进行网络请求，主线程进行UI更新
                             * observeOn ：执行UI操作的线程（即：回调onNext方法所在的线程）
                             * subscribeOn：执行网络请求的线程
                             *
                             */
                            Log.e(TAG, "onError: " + e.getMessage());
                            Toast.makeText(ModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody response) {
                            try {
                                //服务器返回的JSON数据
                                String responseText = response.string();
                                //解析JSON数据
                                JSONObject jsonObject = new JSONObject(responseText);
                                String msg = jsonObject.getString("msg");
                                // Same UTF-8 URL decoding and success-text replacement as in
                                // forgetPassword, here with a change-password message.
                                msg = URLDecoder.decode(msg, "UTF-8");
                                // It shows the decoded msg whatever the result; only code 0 stores
                                // the new password.
                                if ("success".equals(msg)) {
                                    msg = "修改密码成功";
                                }
                                Log.e(TAG, "onNext: " + responseText + ",msg: " + msg);
                                if (jsonObject.getInt("code") == 0) {
                                    //本地更新密码
                                    MyApplication.getmInstance().getPublicBean().setPassword(newPassword);
                                }
                                // Shown with the application context; the screen stays open
                                // whatever the code.
                                Toast.makeText(MyApplication.getmInstance(), msg, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The dialog and the button are reset in finally, once subscribe has returned or JSON
            // building has failed.
            myDialog.dismiss();
            btnSure.setClickable(true);
            btnSure.setTextColor(getResources().getColor(R.color.white));
            btnSure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }
    }
}
