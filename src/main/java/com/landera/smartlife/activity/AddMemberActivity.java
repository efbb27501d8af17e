/*
 * Collects a new household member's name, optional ID number, job, sex, role and face photo, then
 * uploads them to the server in one multipart request. The face photo comes from the camera or the
 * gallery after a runtime permission check, and its file path is kept in path, which is set only
 * by a successful result in onActivityResult. The role radio group switches between the resident
 * value 102 and the visitor value 104, and only visitors get a date range, picked through a
 * managed DatePickerDialog and stored as epoch seconds in timeStart and timeOut. On submit,
 * getData validates the form and serializes it with Gson, and addFamilyUser sends that JSON with
 * the photo file. The settings-prompt dialog and its helper are static fields shared by every
 * instance and are cleared in onDestroy.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.AddFamilyUserInfo;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.FileUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for both radio groups, which onCreate wires up, and as a click handler that
 * dispatches on the clicked view's id.
 */
public class AddMemberActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private String TAG = "AddMemberActivity";
    private EditText edInputName, edInputUserId;
    private EditText edInputJob;

    private ImageView imgUserFace;
    private TextView tvChooseEffectiveDate, tvChooseEnableDate;
    private LinearLayout llChooseEffectiveDate, llChooseEnableDate;
    private Button btnSubmit;
    private TextView tvAlertFace;


    /**
     * The two request codes must differ, because onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    private int GALLERY_REQUEST_CODE = 100;
    private static final int TAKE_PHOTO = 200;
    /**
     * Starts at the resident value 102, matching the rb_resident branch, and becomes 104 only
     * through setTime. sex starts at 1, the rb_man value.
     */
    private int role = 102;
    private int sex = 1;
    /**
     * Shared by display and setTime. Parsing uses the device's default time zone, and the callers
     * divide the milliseconds by 1000 to store seconds.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * An empty string means no photo has been chosen yet. getData rejects that state, and
     * clearData returns to it after a successful upload.
     */
    private String path = "";
    /**
     * Target file of the pending camera capture. It is copied into path only when the capture
     * returns RESULT_OK.
     */
    private String cameraPath;
    /**
     * onCreate seeds these with today's date and the picker overwrites them. The month is
     * zero-based as in Calendar, so it is formatted as mMonth + 1.
     */
    int mYear, mMonth, mDay;// 定义年月日的全局变量
    final int DATE_DIALOG = 1;// 初始化日期对话框
    /**
     * Both values are epoch seconds and stay 0 for residents, so the start-before-end check in
     * getData passes for them.
     */
    private long timeStart = 0, timeOut = 0;
    /**
     * Selects which end of the range the next picked date updates: true for the effective date,
     * false for the end date.
     */
    private boolean isStart = true;

    private PopupWindow popupWindow;
    private View popupView;

    // 权限被拒绝时引导用户去设置页面的弹框
    public static ShowPermissionDialogUtils showPermissionDialogUtils;
    /**
     * Created lazily by whichever popup button first needs it and then reused by every later
     * prompt.
     */
    public static AlertDialog showPermissionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);

        RadioGroup groupRole = findViewById(R.id.group_role);
        groupRole.setOnCheckedChangeListener(this);
        RadioGroup groupSex = findViewById(R.id.group_sex);
        groupSex.setOnCheckedChangeListener(this);

        edInputName = findViewById(R.id.ed_input_name);
        edInputUserId = findViewById(R.id.ed_input_user_id);
        edInputJob = findViewById(R.id.ed_input_job);
        imgUserFace = findViewById(R.id.img_user_face);
        tvChooseEffectiveDate = findViewById(R.id.tv_choose_effective_date);
        tvChooseEnableDate = findViewById(R.id.tv_choose_disable_date);
        llChooseEffectiveDate = findViewById(R.id.ll_choose_effective_date);
        llChooseEnableDate = findViewById(R.id.ll_choose_disable_date);
        btnSubmit = findViewById(R.id.btn_submit);
        tvAlertFace = findViewById(R.id.tv_alert_face);

        // Must run here, because the face-image click handler shows the popup only when
        // popupWindow is non-null.
        initPopupWindow();

        // Seeds the date picker and the visitor defaults with today's date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // The loading dialog is created once here and shown and dismissed by addFamilyUser around
        // each request.
        myDialog = MyDialog.newInstance("正在加载中...");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm button of the settings prompt: it closes the prompt, creates the helper if
            // it is missing, and then calls its static toSetPermission.
            case R.id.tv_sure:
                if (null != showPermissionDialog) {
                    showPermissionDialog.dismiss();
                }
                if (showPermissionDialogUtils == null) {
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(AddMemberActivity.this);
                }
                ShowPermissionDialogUtils.toSetPermission();
                break;
            case R.id.tv_canner:
                if (null != showPermissionDialog) {
                    showPermissionDialog.dismiss();
                }
                break;
            case R.id.img_user_face:
                Log.e(TAG, "onClick: ");
                // Hides the soft keyboard first so that it does not cover the photo-choice popup
                // anchored at the bottom of the screen.
                InputMethodManager imm = (InputMethodManager) AddMemberActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // A second tap while the popup is open does nothing.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    showPicSelectPopupWindow();
                }
                break;
            case R.id.tv_choose_effective_date:
                // isStart is set before the dialog opens so that display writes the picked date to
                // the right end of the range.
                isStart = true;
                showDialog(DATE_DIALOG);
                break;
            case R.id.tv_choose_disable_date:
                isStart = false;
                showDialog(DATE_DIALOG);
                break;
            case R.id.btn_submit:
                addFamilyUser();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_check_member:
                Intent intent = new Intent(this, CheckMemberActivity.class);
                startActivity(intent);
                break;
        }
    }

    private MyDialog myDialog;

    /**
     * Checks the network first. getData returns "" after it has already shown its own toast, so a
     * failed check simply returns. The button is then disabled and grayed until onError or onNext
     * re-enables it, which blocks duplicate submissions.
     */
    private void addFamilyUser() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        String result = getData();
        if (result.equals(""))
            return;
        myDialog.show(getFragmentManager(), "loading");
        btnSubmit.setClickable(false);
        btnSubmit.setTextColor(getResources().getColor(R.color.gray));
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        // The photo goes out as the multipart part "face_file" under its file name, and the JSON
        // goes out as a plain-text body next to it.
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("face_file", file.getName(), requestFile);
        RequestBody mResult = RequestBody.create(MediaType.parse("text/plain"), result);
        Log.e(TAG, "addFamilyUser: " + result);
        Observable<ResponseBody> responseBodyObservable = retrofitNetwork.addFamilyUser(mResult, body);
        // The request runs on the IO scheduler and the callbacks run on the main thread, so they
        // can update views and show toasts directly.
        responseBodyObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError e: " + e.getMessage());
                        myDialog.dismiss();
                        Toast.makeText(AddMemberActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        btnSubmit.setClickable(true);
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The dialog and the button are restored before parsing, so a parse
                            // failure in the catch block still leaves the form usable.
                            myDialog.dismiss();
                            btnSubmit.setClickable(true);
                            btnSubmit.setTextColor(getResources().getColor(R.color.white));
                            String result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e(TAG, "onNext result: " + result);
                            // A code of 0 means the server accepted the member. Any other code
                            // shows the server's msg text. On success the form is cleared, but
                            // role, sex and the date range are kept.
                            if (jsonObject.getInt("code") == 0) {
                                Toast.makeText(AddMemberActivity.this, "添加成功，上传的人脸照片后台审核大约需要5分钟", Toast.LENGTH_LONG).show();
                                clearData();
                            } else {
                                Toast.makeText(AddMemberActivity.this, "添加失败，" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddMemberActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Resets the text fields and the photo, and shows the upload hint and placeholder image again.
     * Role, sex and dates are left unchanged, and because path becomes "" the next submit needs a
     * new photo.
     */
    private void clearData() {
        edInputUserId.setText("");
        edInputJob.setText("");
        edInputName.setText("");
        path = "";
        tvAlertFace.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.shangchuan_icon).into(imgUserFace);
    }

    /**
     * Runs the checks in order, and the first failing rule shows a toast and returns "". For
     * example, the name "A" fails the two-character minimum while "Li" passes. The ID number is
     * optional: empty passes, but non-empty text must satisfy isLegalUserId. A start later than
     * the end is rejected. The owner id comes from the application's public bean and reg_type is
     * always 0.
     */
    private String getData() {
        String name = edInputName.getText().toString();
        if ("".equals(name)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (name.length()<=1){
            Toast.makeText(this, "请输入正确的姓名，至少两位", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (path.equals("")) {
            Toast.makeText(this, "请完善图片信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        String userId = edInputUserId.getText().toString();
        if (!StringUtils.isEmpty(userId) && !StringUtils.isLegalUserId(userId)) {
            Toast.makeText(this, "请填写正确格式的身份证信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (timeStart > timeOut) {
            Toast.makeText(this, "失效时间应该大于有效时间", Toast.LENGTH_SHORT).show();
            return "";
        }
        AddFamilyUserInfo addFamilyUserInfo = new AddFamilyUserInfo();
        addFamilyUserInfo.setOwner_id(MyApplication.getmInstance().getPublicBean().getUser_id());
        AddFamilyUserInfo.UserInfoBean userInfoBean = new AddFamilyUserInfo.UserInfoBean();
        userInfoBean.setJob(edInputJob.getText().toString());
        userInfoBean.setPassport(userId);
        userInfoBean.setLevel(role);
        userInfoBean.setSex(sex);
        userInfoBean.setReg_type(0);
        userInfoBean.setTime_out(timeOut);
        userInfoBean.setTime_start(timeStart);
        userInfoBean.setTruename(name);
        addFamilyUserInfo.setUser_info(userInfoBean);
        return new Gson().toJson(addFamilyUserInfo);
    }

    // 初始化日期对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                // 参数：上下文，主题，监听器，年，月，日
                return new DatePickerDialog(this, 3, mdateListener, mYear, mMonth, mDay);
        }
        return null;
    }

    // 日期设置监听器
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            try {
                display();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    // 显示所选日期并更新对应时间
    public void display() throws ParseException {
        StringBuffer timeSb = new StringBuffer().append(mYear).
                append("-").
                append((mMonth + 1)).
                append("-").
                append(mDay).
                append(" ");
        // 设置日期框中的日期为所选日期
        if (isStart) {
            timeStart = simpleDateFormat.parse(timeSb.toString() + " 00:00:00").getTime() / 1000;
            tvChooseEffectiveDate.setText(timeSb.toString());
        } else {
            timeOut = simpleDateFormat.parse(timeSb.toString() + " 23:59:59").getTime() / 1000;
            tvChooseEnableDate.setText(timeSb.toString());
        }
    }

    /**
     * The popup is full width and as tall as its content. Being focusable and outside-touchable
     * lets a tap outside close it, and the transparent ColorDrawable(0) background is set with
     * that. Every dismissal restores the window alpha to 1.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        popupView = LayoutInflater.from(this).inflate(R.layout.take_photo_choose, null);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        initPopupClickListener();
    }

    /**
     * Wires the popup's three buttons. Each one dismisses the popup first, so the dimmed
     * background is restored before any permission prompt or picker appears.
     */
    private void initPopupClickListener() {
        popupView.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                RxPermissions rxPermission = new RxPermissions(AddMemberActivity.this);
                // RxPermissions emits a single true only when every requested permission is
                // granted. The camera needs both CAMERA and storage write access here.
                rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // 权限允许之后, 开启相机
                        if (granted) {
                            takePhote();
                            return;
                        }
                        // A permission already granted needs no settings page either.
                        boolean cameraRoll = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.shouldShowRequestPermissionRationale(AddMemberActivity.this, Manifest.permission.CAMERA);
                        boolean storageRoll = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.shouldShowRequestPermissionRationale(AddMemberActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // 权限拒绝, 但未选择不再询问
                        if (cameraRoll && storageRoll) {
                            Toast.makeText(AddMemberActivity.this, "权限拒绝,无法进行拍照,请在设置页面开启相关权限", Toast.LENGTH_LONG).show();
                        } else {
                            if (showPermissionDialog == null) {
                                if (showPermissionDialogUtils == null) {
                                    showPermissionDialogUtils = new ShowPermissionDialogUtils(AddMemberActivity.this);
                                }
                                showPermissionDialog = showPermissionDialogUtils.initDialog("权限拒绝,无法进行拍照,请在设置页面开启相关权限");
                            }
                            showPermissionDialog.show();
                        }
                    }
                });
            }
        });
        popupView.findViewById(R.id.tv_choose_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                RxPermissions rxPermission = new RxPermissions(AddMemberActivity.this);
                rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // 权限允许之后, 打开相册
                        if (granted) {
                            choosePhoto();
                        } else {
                            // The gallery path depends on read access alone, so only that
                            // permission's rationale state decides between the toast and the
                            // settings prompt.
                            boolean writeRoll = ActivityCompat.shouldShowRequestPermissionRationale(
                                    AddMemberActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (writeRoll) {
                                Toast.makeText(AddMemberActivity.this, "权限拒绝,无法进行图片文件预览,请在设置页面开启相关权限", Toast.LENGTH_LONG).show();
                            } else {
                                if (showPermissionDialog == null) {
                                    if (showPermissionDialogUtils == null) {
                                        showPermissionDialogUtils = new ShowPermissionDialogUtils(AddMemberActivity.this);
                                    }
                                    showPermissionDialog = showPermissionDialogUtils.initDialog("拍照、写入文件权限拒绝,无法进行图片文件预览,请在设置页面开启相关权限");
                                }
                                showPermissionDialog.show();
                            }
                        }
                    }
                });
            }
        });
        popupView.findViewById(R.id.tv_canner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the system picker for JPEG images from external media. The result arrives in
     * onActivityResult under GALLERY_REQUEST_CODE.
     */
    private void choosePhoto() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(getAlbum, GALLERY_REQUEST_CODE);
    }

    private void takePhote() {
        // cameraPath becomes path only when the capture succeeds, so a cancelled capture keeps the
        // photo chosen before.
        cameraPath = FileUtil.initPath() + "/" + System.currentTimeMillis() + ".jpg";
        Intent intentCapture;
        Uri uri;
        // Before Android N a plain file URI is handed to the camera app. From N on, exposing a
        // file URI to another app throws, so a FileProvider content URI under the package's
        // ".fileprovider" authority is used together with a write grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            uri = Uri.fromFile(new File(cameraPath));
        } else {
            intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(cameraPath));
            intentCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT set, the camera writes the full image to cameraPath, so the result
        // Intent's data is not needed.
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentCapture, TAKE_PHOTO);
    }

    private void showPicSelectPopupWindow() {
        // Dims the activity to half opacity, then shows the popup at the bottom centre of the
        // window that contains edInputJob.
        darkenBackground(0.5f);
        popupWindow.showAtLocation(edInputJob, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sets the window alpha: 0.5 while the popup is open and 1 when it is dismissed.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // In the role group, resident sets 102 and clears the date range, while visitor goes
        // through setTime, which sets 104. In the sex group, rb_man maps to 1 and rb_wowan maps to
        // 0.
        switch (group.getId()) {
            case R.id.group_role:
                switch (checkedId) {
                    case R.id.rb_resident:
                        role = 102;
                        restore();
                        break;
                    case R.id.rb_visitor:
                        setTime();
                        break;
                }
                break;
            case R.id.group_sex:
                switch (checkedId) {
                    case R.id.rb_man:
                        sex = 1;
                        break;
                    case R.id.rb_wowan:
                        sex = 0;
                        break;
                }
                break;
        }

    }

    /**
     * Shows both date rows and defaults both ends to the date currently held in mYear, mMonth and
     * mDay (today, or the last date picked), as one whole day from 00:00:00 to 23:59:59 in epoch
     * seconds.
     */
    private void setTime() {
        llChooseEnableDate.setVisibility(View.VISIBLE);
        llChooseEffectiveDate.setVisibility(View.VISIBLE);
        role = 104;
        StringBuffer timeSb = new StringBuffer().append(mYear).
                append("-").
                append((mMonth + 1)).
                append("-").
                append(mDay).
                append(" ");
        tvChooseEffectiveDate.setText(timeSb.toString());
        tvChooseEnableDate.setText(timeSb.toString());
        try {
            timeStart = simpleDateFormat.parse(timeSb.toString() + " 00:00:00").getTime() / 1000;
            timeOut = simpleDateFormat.parse(timeSb.toString() + " 23:59:59").getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Zeroing both times lets getData's start-before-end check pass and sends residents with no
     * validity range.
     */
    private void restore() {
        timeOut = 0;
        timeStart = 0;
        llChooseEnableDate.setVisibility(View.GONE);
        llChooseEffectiveDate.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: ");
        // 判断返回码是否OK
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // 拿到图片的路径，显示出来
            path = cameraPath;
            Log.e(TAG, "onActivityResult: path " + path);
            tvAlertFace.setVisibility(View.GONE);
            Glide.with(this).load(new File(path)).into(imgUserFace);
        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            // A content URI is queried directly. Any other scheme is first mapped by getFileUri to
            // a MediaStore row, and if no row matches, the original URI is queried instead.
            Uri uri = data.getData();
            ContentResolver resolver = this.getContentResolver();
            Cursor cursor;
            if ((uri.getScheme()).equals("content")) {
                cursor = resolver.query(uri, null, null, null, null);
            } else {
                Uri temUri = getFileUri(uri);
                cursor = resolver.query(temUri, null, null, null, null);
            }
            // A null cursor returns early, leaving the previously chosen photo in place.
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            // The DATA column of the first row gives the file-system path, which addFamilyUser
            // later uploads from.
            String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            Log.e(TAG, "onActivityResult: GALLERY_REQUEST_CODE " + path);
            path = photoPath;
            tvAlertFace.setVisibility(View.GONE);
            Glide.with(this).load(new File(photoPath)).into(imgUserFace);
        }
    }

    /**
     * Maps a file URI to the matching MediaStore images content URI. It decodes the path, looks up
     * rows whose DATA column equals it, and keeps the _ID of the last row returned. For example,
     * an _ID of 42 yields the media content URI ending in "/42". When no row matches, index stays
     * 0 and the input URI is returned unchanged, as it is for any non-file scheme.
     */
    public Uri getFileUri(Uri uri) {
        Uri uri_temp = uri;
        if ((uri_temp.getScheme()).equals("file")) {
            String path1 = uri_temp.getEncodedPath();
            Log.d(TAG, "path1 is " + path1);
            if (path1 != null) {
                String path2 = Uri.decode(path1);
                Log.d(TAG, "path2 is " + path2);
                ContentResolver contentResolver = this.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=?")
                        .append(")");
                Cursor cur = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path2}, null);
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                }
                cur.close();
                if (index != 0) {
                    Uri uri_temp1 = Uri.parse("content://media/external/images/media/" + index);
                    Log.d(TAG, "uri_temp is " + uri_temp1);
                    if (uri_temp1 != null) {
                        uri_temp = uri_temp1;
                    }
                }
            }
        }
        return uri_temp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static dialog and helper makes the next instance build fresh ones bound to
        // itself, rather than reusing ones created by this destroyed activity.
        showPermissionDialog = null;
        showPermissionDialogUtils = null;
    }
}
