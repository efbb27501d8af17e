/*
 * Collects a new door-lock password for one device and posts it to the server as JSON. onCreate
 * reads the device id and builds the use-count choices, binds the views, and prepares a bottom
 * popup that switches between a permanent and a custom time window. Choosing custom builds a
 * date-time picker, and the picker's selection replaces the end time. A wheel dialog sets the use
 * count, and the code-entry view keeps the password field in step with its input. addPassword
 * checks the network, the password and the time order, sends the fields on an IO thread, and
 * closes the screen when the result helper returns 0.
 */
package com.landera.smartlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.utils.DisplayUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.VerifyCodeView;
import com.landera.smartlife.view.WheelView;
import com.yzxtcp.tools.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceAddPasswordActivity extends AppCompatActivity implements View.OnClickListener, TimePickerView.OnTimeSelectListener {

    private static final String TAG = "DeviceAddPasswordActivi";
    private String dev_id;
    /**
     * Shared by the custom-window labels and onTimeSelect; the text it produces is what
     * addPassword sends as starttime and endtime, so both use the pattern yyyy-MM-dd HH:mm:ss.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Millisecond bounds of the custom window, compared only when forever is 0; the permanent
     * choice zeroes both.
     */
    private long startTime;
    private long endTime;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView tvPermission;
    private LinearLayout llPermissionTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TimePickerView pvTime;
    /**
     * 1 means permanent and 0 means custom; it starts at 1 to match the time row hidden in
     * initView.
     */
    private int forever = 1;
    private TextView tvAddPassword;
    private EditText edInputPasswordRemark;
    private TextView tvTimes;
    /**
     * Use-count text sent as-is in the request; it always holds one of the timesList strings.
     */
    private String times;
    private List<String> timesList;
    private VerifyCodeView verifyCodeView;
    /**
     * Null until the code view first reports complete input, and reset to empty when the input
     * turns invalid; addPassword refuses to send while StringUtils.isEmpty holds for it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_password);
        initData();
        initView();
        initPopupWindow();
    }


    /**
     * The device id from the launching intent is sent unchanged as dev_id in the request.
     */
    private void initData() {
        dev_id = getIntent().getStringExtra("dev_id");
        timesList = new ArrayList<>();
        timesList.add("无限次");
        // Fills indices 1 to 25 after the unlimited entry, giving 26 choices; for example, index 3
        // becomes "3次".
        for (int i = 1; i < 26; i++) {
            String timesString = String.format(Locale.CHINA, "%d次", i);
            timesList.add(timesString);
        }

    }

    private void initView() {
        tvTimes = findViewById(R.id.tv_times);
        times = "无限次";
        verifyCodeView = findViewById(R.id.verify);
        // The complete callback copies the full entry, and the invalid callback clears it, so a
        // partial code never reaches the request.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                password = verifyCodeView.getEditContent();
            }

            @Override
            public void invalidContent() {
                password = "";
            }
        });
        View addPasswordView = findViewById(R.id.add_password);
        tvPermission = addPasswordView.findViewById(R.id.tv_time_permission);
        llPermissionTime = addPasswordView.findViewById(R.id.ll_permission_time);
        llPermissionTime.setVisibility(View.GONE);
        tvStartTime = addPasswordView.findViewById(R.id.tv_start_time);
        tvEndTime = addPasswordView.findViewById(R.id.tv_end_time);
        edInputPasswordRemark = findViewById(R.id.ed_input_passwork_remark);
        tvAddPassword = findViewById(R.id.tv_add_password);
    }

    /**
     * Reuses the take_photo_choose layout and relabels its two options as permanent and custom;
     * their clicks arrive in onClick under the tv_take_photo and tv_choose_album ids.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        popupView = LayoutInflater.from(this).inflate(R.layout.take_photo_choose, null);
        TextView tvForeverPermission = popupView.findViewById(R.id.tv_take_photo);
        tvForeverPermission.setText("永久有效");
        TextView tvTimePermission = popupView.findViewById(R.id.tv_choose_album);
        tvTimePermission.setText("自定义");
        tvForeverPermission.setOnClickListener(this);
        tvTimePermission.setOnClickListener(this);
        popupView.findViewById(R.id.tv_canner).setOnClickListener(this);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside close the popup, and each
        // close runs the dismiss listener that restores full window alpha.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
    }


    /**
     * Rebuilt each time custom is chosen. It opens at the current time with a year range from this
     * year to 100 years later, and its confirmed date arrives in onTimeSelect.
     */
    private void initTimeView() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(System.currentTimeMillis());
        Log.i("format", format);

        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Splits the formatted date back into its year, month and day numbers; only the year feeds
        // the picker's range.
        String[] split = format.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.valueOf(split[1]);
        int day = Integer.valueOf(split[2]);
        startDate.set(year, month, day);
        Calendar endDate = Calendar.getInstance();
        endDate.set(year + 100, 12, 31);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, this)
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.WHITE)//标题文字颜色
                .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                .setCancelColor(Color.WHITE)//取消按钮文字颜色
                .setTitleBgColor(Color.argb(255, 18, 150, 189))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedDate)
                .setRange(year, year + 100)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    /**
     * Sets the whole window's alpha: 0.5 while the popup shows and 1 when it closes;
     * FLAG_DIM_BEHIND is added on each call.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_times_select:
                // Resets to the unlimited entry before the wheel opens because the wheel also
                // starts at index 0; closing the dialog without confirming puts back the value the
                // label shows.
                times = "无限次";

                View timesDialog = LayoutInflater.from(DeviceAddPasswordActivity.this).inflate(R.layout.wheel_view, null);
                WheelView wheelView = timesDialog.findViewById(R.id.wheel_view_wv);
                // Index 0, the unlimited entry, is preselected to match the reset of times above.
                wheelView.setOffset(2);
                wheelView.setItems(timesList);
                wheelView.setSeletion(0);
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        times = item;
                        Log.i(TAG, "onSelected times: " + times);
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceAddPasswordActivity.this);
                builder.setView(timesDialog);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling drops any scrolled but unconfirmed value and takes back the
                        // text the label still shows.
                        times = tvTimes.getText().toString();
                    }
                });
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                timesDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The label is updated only on confirm; times changes on each scroll and
                        // goes back to the label when the dialog is cancelled.
                        tvTimes.setText(times);
                    }
                });
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                // Stretches the dialog to the full display width and 40% of its height; on a
                // display 1920 pixels tall, that is 768 pixels.
                layoutParams.width = (int) (display.getWidth() * 1.0);
                layoutParams.height = (int) (display.getHeight() * 0.4);


                alertDialog.getWindow().setAttributes(layoutParams);
                alertDialog.show();

                break;
            case R.id.ll_show_permission:
                // The keyboard is hidden first so that it does not cover the bottom popup while
                // the remark field has focus.
                DisplayUtil.hideSoftKeyboard(this);
                showTimePopupWindow();
                break;
            case R.id.ll_end_time:
                pvTime.show();
                break;
            case R.id.tv_take_photo:
                popupWindow.dismiss();
                llPermissionTime.setVisibility(View.GONE);
                // Zeroing both bounds keeps them out of the time check; the start and end labels
                // keep their old text until addPassword clears them.
                startTime = endTime = 0;
                tvPermission.setText("永久有效");
                forever = 1;
                break;
            case R.id.tv_choose_album:
                initTimeView();
                forever = 0;
                tvPermission.setText("自定义");
                // Defaults the custom window to run from now until one hour later: 1000 * 3600 =
                // 3,600,000 ms, which is added to the start.
                startTime = System.currentTimeMillis();
                String start = simpleDateFormat.format(new Date(startTime));
                endTime = startTime + 1000 * 3600;
                tvStartTime.setText(start);
                tvEndTime.setText(simpleDateFormat.format(new Date(endTime)));
                llPermissionTime.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.tv_canner:
                popupWindow.dismiss();
                break;
            case R.id.tv_add_password:
                addPassword();

                break;
        }
    }

    private void showTimePopupWindow() {
        darkenBackground(0.5f);
        popupWindow.showAtLocation(llPermissionTime, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        // Only the end bound changes here. The start stays at the moment custom was chosen, so a
        // picked time at or before it makes addPassword refuse with a toast.
        String format = simpleDateFormat.format(date);
        tvEndTime.setText(format);
        endTime = date.getTime();
    }

    private void addPassword() {
        // Checks run in this order: network, then password, then time order for custom. Each
        // failure shows a toast and returns before any request is built.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, "请完善密码信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (forever == 0 && startTime >= endTime) {
            Toast.makeText(this, "结束时间应大于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // For a permanent password, the labels are emptied so the request carries empty starttime
        // and endtime strings.
        if (forever == 1) {
            tvStartTime.setText("");
            tvEndTime.setText("");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id", dev_id);
            jsonObject.put("password", password);
            jsonObject.put("forever", forever);

            // The bounds are sent as the label text in the formatter's pattern, not as the long
            // fields.
            jsonObject.put("starttime", tvStartTime.getText().toString());
            jsonObject.put("endtime", tvEndTime.getText().toString());
            jsonObject.put("times", times);
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("remark", edInputPasswordRemark.getText().toString());
            jsonObject.put("type", 0);
            String json = jsonObject.toString();
            Log.i(TAG, "addPassword: dev_id: " + dev_id);
            // Grey marks the request as in flight; onError and onNext both set colorPrimary back.
            tvAddPassword.setBackgroundResource(R.color.gray);
            RetrofitApi.getRetrofitNetwork()
                    .addPassword(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            Log.e(TAG, "onError addPassword: e " + e.getMessage());
                            tvAddPassword.setBackgroundResource(R.color.colorPrimary);
                            Toast.makeText(DeviceAddPasswordActivity.this, "添加密码失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                tvAddPassword.setBackgroundResource(R.color.colorPrimary);
                                // The body is read as a string here; a read failure falls to the
                                // catch below and shows the failure toast.
                                String string = responseBody.string();
                                // The screen closes only when showResult returns 0 for this reply;
                                // any other value keeps the form open for another attempt.
                                if (MyApplication.getmInstance().showResult(DeviceAddPasswordActivity.this, string, "请求成功,请触摸门锁*号键等待门锁响应") == 0) {
                                    finish();
                                }
                                Log.i(TAG, "onNext: addPassword result: " + string);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(DeviceAddPasswordActivity.this, "添加密码失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (JSONException e) {
            // A JSON failure is only printed: no request is sent and the button keeps its colour.
            e.printStackTrace();
        }
    }
}
