/*
 * Lets the user set or change a device's remark and saves it to the server. onCreate reads the
 * device and the isModify flag first, because the title chosen in initView depends on that flag.
 * The save button takes the text from the input, falling back to the device's current remark when
 * the box is empty, and editRemark posts it along with the account's phone number. On success
 * every tracked screen other than MainActivity is finished. The TextWatcher callbacks only log,
 * except afterTextChanged, which shows the clear icon while the box holds text.
 */
package com.landera.smartlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类用途：修改设备备注
 */

public class DeviceModifyRemarkActivity extends AppCompatActivity implements TextWatcher{
    private static final String TAG = "DeviceModifyRemarkActiv";
    //输入备注名称的输入框
    private EditText edInputRemark;
    //删除图片
    private ImageView imgDelete;
    //标题栏显示指定标题
    private TextView tvDeviceName;
    //判断是否修改,true显示修改界面，反之显示设置界面
    private boolean isModify;
    //设备实体类对象
    private DeviceInfo deviceInfo;
    //备注名称(默认为设备原备注)
    private String strRemark;
    //界面标题
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_modify_remark);
        // initData must run before initView, because the title set there reads isModify.
        initData();
        initView();
    }

    /**
     * 初始化存放控件
     */
    private void initView() {
        edInputRemark = findViewById(R.id.ed_input_remark);
        imgDelete = findViewById(R.id.img_delete);
        edInputRemark.addTextChangedListener(this);
        tvDeviceName = findViewById(R.id.tv_device_name);
        // For example, opening with isModify true shows "修改备注"; a missing extra defaults to false
        // and shows "设置备注".
        title = isModify ? "修改备注":"设置备注";
        tvDeviceName.setText(title);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        deviceInfo = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
        //是否修改,true则显示修改界面，反之显示设置界面
        isModify = intent.getBooleanExtra("isModify",false);
        Log.i(TAG, "initData: isModify: "+isModify+",deviceInfo: "+deviceInfo);
        // Seeds strRemark with the current remark, so saving with an empty box sends the existing
        // value unchanged.
        strRemark = deviceInfo.getKey_remark();
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_save:
                String strInput = edInputRemark.getText().toString();
                // An empty box falls back to the device's stored remark, so saving never sends an
                // empty string taken from the input.
                strRemark = (strInput == null || "".equals(strInput)) ? deviceInfo.getKey_remark():strInput;
                editRemark();
                break;
            case R.id.img_delete:
                edInputRemark.setText("");
                // Clearing the box also resets strRemark to the stored remark, matching the
                // empty-input rule of the save branch.
                strRemark = deviceInfo.getKey_remark();
                break;
        }
    }

    /**
     * 修改设备备注
     */
    private void editRemark() {
        // With no network nothing is sent and only a toast appears; the screen stays open.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }else {
            RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
            //创建json数据的object存放传递给后台的参数
            JSONObject json = new JSONObject();
            try {
                // The phone number comes from the app's shared account bean, not from deviceInfo.
                json.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
                json.put("dev_id", deviceInfo.getDev_id());
                json.put("remark",strRemark);
                String jsonStr = json.toString();
                Log.i(TAG, "editRemark json: "+jsonStr);
                // This body uses plain application/json without a charset parameter, unlike the
                // other requests in these screens.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
                retrofitNetwork.editRemark(body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError editRemark e: " + e.getMessage());
                                // The failure text follows the title, e.g. "修改备注失败".
                                Toast.makeText(DeviceModifyRemarkActivity.this, title+"失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String result = responseBody.string();
                                    Log.i(TAG, "onNext: result: "+result);
                                    // The success text also follows the title, e.g. "设置备注成功"; a
                                    // returned code of 0 counts as success.
                                    int code = MyApplication.getmInstance().showResult(DeviceModifyRemarkActivity.this, result, title + "成功");
                                    if (code == 0){
                                        // Every tracked activity except MainActivity is finished,
                                        // this one included, so from that list only MainActivity
                                        // screens remain.
                                        for (Activity activity :MyApplication.getmInstance().getActivityList()){
                                            if (!(activity instanceof com.landera.smartlife.activity.MainActivity)){
                                                activity.finish();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    // If the body cannot be read, nothing is shown and the screen
                                    // stays open.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EditText 监听 beforeTextChanged
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Logging only; neither this callback nor onTextChanged changes any state.
        Log.i(TAG, "beforeTextChanged: "+s.toString());
    }

    /**
     * EditText 监听 onTextChanged
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChanged: "+s.toString()+"count: "+count);
    }

    /**
     * EditText 监听 afterTextChanged
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon is visible only while the box holds text: typing one character shows it,
        // and deleting that character hides it again.
        if (s.toString() == null || "".equals(s.toString())){
            imgDelete.setVisibility(View.GONE);
        }else {
            imgDelete.setVisibility(View.VISIBLE);
        }

    }
}
