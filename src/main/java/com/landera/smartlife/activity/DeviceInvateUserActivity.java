/*
 * Lets the user invite another person to a device by phone number and remark, with access that is
 * either permanent or limited to a custom time window. The phone and remark can be typed or filled
 * from a contact, which needs the contacts permission. A bottom popup picks the access mode, and a
 * wheel picker sets the end of a custom window. Submitting validates the form and then sends two
 * requests in order: setUser registers the invitee, and only a response code of 0 leads on to
 * addPassword. The mode and window live in the fields forever, startTime and endTime, which the
 * click handlers, the picker callback and both requests all read.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.DevicesUserlist;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.DisplayUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceInvateUserActivity extends AppCompatActivity implements View.OnFocusChangeListener,View.OnClickListener,
        TimePickerView.OnTimeSelectListener {

    private static final String TAG = "DeviceInvateUserActivit";
    /**
     * Request code for the contact picker; onActivityResult only handles results carrying this
     * code.
     */
    public static final int CONTACT = 100;
    private EditText edInputUserPhone;
    private EditText edInputUserRemark;
    private TextView tvPermission;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private View popupView;
    private LinearLayout llRemark;
    private LinearLayout llPhoneNum;
    private TextView tvInvateUser;
    private PopupWindow popupWindow;
    private String dev_id;
    private ShowPermissionDialogUtils showPermissionDialogUtils;
    private AlertDialog showPermissionDialog;
    // 自定义时间选择器
    private TimePickerView pvTime;
    /**
     * One formatter for both the times shown on screen and the time strings sent to the server,
     * because the requests send the text views' contents as they are.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Epoch milliseconds of the custom window; both are reset to 0 when permanent access is
     * chosen.
     */
    private long startTime;
    private long endTime;
    /**
     * 1 means permanent access and is the default; 0 means a custom window. It decides whether the
     * window is validated on submit and whether addPassword sends start and end times.
     */
    private int forever = 1;
    private MyDialog myDialog;
    /**
     * Saved by setUser so that addPassword, which runs later from the network callback, still has
     * the invitee's number.
     */
    private String phone_num;
    private LinearLayout llPermissionTime;

    /**
     * The formatter is created in the constructor, so it exists before any click or picker
     * callback can use it.
     */
    public DeviceInvateUserActivity() {
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_invate_user);
        initView();
        initPopupWindow();
        // The device id must come from the launching intent; both requests send it.
        Intent intent = getIntent();
        dev_id = intent.getStringExtra("dev_id");

        myDialog = MyDialog.newInstance("正在上传中...");
    }

    /**
     * Rebuilds the end-time picker each time "custom" is chosen, so pvTime stays null until then.
     * The wheel starts at the current time and allows years from the current year Y to Y+100.
     */
    private void initTimeView(){
        //时间选择器
        String format = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());

        Log.i("format",format);
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();

        // The date was formatted as year-month-day, so the split gives three parts: year, month
        // and day.
        String[] split = format.split("-");
        int startYear = Integer.parseInt(split[0]);
        startDate.set(startYear,Integer.valueOf(split[1]),Integer.valueOf(split[2]));
        Calendar endDate = Calendar.getInstance();
        int endYear = startYear+100;
        endDate.set(endYear,12,31);

        // Passing this activity as the listener routes the confirmed date to onTimeSelect.
        pvTime = new TimePickerView.Builder(this, this)
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("选择时间")
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.WHITE)//标题文字颜色
                .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                .setCancelColor(Color.WHITE)//取消按钮文字颜色
                .setTitleBgColor(Color.argb(255,18,150,189))//标题背景颜色 Night mode
                .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                .setDate(selectedDate)
                .setRange(startYear, endYear)
                .setLabel("年","月","日","时","分","秒")//默认设置为年月日时分秒
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();

    }

    /**
     * Only looks up the views and sets focus listeners; the time row starts hidden because
     * permanent access is the default.
     */
    private void initView() {
        edInputUserPhone = findViewById(R.id.ed_input_user_phone);
        edInputUserRemark = findViewById(R.id.ed_input_user_remark);
        llPhoneNum = findViewById(R.id.ll_phone_num);
        llRemark = findViewById(R.id.ll_remark);
        edInputUserRemark.setOnFocusChangeListener(this);
        edInputUserPhone.setOnFocusChangeListener(this);
        View llShowPermission = findViewById(R.id.invate_time_limit);
        tvPermission = llShowPermission.findViewById(R.id.tv_time_permission);
        llPermissionTime = llShowPermission.findViewById(R.id.ll_permission_time);
        llPermissionTime.setVisibility(View.GONE);
        tvStartTime = llShowPermission.findViewById(R.id.tv_start_time);
        tvEndTime = llShowPermission.findViewById(R.id.tv_end_time);
        tvInvateUser = findViewById(R.id.tv_invate_user);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_end_time:
                // pvTime exists only after "custom" has been picked, which is also the only step
                // that makes the time row visible.
                pvTime.show();
                break;

            case R.id.img_back:
                finish();
                break;
            case R.id.img_choose_contact:
                // Asks for contacts access first. If granted, the system contact picker opens. If
                // denied with "don't ask again", a dialog pointing to the settings is shown. Any
                // other denial only shows a toast.
                RxPermissions rxPermission = new RxPermissions(this);
                rxPermission.request(Manifest.permission.READ_CONTACTS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    //授权成功后打开联系人列表
                                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    startActivityForResult(intent,CONTACT);
                                } else {
                                    // 用户没有允许该权限，且禁止后不再提示
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(DeviceInvateUserActivity.this, Manifest
                                            .permission.READ_CONTACTS)){
                                        //没有权限,弹出对话框提示去应用信息里设置权限
                                        if (showPermissionDialog == null){
                                            if (showPermissionDialogUtils == null){
                                                showPermissionDialogUtils = new ShowPermissionDialogUtils(DeviceInvateUserActivity.this);
                                            }
                                            showPermissionDialog = showPermissionDialogUtils.initDialog("此功能需要开启读取通讯录权限,否则无法进行该功能，请在权限设置页面打开");
                                        }
                                        showPermissionDialog.show();
                                    }else {
                                        //提示没读取联系人权限,无法进行该功能
                                        Toast.makeText(DeviceInvateUserActivity.this, "读取通讯录权限拒绝,无法进行该功能", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                break;
            case R.id.ll_show_permission:
                DisplayUtil.hideSoftKeyboard(this);//隐藏键盘
                showTimePopupWindow();
                break;
            case R.id.tv_take_photo:
                // "Permanent" choice: hides the time row, zeroes the window and sets forever back
                // to 1.
                popupWindow.dismiss();
                llPermissionTime.setVisibility(View.GONE);
                startTime = endTime = 0;
                tvPermission.setText("永久有效");
                forever = 1;
                break;
            case R.id.tv_choose_album:
                // "Custom" choice starts a one-hour window from now: endTime = startTime +
                // 3,600,000 ms. For example, a start of 10:00:00 gives 11:00:00. The user can then
                // move only the end time with the picker.
                initTimeView();
                forever = 0;
                tvPermission.setText("自定义");
                startTime = System.currentTimeMillis();
                String start = simpleDateFormat.format(new Date(startTime));
                endTime = startTime + 60 * 60 * 1000;
                tvStartTime.setText(start);
                tvEndTime.setText(simpleDateFormat.format(new Date(endTime)));
                llPermissionTime.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.tv_canner:
                // Cancel is shared by the mode popup and the permission dialog, so each one is
                // dismissed only if it exists.
                if (popupWindow!=null)
                    popupWindow.dismiss();
                if (showPermissionDialog != null)
                    showPermissionDialog.dismiss();
                break;
            case R.id.tv_sure:
                //去设置权限界面打开权限的界面
                if (showPermissionDialog != null)
                    showPermissionDialog.dismiss();
                // The helper may still be null here, since it is otherwise created only on the
                // denial path, so it is created before use.
                if (showPermissionDialogUtils == null){
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(this);
                }
                showPermissionDialogUtils.toSetPermission();
                break;
            case R.id.tv_invate_user:
                //邀请用户
                String phoneNum = edInputUserPhone.getText().toString();
                String remark = edInputUserRemark.getText().toString();
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(remark)){
                    //判断手机号码格式是否正确
                    if (StringUtils.isPhoneNumber(phoneNum)){
                        //自定义时,检测时间段的正确性,否则提示时间段不对重新设置
                        if (forever == 0){
                            // Example: if the start is 10:00 and the picker sets the end to 09:30,
                            // then startTime >= endTime and the invite is refused.
                            if (startTime >= endTime){
                                Toast.makeText(this,"结束时间应大于开始时间",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        setUser(phoneNum,remark);
                    }else {
                        Toast.makeText(this,"请输入合法的电话号码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    Toast.makeText(this,"请完善上述信息",Toast.LENGTH_SHORT).show();
                    return;
                }

                break;

        }
    }

    /**
     * Dims the window to half opacity and shows the popup at the bottom. llPermissionTime is used
     * only as the anchor for the window token.
     */
    private void showTimePopupWindow(){
        darkenBackground(0.5f);//背景变暗
        popupWindow.showAtLocation(llPermissionTime, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.ed_input_user_phone:
                //焦点发生改变时执行,获得焦点时,改变背景
                if (b)
                    llPhoneNum.setBackground(getResources().getDrawable(R.drawable.invate_user_clicked_bg));
                else
                    llPhoneNum.setBackground(getResources().getDrawable(R.drawable.invate_user_unclicked_bg));
                break;
            case R.id.ed_input_user_remark:
                if (b)
                    llRemark.setBackground(getResources().getDrawable(R.drawable.invate_user_clicked_bg));
                else
                    llRemark.setBackground(getResources().getDrawable(R.drawable.invate_user_unclicked_bg));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT){
            if (resultCode == RESULT_OK){
                Log.i(TAG, "onActivityResult data: "+ data);
                //获取联系人的id,根据id取联系人对应的电话号码
                if (data == null){
                    return;
                }
                // Index 0 holds the contact's display name, which goes into the remark, and index
                // 1 holds the first phone number found.
                String[] phoneContacts = getPhoneContacts(data.getData());
                edInputUserRemark.setText(phoneContacts[0]);
                // Places the cursor after the inserted text so the user can continue typing.
                edInputUserRemark.setSelection(edInputUserRemark.getText().toString().length());
                edInputUserPhone.setText(phoneContacts[1]);
                String string = edInputUserPhone.getText().toString();
                if(!"".equals(string)) {
                    edInputUserPhone.setSelection(string.length());
                }
            }
        }

    }

    /**
     * Reuses the photo-chooser layout for the access-mode popup, relabeling its two options as
     * "permanent" and "custom". All three buttons report to onClick.
     */
    private void initPopupWindow(){
        popupWindow = new PopupWindow(this);
        //给PopupWindow设置宽高,显示视图
        popupView = LayoutInflater.from(this).inflate(R.layout.take_photo_choose, null);
        TextView tvTakePhoto = popupView.findViewById(R.id.tv_take_photo);
        tvTakePhoto.setText("永久有效");
        TextView tvChooseAlbum = popupView.findViewById(R.id.tv_choose_album);
        tvChooseAlbum.setText("自定义");
        //给按钮设置点击监听
        tvTakePhoto.setOnClickListener(this);
        tvChooseAlbum.setOnClickListener(this);
        View tvCancel = popupView.findViewById(R.id.tv_canner);
        tvCancel.setOnClickListener(this);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable let a tap outside dismiss the popup, and the transparent
        // background drawable is what lets those outside touches register.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        // 透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        //关闭时恢复背景亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5f while the popup is open and 1f after it
     * closes.
     */
    private void darkenBackground(Float arg) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = arg;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 获取手机联系人
     */
    private String[] getPhoneContacts(Uri uri){
        String[] contacts = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //查询所选联系人的光标
        Cursor cursor = cr.query(uri, null,null,null,null);
        if (cursor != null){
            cursor.moveToFirst();
            //取得联系人名字
            int nameFialdColmnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contacts[0] = cursor.getString(nameFialdColmnIndex);
            //取得电话号码
            String ContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + "=" + ContactID,
                    null,
                    null);
            if (phone != null && phone.moveToFirst()){
                int columnIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                contacts[1] = phone.getString(columnIndex);
            }
            phone.close();
            cursor.close();
            return contacts;
        }
        return null;
    }

    @Override
    public void onTimeSelect(Date date, View v) {//选中事件回调
        String format = simpleDateFormat.format(date);
        tvEndTime.setText(format);
        endTime = date.getTime();
    }

    /**
     * First request of the invite. It builds a UsersBean from the device id, the invitee's phone,
     * the logged-in user's phone from MyApplication, the mode, the displayed start and end text,
     * and the remark, then posts it as JSON.
     */
    private void setUser(String phone_num,String remark) {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
            return;
        }
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        this.phone_num = phone_num;
        DevicesUserlist.UsersBean usersBean = new DevicesUserlist.UsersBean(1,dev_id,
                phone_num, MyApplication.getmInstance().getPublicBean().getPhone_num()
                ,forever,tvStartTime.getText().toString(),tvEndTime.getText().toString(),remark);

        // Gson serializes the bean's fields, and the result is sent as a UTF-8 JSON body.
        String json = new Gson().toJson(usersBean, DevicesUserlist.UsersBean.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),json);
        Log.i(TAG, "addUser json: "+json);

        // The gray button and the upload dialog signal a request in flight. Both the error and the
        // response callbacks dismiss the dialog and restore colorPrimary.
        tvInvateUser.setBackgroundResource(R.color.gray);
        myDialog.show(getFragmentManager(),"upload");
        // The request runs on an IO thread and the callbacks run on the main thread, so they can
        // update views and show toasts.
        retrofitNetwork.setUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(DeviceInvateUserActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        myDialog.dismiss();
                        Log.e(TAG, "onError addUser e: "+e.getMessage());
                        tvInvateUser.setBackgroundResource(R.color.colorPrimary);
                    }

                    @Override
                    public void onNext(ResponseBody o) {
                        try {
                            myDialog.dismiss();
                            tvInvateUser.setBackgroundResource(R.color.colorPrimary);
                            // The body can be read only once, so it is stored before logging and
                            // parsing. A read or JSON failure lands in the catch blocks as a
                            // failed invite.
                            String result = o.string();
                            Log.i(TAG, "onNext addUser: "+result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Code 0 moves on to addPassword. Any other code hands the raw
                            // response to MyApplication.showResult.
                            if (code == 0){
                                addPassword();
                            }else {
                                MyApplication.getmInstance().showResult(DeviceInvateUserActivity.this,result,"");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInvateUserActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInvateUserActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        }
                        Log.i(TAG, "onNext: ");
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the permission dialog and its helper so they do not hold on to this activity after
        // it is destroyed.
        showPermissionDialogUtils = null;
        showPermissionDialog = null;
    }

    /**
     * 为邀请的用户添加密码
     */
    private void addPassword() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id",dev_id);
            jsonObject.put("password", "ABCDEF");
            jsonObject.put("forever",forever);
            jsonObject.put("starttime",forever == 0 ? tvStartTime.getText().toString() : "");
            jsonObject.put("endtime",forever == 0 ? tvEndTime.getText().toString() : "");
            jsonObject.put("times","无限次");
            jsonObject.put("phone_num",phone_num);
            jsonObject.put("remark","邀请用户");
            jsonObject.put("type",0);

            String json = jsonObject.toString();
            Log.i(TAG, "addPassword: json: "+json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),json);

            // subscribeOn affects where the source runs no matter where it sits in the chain, so
            // this order still makes the request on IO and delivers results on the main thread.
            RetrofitApi.getRetrofitNetwork()
                    .addPassword(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError addPassword: e "+ e.getMessage());
                            Toast.makeText(DeviceInvateUserActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody o) {
                        try {
                            String result = o.string();
                            // showResult gets the response and a prompt text. The activity closes
                            // only when it returns 0, so other results leave the form open.
                            int res = MyApplication.getmInstance().showResult(DeviceInvateUserActivity.this,result,"请求成功,请触摸门锁*号键等待门锁响应");
                            if (res == 0){
                                finish();
                            }
                            Log.i(TAG, "onNext: addPassword result: "+result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(DeviceInvateUserActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
