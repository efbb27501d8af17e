/*
 * Lets the user take a face photo with the system camera, or start from an image path passed in as
 * "path", and uploads it as the current user's face. The camera returns a small Bitmap, which
 * onActivityResult writes as a JPEG under FileUtil.initPath() and records in path. uploadFace then
 * sends that file with the user's phone number and id as a multipart request. The shared path
 * field gates the upload: until a photo exists, the upload button only shows a hint. When a reply
 * counts as success, the activity sets isSuccess true as its result and closes.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.utils.FileUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.PublicBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 上传人脸：拍一张照片（或用传入的path），上传为当前用户的人脸，结果以isSuccess返回
 */
public class CollectFaceActivity extends AppCompatActivity {

    /**
     * Request code that ties the camera result back to this screen in onActivityResult.
     */
    private static final int TAKE_PHOTO = 100;
    private ImageView imgFace;
    /**
     * Absolute path of the image to upload. It stays null until a path is passed in or a photo is
     * saved, which is what the upload button checks.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_face);
        imgFace = findViewById(R.id.img_face);
        path = getIntent().getStringExtra("path");
        if (path != null) {
            imgFace.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_take_face:
                // No output URI is given, so the camera app returns only a small Bitmap in the
                // result's "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.btn_upload_face:
                if (path == null) {
                    Toast.makeText(this, "请先拍照", Toast.LENGTH_SHORT).show();
                } else {
                    uploadFace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled capture and results without extras, so backing
        // out of the camera keeps the previous photo and path.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(FileUtil.initPath(), "face_" + System.currentTimeMillis() + ".jpg");
        // If the file cannot be opened for writing, only the toast appears, and the old path and
        // preview stay.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            path = file.getAbsolutePath();
            imgFace.setImageBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadFace() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        PublicBean publicBean = MyApplication.getmInstance().getPublicBean();
        JSONObject json = new JSONObject();
        try {
            // Both ids travel as one JSON string in a text/plain part next to the "face_file"
            // image part.
            json.put("phone_num", publicBean.getPhone_num());
            json.put("user_id", publicBean.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File file = new File(path);
        MultipartBody.Part face = MultipartBody.Part.createFormData("face_file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        RetrofitApi.getRetrofitNetwork().uploadFace(RequestBody.create(MediaType.parse("text/plain"), json.toString()), face)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CollectFaceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // showResult receives the raw reply text and the success message, and
                            // a return of 0 counts as success. The result Intent is set either
                            // way, so if the user leaves after a failed upload the caller sees
                            // isSuccess false.
                            boolean success = MyApplication.getmInstance().showResult(CollectFaceActivity.this, responseBody.string(), "上传成功") == 0;
                            setResult(RESULT_OK, new Intent().putExtra("isSuccess", success));
                            if (success) {
                                finish();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
