/*
 * Shows the signed-in user's profile from the app-wide public bean: nickname, phone number,
 * authorization state, a login state and, for role "1", building, floor and room. A face-photo
 * flow chains activity results: a permission callback starts the camera, which writes a JPEG to a
 * timestamped path kept in a field; on success that path goes to CollectFaceActivity, whose
 * isSuccess reply updates the upload label. A crop result is also accepted and forwarded the same
 * way.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 */
public class UserInforActivity extends AppCompatActivity {

    private static final String TAG = "UserInforActivity";
    private TextView tvNickname;
    private TextView tvUploadFaceState;
    /**
     * These request codes tell apart the three results handled in onActivityResult.
     */
    private static final int TAKE_PHOTO = 100;
    private static final int ZOOM_PICTURE = 300;
    private static final int UPLOAD_RESULE = 400;
    /**
     * Set by takePhote before the camera starts and read when TAKE_PHOTO returns, because the
     * camera writes to the file passed as EXTRA_OUTPUT instead of returning the image.
     */
    private String path = "";
    private TextView tvAuthenState;
    private TextView tvLoginYZXState;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 500;
    private List<String> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
        tvNickname = findViewById(R.id.tv_nickname);
        tvNickname.setText(MyApplication.getmInstance().getPublicBean().getNickName());
        TextView phone = findViewById(R.id.tv_phone);
        phone.setText(MyApplication.getmInstance().getPublicBean().getPhone_num());
        tvAuthenState = findViewById(R.id.tv_authen_state);
        tvLoginYZXState = findViewById(R.id.tv_login_yzx_state);
        tvUploadFaceState = findViewById(R.id.tv_upload_face_state);
        //消除背景过度绘制
        getWindow().setBackgroundDrawable(null);
        //用户状态
        String userState = MyApplication.getmInstance().getPublicBean().getUser_state();
        // State "1" shows authorized, "2" disabled and "3" pending review; any other value, null
        // included, leaves the layout's default text and background.
        if ("1".equals(userState)) {
            tvAuthenState.setText("授权通过");
            tvAuthenState.setBackgroundResource(R.drawable.input_app_bg);
        } else if ("2".equals(userState)) {
            tvAuthenState.setText("已禁用");
            tvAuthenState.setBackgroundResource(R.drawable.user_state_bg);
        } else if ("3".equals(userState)) {
            tvAuthenState.setText("待审核");
            tvAuthenState.setBackgroundResource(R.drawable.user_state_bg);
        }

        // Only the exact string "success" counts; anything else, null included, shows the failure
        // text in red.
        if ("success".equals( MyApplication.getmInstance().getPublicBean().getLoginYZXState())) {//yzx状态
            tvLoginYZXState.setText("成功");
        }else {

            tvLoginYZXState.setText("失败");
            tvLoginYZXState.setTextColor(getResources().getColor(R.color.red));
        }
        //用户角色
        String userRole = MyApplication.getmInstance().getPublicBean().getUser_role();
        // Role "1" reveals the resident block; e.g. building "A", floor 3 and room 302 give
        // "A\n3层,302房".
        if ("1".equals(userRole)) {
            findViewById(R.id.ll_resident_info).setVisibility(View.VISIBLE);
            String resident_info = MyApplication.getmInstance().getPublicBean().getBuilding_name() + "\n"
                    + MyApplication.getmInstance().getPublicBean().getFloor_num() + "层,"
                    + MyApplication.getmInstance().getPublicBean().getRoom_num() + "房";
            TextView tvResidentInfo = findViewById(R.id.tv_resident_info);
            tvResidentInfo.setText(resident_info);
        }
    }

    /**
     * Only the back button is handled; other ids fall through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    //调用相机
    private void takePhote(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.setAction("android.media.action.IMAGE_CAPTURE");
        // A name built from the current millisecond gives each capture its own file in
        // FileUtil.initPath(), so earlier photos are not overwritten.
        path = FileUtil.initPath()+"/"+System.currentTimeMillis() + ".jpg";
        Uri uri = Uri.fromFile(new File(path));
        //将拍照结果保存至指定文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1); //输出是X方向的比例
        intent.putExtra("aspectY", 1);//输出是Y方向的比例
        //设置输出图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // The crop writes back to the same Uri it reads from, so the source image is replaced.
        intent.putExtra("output", uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZOOM_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The photo branch takes the file from the path field, not from data.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK){

            Log.i(TAG, "onActivityResult: path "+ path);
            Intent intent = new Intent(this,CollectFaceActivity.class);
            intent.putExtra("path",path);
            startActivityForResult(intent, UPLOAD_RESULE);
        }else if (requestCode == ZOOM_PICTURE && resultCode == RESULT_OK){

            Intent intent = new Intent(this,CollectFaceActivity.class);
            // For a crop, the image location comes from the returned data's Uri path, so data must
            // be non-null here.
            intent.putExtra("path",data.getData().getPath());
            startActivityForResult(intent, UPLOAD_RESULE);
        }else if (requestCode == UPLOAD_RESULE && resultCode == RESULT_OK){

            // Defaults to false, so the label changes only when CollectFaceActivity explicitly
            // reports success.
            boolean isSuccess = data.getBooleanExtra("isSuccess",false);
            if (isSuccess) {
                tvUploadFaceState.setText("已上传");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts at the number of results and drops by one for each granted entry, so it is 0
        // only when every permission was granted.
        int length = grantResults.length;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED){//同意授权
                length --;
            }else{
                // Each denied permission gets its own hint, for the camera or for writing storage;
                // other denied permissions get none.
                if (permissions[i].equals(Manifest.permission.CAMERA)){
                    Toast.makeText(UserInforActivity.this, "请开启app拍照权限", Toast.LENGTH_SHORT).show();
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    Toast.makeText(UserInforActivity.this, "请开启app写入文件权限", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // Runs for any request code; an empty result array leaves length at 0 and also starts the
        // camera, while one denial out of two results leaves 1 and does not.
        if (length <=0) {
            takePhote();
        }
    }
}
