/*
 * Collects a resident's registration form, an ID photo, a face photo and a building/floor/room
 * choice, then uploads them as one multipart request. The host activity must be a
 * CheckUserInfoActivity: its isAddAccount flag hides the personal-detail block, relaxes validation
 * and picks which upload endpoint doRegist calls. The host must call setBeans with the building
 * list before the choice dialogs can work; each pick is kept in the target_* fields. Photo taps go
 * through a popup, a permission check and then the camera, the gallery or the crop library, and
 * onActivityResult stores the resulting file paths. Submit runs getDatas (validation plus JSON), a
 * confirmation dialog and then doRegist.
 */
package com.landera.smartlife.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.landera.smartlife.activity.CheckUserInfoActivity;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.RoomOwerInfo;
import com.landera.smartlife.bean.UserRegistInfo;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.FileUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for every clickable view and popup action, and as the sex radio
 * group's listener. Several methods cast getActivity() to CheckUserInfoActivity, so any other host
 * fails at that cast.
 */
public class UserRegistInfoFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "UserRegistInfoFragment";
    private LinearLayout llAddAccount;       //添加账号属性的信息
    private ImageView img_user_id, img_face;
    /**
     * Set to "user_id" or "user_face" when a picture slot is tapped; onActivityResult reads it to
     * decide which slot a camera or gallery result fills, and any value other than "user_id" is
     * treated as the face slot.
     */
    private String imgState = "";
    private RadioGroup radioGroupSex;
    /**
     * Stays 1 unless the radio group reports rb_woman; onCheckedChanged sets it back to 1 for
     * rb_man.
     */
    private int sexSelected = 1;//1男 0女
    private EditText edInputName, edInputNickname, edInputUserId, edInputAge,
            edInputJob, edInputPassword, edInputDefinePassword;
    private Button btnSubmit;
    private TextView tvTargetBuildingId, tvTargetFloor, tvTargetRoom, tvAlertFace;
    /**
     * Absolute file paths of the chosen pictures; an empty string means none has been chosen yet.
     * getDatas rejects the form while either is empty, and doRegist opens both as files for
     * upload.
     */
    private String userIdImgPath = "", faceImgPath = "";
    private MyDialog dialog;
    /**
     * Empty means no selection yet. target_building_id holds a building id from beans;
     * target_floor and target_room hold only the digits of a list label such as "3", which
     * getDatas turns into integers.
     */
    private String target_building_id = "", target_floor = "", target_room = "";
    /**
     * The request codes keep the camera (400), gallery (500) and crop results apart in
     * onActivityResult, and the camera (300) and gallery (600) permission replies apart in
     * onRequestPermissionsResult.
     */
    private static final int TAKE_PHOTO = 400;
    private static final int GALLERY_REQUEST_CODE = 500;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 300;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 600;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Scratch list shared by both popup actions; each action clears it first, so only the
     * permissions it still lacks are requested.
     */
    private List<String> permissionList = new ArrayList<>();
    /**
     * Null until setBeans runs; showChooseDialog refuses to open while it is null or empty.
     */
    private List<RoomOwerInfo.OwerInfoBean.BuildingsBean> beans;
    RetrofitNetwork retrofitNetwork;
    /**
     * Target file for the camera; takePhote sets it just before launching the camera, and the
     * TAKE_PHOTO result reads it back because the photo is written to this path rather than
     * returned in the intent.
     */
    private String path = "";
    /**
     * Static so the host activity can reach the settings dialog and its helper; both are built
     * lazily in showSettingsDialog and cleared in onDestroy.
     */
    public static ShowPermissionDialogUtils showPermissionDialogUtils;
    public static AlertDialog showPermissionDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_user_regist_info, container, false);
        //初始化控件
        initView(view);
        // The path fields live on the fragment instance, not the view, so when the view is rebuilt
        // any picture chosen earlier is loaded back into its slot.
        if (!"".equals(userIdImgPath)) {
            Glide.with(this)
                    .load(new File(userIdImgPath))
                    .into(img_user_id);
        }
        // The face hint stays visible only while no face picture has been chosen.
        if (!"".equals(faceImgPath)) {
            Glide.with(this)
                    .load(new File(faceImgPath))
                    .into(img_face);
            tvAlertFace.setVisibility(View.GONE);
        } else {
            tvAlertFace.setVisibility(View.VISIBLE);
        }
        // Builds the photo-source popup once for this view, needing the activity for its context;
        // retrofitNetwork is then fetched for doRegist.
        initPopupWindow();
        retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        view.findViewById(R.id.btn_choose_img_user_id).setOnClickListener(this);
        view.findViewById(R.id.btn_face).setOnClickListener(this);
        llAddAccount = view.findViewById(R.id.ll_add_account);
        // In add-account mode the personal-detail block is hidden, and getDatas skips the
        // required-field, name and ID checks that would otherwise fail on those hidden empty
        // fields.
        if (((CheckUserInfoActivity) getActivity()).isAddAccount()) {
            llAddAccount.setVisibility(View.GONE);
        }
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        tvTargetBuildingId = view.findViewById(R.id.tv_target_building_id);
        tvTargetFloor = view.findViewById(R.id.tv_target_floor);
        tvTargetRoom = view.findViewById(R.id.tv_target_room);
        tvTargetFloor.setOnClickListener(this);
        tvTargetRoom.setOnClickListener(this);
        tvTargetBuildingId.setOnClickListener(this);
        edInputName = view.findViewById(R.id.ed_input_name);
        edInputNickname = view.findViewById(R.id.ed_input_nickname);
        edInputJob = view.findViewById(R.id.ed_input_job);
        edInputUserId = view.findViewById(R.id.ed_input_user_id);
        edInputAge = view.findViewById(R.id.ed_input_age);
        edInputPassword = view.findViewById(R.id.ed_input_password);
        edInputDefinePassword = view.findViewById(R.id.ed_define_password);
        radioGroupSex = view.findViewById(R.id.group_sex);
        radioGroupSex.setOnCheckedChangeListener(this);
        tvAlertFace = view.findViewById(R.id.tv_alert_face);
        // When the confirmation field loses focus, the two passwords are compared only if the
        // first one has been typed, so leaving the confirmation field first does not warn about an
        // empty password.
        edInputDefinePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false) {
                    if (edInputPassword != null && !"".equals(edInputPassword.getText().toString())) {
                        if (!edInputPassword.getText().toString().equals(edInputDefinePassword.getText().toString())) {
                            Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        edInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the password field loses focus, the warning fires only if a confirmation
                // was already typed and focus is not now in the confirmation field, so moving
                // straight from password to confirmation shows no premature mismatch.
                if (b == false && !"".equals(edInputDefinePassword.getText().toString())) {

                    if (!edInputDefinePassword.isFocused()) {
                        if (!edInputPassword.getText().toString().equals(edInputDefinePassword.getText().toString())) {
                            Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        img_face = view.findViewById(R.id.img_user_face);
        img_face.setOnClickListener(this);
        img_user_id = view.findViewById(R.id.img_user_id);
        img_user_id.setOnClickListener(this);
        // Loading dialog shown by doRegist during the upload; it cannot be cancelled, so every
        // callback path must dismiss it.
        dialog = MyDialog.newInstance("正在加载中...");
        dialog.setCancelable(false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onClick(View view) {
        // The three target views open the same chooser with a type code: 0 building, 1 floor, 2
        // room.
        switch (view.getId()) {
            case R.id.tv_target_building_id:
                showChooseDialog("选择楼栋", 0);
                break;
            case R.id.tv_target_floor:
                showChooseDialog("选择楼层", 1);
                break;
            case R.id.tv_target_room:
                showChooseDialog("选择房间号", 2);
                break;
            case R.id.btn_submit:
                //提交注册信息
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // getDatas has already shown the reason when it returns an empty string; the JSON
                // built here is discarded and built again when the user confirms.
                if (getDatas().equals("")) {
                    return;
                }
                // The summary uses the labels shown on screen, such as a building name and "3层",
                // not the stored ids.
                String roomInfo = tvTargetBuildingId.getText().toString() + "," +
                        tvTargetFloor.getText().toString() + "," + tvTargetRoom.getText().toString();
                showDialog(edInputUserId.getText().toString(), roomInfo);
                break;
            case R.id.img_user_face:
                imgState = "user_face";
                // The face slot skips the popup: the crop library picks the source itself and its
                // result arrives under CROP_IMAGE_ACTIVITY_REQUEST_CODE, which always fills the
                // face slot.
                CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(getContext(), this);
                break;
            case R.id.img_user_id:
                // imgState is set right after showing the popup; this is early enough because the
                // camera or gallery only starts when a popup action is tapped later.
                showPicSelectPopupWindow();
                imgState = "user_id";
                break;
            default:
                break;
        }
    }

    /**
     * 显示对话框，通知用户确认信息
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showDialog(String s, String roomInfo) {
        final android.app.AlertDialog alertDialog;//对话框
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.sure_info_correct, null);
        // Wrapped in a transparent theme so that only the inflated sure_info_correct layout is
        // visible, without a standard dialog frame.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Transparent));
        builder.setView(mView);
        // The ID rows are hidden in add-account mode because the ID field is not shown there
        // either.
        if (((CheckUserInfoActivity) getActivity()).isAddAccount()) {
            mView.findViewById(R.id.tv_user_id).setVisibility(View.GONE);
            mView.findViewById(R.id.tv_user_id_info).setVisibility(View.GONE);
        } else {
            ((TextView) mView.findViewById(R.id.tv_user_id)).setText(s);
        }
        ((TextView) mView.findViewById(R.id.tv_building_info)).setText(roomInfo);
        alertDialog = builder.create();
        // Cancelling clears the ID input (normal mode only) and resets all three room choices to
        // their placeholders, so the user has to pick the room again before resubmitting.
        mView.findViewById(R.id.btn_canner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (!((CheckUserInfoActivity) getActivity()).isAddAccount())
                    edInputUserId.setText("");
                target_building_id = "";
                tvTargetBuildingId.setText(R.string.choose_builing_num);
                target_floor = "";
                tvTargetFloor.setText(R.string.choose_floor_num);
                target_room = "";
                tvTargetRoom.setText(R.string.choose_room_num);
            }
        });
        // Confirming calls getDatas again so the upload carries the field values as they are at
        // this moment.
        mView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegist(getDatas());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * 显示选择框，通知用户选择
     *
     * @param title 对话框标题
     * @param type  0楼栋 1楼层 2房间号
     */
    private void showChooseDialog(String title, final int type) {
        // Without building data there is nothing to list, so every chooser type stops here with a
        // toast.
        if (beans == null || beans.size() == 0) {
            Toast.makeText(getActivity(), "房屋选择信息为空", Toast.LENGTH_SHORT).show();
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher_round);
        final List<String> contentList = new ArrayList<>();
        builder.setTitle(title);
        // The list built here maps index for index to the item clicked below; for buildings, index
        // i is also beans.get(i).
        switch (type) {
            case 0:
                //楼栋
                for (RoomOwerInfo.OwerInfoBean.BuildingsBean bean : beans) {
                    contentList.add(bean.getBuilding_name());
                }
                break;
            case 1:
                //楼层
                if (!"".equals(target_building_id) && target_building_id != null) {
                    for (int i = 0; i < beans.size(); i++) {
                        if (target_building_id.equals(beans.get(i).getBuilding_id())) {
                            int num = beans.get(i).getFloor_count();
                            for (int j = 1; j <= num; j++) {
                                contentList.add(j + "层");
                            }
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择楼栋", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 2:
                //房间号
                if (!"".equals(target_building_id) && target_building_id != null) {
                    if (target_floor == null || "".equals(target_floor)) {
                        Toast.makeText(getActivity(), "请选择楼层", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < beans.size(); i++) {
                        if (target_building_id.equals(beans.get(i).getBuilding_id())) {
                            int num = beans.get(i).getRoom_count();
                            for (int j = 1; j <= num; j++) {
                                contentList.add(j + "房");
                            }
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择楼栋", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        builder.setItems((CharSequence[]) contentList.toArray(new String[contentList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //提示所选内容
                Toast.makeText(getActivity(), "选择为：" + contentList.get(i), Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
                switch (type) {
                    case 0:
                        //楼栋
                        target_building_id = beans.get(i).getBuilding_id();
                        tvTargetBuildingId.setText(beans.get(i).getBuilding_name());
                        target_floor = "";
                        tvTargetFloor.setText(R.string.choose_floor_num);
                        target_room = "";
                        tvTargetRoom.setText(R.string.choose_room_num);
                        break;
                    case 1:
                        //楼层
                        String s = contentList.get(i);
                        // Drops the one-character suffix from the label: "12层" becomes "12", which
                        // getDatas later parses as 12.
                        target_floor = s.substring(0, s.length() - 1);
                        tvTargetFloor.setText(s);
                        break;
                    case 2:
                        //房间号
                        String s2 = contentList.get(i);
                        // Same suffix stripping for rooms: "5房" becomes "5".
                        target_room = s2.substring(0, s2.length() - 1);
                        tvTargetRoom.setText(s2);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 获取输入信息
     *
     * @return 注册信息json，校验不通过时为空字符串
     */
    private String getDatas() {
        // Returns the registration JSON, or an empty string after a toast on the first failed
        // check. The checks run in order: required fields, password match, both pictures, all
        // three room choices, then name length and ID format.
        Log.e(TAG, "getDatas: ");
        String sName = edInputName.getText().toString();
        String sNickName = edInputNickname.getText().toString();
        String sUserId = edInputUserId.getText().toString();
        String sAge = edInputAge.getText().toString();
        String sJob = edInputJob.getText().toString();
        String sPassword = edInputPassword.getText().toString();
        String sDefinePassword = edInputDefinePassword.getText().toString();
        // Only in normal mode must every text field be filled; in add-account mode blank fields
        // pass here.
        if (!((CheckUserInfoActivity) getActivity()).isAddAccount())
            if (sName.equals("") || sNickName.equals("") || sUserId.equals("") || sAge.equals("") || sJob.equals("")
                    || sPassword.equals("") || sDefinePassword.equals("")) {
                Toast.makeText(getActivity(), "请完善上述信息", Toast.LENGTH_SHORT).show();
                return "";
            }
        // Runs in both modes: "abc" against "abd" fails, and two empty passwords in add-account
        // mode are equal and pass.
        if (!sDefinePassword.equals(sPassword)) {
            Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (faceImgPath.equals("") || userIdImgPath.equals("")) {
            Toast.makeText(getActivity(), "请完善图片信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        // Each of building, floor and room must have been picked in showChooseDialog.
        if ("".equals(target_building_id) || "".equals(target_floor) || "".equals(target_room)) {
            Toast.makeText(getActivity(), "请完善房屋选择信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        //判断用户名是否合法
        if (!((CheckUserInfoActivity) getActivity()).isAddAccount())
            if (sName.length() <= 1) {
                Toast.makeText(getActivity(), "请输入正确的姓名，至少两位", Toast.LENGTH_SHORT).show();
                return "";
            }
        if (!((CheckUserInfoActivity) getActivity()).isAddAccount())
            if (!StringUtils.isLegalUserId(sUserId)) {
                Toast.makeText(getActivity(), "请确保身份证信息无误", Toast.LENGTH_SHORT).show();
                return "";
            }
        UserRegistInfo userRegistInfo = new UserRegistInfo();
        // The top-level phone number is the owner's phone from the application's public bean,
        // while the nested user_info below takes the public bean's own phone_num.
        userRegistInfo.setPhone_num(MyApplication.getmInstance().getPublicBean().getOwner_phone_num());
        userRegistInfo.setCommunity_id(MyApplication.getmInstance().getPublicBean().getCommunity_id());
        Log.e(TAG, "getDatas: target_floor: " + target_floor + ",target_room: " + target_room + ",ower_phone_num " + MyApplication.getmInstance().getPublicBean().getOwner_phone_num());
        userRegistInfo.setTarget_building_id(target_building_id);
        // target_floor and target_room hold only digits stripped from the list labels, so
        // Integer.valueOf turns "3" into 3.
        userRegistInfo.setTarget_floor(Integer.valueOf(target_floor));
        userRegistInfo.setTarget_room(Integer.valueOf(target_room));
        UserRegistInfo.UserInfoBean userInfoBean = new UserRegistInfo.UserInfoBean();
        userInfoBean.setUser_name(sName);
        userInfoBean.setNick_name(sNickName);
        userInfoBean.setPhone_num(MyApplication.getmInstance().getPublicBean().getPhone_num());
        userInfoBean.setUser_id(sUserId);
        userInfoBean.setSex(sexSelected);
        userInfoBean.setAge(sAge);
        userInfoBean.setJob(sJob);
        userInfoBean.setPassword(sPassword);
        userInfoBean.setConfirm_password(sDefinePassword);
        userRegistInfo.setUser_info(userInfoBean);
        Log.e(TAG, "getDatas: " + userRegistInfo);
        Gson gson = new Gson();
        // Gson serialises the bean with its field names as JSON keys; doRegist sends this string
        // as a text/plain part.
        String json = gson.toJson(userRegistInfo);
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: ");
        // Camera result: the photo is already on disk at path, so the result intent is not read;
        // imgState decides which slot gets it.
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "onActivityResult: path " + path);
            if (imgState.equals("user_id")) {
                userIdImgPath = path;
                Glide.with(this)
                        .load(new File(path))
                        .into(img_user_id);
            } else {
                tvAlertFace.setVisibility(View.GONE);
                faceImgPath = path;
                Glide.with(this)
                        .load(new File(path))
                        .into(img_face);
            }
        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Gallery result: a content URI is queried directly, and any other scheme first goes
            // through getFileUri. The MediaStore DATA column of the first row gives the file path
            // that is stored and later uploaded.
            Uri uri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cursor = null;
            if (uri.getScheme().equals("content")) {
                cursor = cr.query(uri, null, null, null, null);
            } else {
                cursor = cr.query(getFileUri(uri), null, null, null, null);
            }
            cursor.moveToFirst();
            String path2 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            Log.e(TAG, "onActivityResult: GALLERY_REQUEST_CODE " + path);
            if (imgState.equals("user_id")) {
                userIdImgPath = path2;
                Glide.with(this)
                        .load(new File(userIdImgPath))
                        .into(img_user_id);
            } else {
                tvAlertFace.setVisibility(View.GONE);
                faceImgPath = path2;
                Glide.with(this)
                        .load(new File(faceImgPath))
                        .into(img_face);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                tvAlertFace.setVisibility(View.GONE);
                // getPath turns the cropped image's URI into the local file path that doRegist
                // uploads.
                faceImgPath = resultUri.getPath();
                Log.i(TAG, "onActivityResult 裁剪图片uri: " + resultUri);
                img_face.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getActivity(), "裁剪图片失败 " + error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 将file类型的Uri转换为媒体库中对应的content Uri
     */
    public Uri getFileUri(Uri uri) {
        // Only file URIs are rewritten; any other scheme comes back unchanged.
        if (uri.getScheme().equals("file")) {
            String path = uri.getEncodedPath();
            Log.d(TAG, "path1 is " + path);
            if (path != null) {
                // The encoded path is decoded first so it matches the stored DATA column, for
                // example "%20" becomes a space.
                path = Uri.decode(path);
                Log.d(TAG, "path2 is " + path);
                ContentResolver cr = getActivity().getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)", with the file path bound as its argument.
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                cur.moveToFirst();
                // Walks every matching row and keeps the last row's _ID; with no rows, index stays
                // 0.
                while (!cur.isAfterLast()) {
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(dataIdx);
                    cur.moveToNext();
                }
                cur.close();
                // 0 means no media entry matched, so the original file URI is returned unchanged.
                if (index != 0) {
                    Uri path_uri = Uri.parse("content://media/external/images/media/" + index);
                    Log.d(TAG, "uri_temp is " + path_uri);
                    if (path_uri != null) {
                        uri = path_uri;
                    }
                }
            }
        }
        return uri;
    }

    private void choosePhoto() {
        Log.e(TAG, "choosePhoto: ");
        // Opens a picker over external images filtered to JPEG; the pick returns under
        // GALLERY_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        Log.i(TAG, "onCheckedChanged: ");
        // Any other checked id leaves sexSelected unchanged.
        switch (i) {
            case R.id.rb_man:
                Log.i(TAG, "onCheckedChanged: man");
                sexSelected = 1;
                break;
            case R.id.rb_woman:
                Log.i(TAG, "onCheckedChanged: woman");
                sexSelected = 0;
                break;
        }
    }

    /**
     * 执行注册方法  使用retrofit+rxjava
     *
     * @param json 注册信息
     */
    private void doRegist(String json) {
        Log.e(TAG, "doRegist: ");
        // Checked again because time may have passed between submit and confirmation.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog, the disabled button and its grey text are undone in every onError
        // and onNext below, so each new result path must undo them too.
        dialog.show(getFragmentManager(), "loading");
        btnSubmit.setClickable(false);
        btnSubmit.setTextColor(getResources().getColor(R.color.gray));
        // Both paths are known to be non-empty because getDatas checked them.
        File IdFile = new File(userIdImgPath);
        File FaceFile = new File(faceImgPath);
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody fileIdRequestBody = RequestBody.create(MediaType.parse("image/*"), IdFile);
        MultipartBody.Part bodyId = MultipartBody.Part.createFormData("id_file", IdFile.getName(), fileIdRequestBody);
        RequestBody fileFaceRequestBody = RequestBody.create(MediaType.parse("image/*"), FaceFile);
        MultipartBody.Part bodyFace = MultipartBody.Part.createFormData("face_file", FaceFile.getName(), fileFaceRequestBody);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("text/plain"), json);
        //加入rxjava retrofit
        if (((CheckUserInfoActivity) getActivity()).isAddAccount()) {
            /**
             * 添加账号
             */
            retrofitNetwork.addAccount(jsonBody, bodyId, bodyFace)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            Log.e(TAG, "onError e" + e.getMessage());
                            btnSubmit.setClickable(true);
                            btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                dialog.dismiss();
                                String string = responseBody.string();
                                String toastInfo;
                                btnSubmit.setClickable(true);
                                btnSubmit.setTextColor(getResources().getColor(R.color.white));
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    // code 0 means success: the host activity finishes and a
                                    // success toast is shown; any other code shows the server's
                                    // msg. A body that is not JSON is only printed, after the
                                    // dialog is dismissed and the button restored.
                                    if (jsonObject.getInt("code") == 0) {
                                        getActivity().finish();
                                        toastInfo = "添加子账号成功";
                                    } else {
                                        toastInfo = jsonObject.getString("msg");
                                    }
                                    Toast.makeText(getActivity(), toastInfo, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e(TAG, "onNext result: " + string);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            /**
             * 正常注册
             */
            retrofitNetwork.doRegister(jsonBody, bodyId, bodyFace)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: e" + e.getMessage());
                            Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            btnSubmit.setClickable(true);
                            btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                btnSubmit.setClickable(true);
                                btnSubmit.setTextColor(getResources().getColor(R.color.white));
                                String string = responseBody.string();
                                Log.e(TAG, "onNext: responseBody: " + string);
                                JSONObject jsonObject = new JSONObject(string);
                                String res = jsonObject.getString("msg");
                                // The server's msg is URL-decoded as UTF-8 before display, and
                                // "success" is swapped for a local text; code 0 then adds a longer
                                // toast and finishes the activity.
                                res = URLDecoder.decode(res, "UTF-8");
                                Log.e(TAG, "onNext: msg:" + res);
                                if (res.equals("success")) {
                                    res = "提交成功";
                                }
                                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                                if (jsonObject.getInt("code") == 0) {
                                    Toast.makeText(getActivity(), "注册成功，上传的人脸照片后台审核大约需要5分钟", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "onNext: IOException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "onNext: JSONException " + e.getMessage());
                                e.printStackTrace();
                            }
                            // Placed after the try so the loading dialog closes even when reading
                            // or parsing the body fails.
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 设置楼栋信息列表
     *
     * @param beans 楼栋信息
     */
    public void setBeans(List<RoomOwerInfo.OwerInfoBean.BuildingsBean> beans) {
        // Must be called by the host before the user opens a chooser; the list is used as given,
        // not copied.
        this.beans = beans;
    }

    /**
     * 初始化popuWindow
     */
    private void initPopupWindow() {
        // The popup takes no focus and ignores outside touches, so only its own actions dismiss
        // it; the transparent background lets the layout's own styling show through.
        popupWindow = new PopupWindow(getActivity());
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.take_photo_choose, null);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当popupwindow消失时更改背景透明度
                darkenBackground(1f);
            }
        });
        // The action handlers are attached once, here, to the view that was inflated above.
        initPopupClickListener();
    }

    /**
     * 初始化popupwindow的点击事件
     */
    private void initPopupClickListener() {
        // Taking a photo needs the camera and write access to storage; only the missing ones are
        // requested, and if none are missing the camera opens at once.
        popupView.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionList.clear();
                popupWindow.dismiss();
                //检测相机权限，同意后拍照
                int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (cameraResult != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.CAMERA);
                }
                cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraResult != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionList.size() > 0) {
                    //对话框询问权限; a permission refused for good is sent to the settings by
                    // onRequestPermissionsResult
                    String[] permissions = new String[permissionList.size()];
                    permissions = permissionList.toArray(permissions);
                    requestPermissions(permissions, CAMERA_PERMISSIONS_REQUEST_CODE);
                } else {
                    //直接拍照
                    takePhote();
                }
            }
        });
        // The album needs only read access to storage; if it is already granted the picker opens
        // at once.
        popupView.findViewById(R.id.tv_choose_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionList.clear();
                popupWindow.dismiss();
                //检测相册权限，同意后相册展示
                int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (cameraResult != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (permissionList.size() > 0) {
                    //对话框询问
                    String[] permissions = new String[permissionList.size()];
                    permissions = permissionList.toArray(permissions);
                    requestPermissions(permissions, GALLERY_PERMISSION_REQUEST_CODE);
                } else {
                    //直接相册展示
                    choosePhoto();
                }
            }
        });
        popupView.findViewById(R.id.tv_canner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 拍照 图片存本地
     */
    private void takePhote() {
        Log.e(TAG, "takePhote: ");
        //获取拍照结果要保存的路径
        path = FileUtil.initPath() + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent;
        Uri imageUri = null;
        //7.0 version
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = Uri.fromFile(new File(path));
        }
        // EXTRA_OUTPUT makes the camera write the full image to path, which is why the TAKE_PHOTO
        // result reads path rather than the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * 显示popupwindow
     */
    private void showPicSelectPopupWindow() {
        //更改窗口透明度
        darkenBackground(0.5f);
        // edInputAge serves only as an anchor for a window token; the popup sits at the bottom
        // centre of the screen.
        popupWindow.showAtLocation(edInputAge, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 更改窗口透明度
     *
     * @param bgcolor 透明度
     */
    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window, so 1f makes it fully opaque again.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 获取popupwindow对象
     *
     * @return popupwindow对象
     */
    public PopupWindow getPopupWindow() {
        // Returns the popup built in onCreateView; it is null before that has run.
        return popupWindow;
    }

    /**
     * 权限回调
     *
     * @param requestCode  请求码
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera reply: result counts the denied permissions, because granted ones skip the
        // increment through continue. refusedForGood marks any denial the system will not ask
        // about again. The checks are taken in order: settings dialog, then a toast, and only when
        // nothing was denied does the camera open.
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            int result = 0;
            boolean refusedForGood = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), "请开启app拍照权限", Toast.LENGTH_SHORT).show();
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getActivity(), "请开启app写入文件权限", Toast.LENGTH_SHORT).show();
                    }
                    // For example, camera granted and storage denied with "don't ask again" gives
                    // result 1 and refusedForGood true, so the settings dialog is shown.
                    refusedForGood |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
                result++;
            }
            if (refusedForGood) {
                // No rationale is due for a permission refused with "don't ask again": only the
                // settings page can turn it on.
                showSettingsDialog("拍照、写入文件权限拒绝,无法进行拍照,请在设置页面开启相关权限");
            } else if (result > 0) {
                Toast.makeText(getActivity(), "权限拒绝无法使用该功能", Toast.LENGTH_LONG).show();
            } else {
                takePhote();
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            // Gallery reply: only the first entry is checked, since that request asks for a single
            // permission.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showSettingsDialog("权限拒绝,无法进行图片文件预览,请在设置页面开启相关权限");
            } else {
                Toast.makeText(getActivity(), "读图片文件权限被拒绝无法使用相册预览功能,请在设置页面开启", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The settings dialog and its helper are static so that the host's tv_sure and tv_canner
     * clicks reach them; the dialog is built for each message.
     */
    private void showSettingsDialog(String msg) {
        // The helper is created once and reused, while initDialog builds a new dialog for each
        // message.
        if (showPermissionDialogUtils == null)
            showPermissionDialogUtils = new ShowPermissionDialogUtils(getActivity());
        showPermissionDialog = showPermissionDialogUtils.initDialog(msg);
        showPermissionDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static references are cleared so they do not keep this fragment's activity reachable
        // after it is destroyed.
        showPermissionDialogUtils = null;
        showPermissionDialog = null;
    }
}
